/*
 * Holds shared string constants for storage bucket names, path pieces such as the dot and slash
 * separators, and identity-pool and role identifiers; as interface fields they are implicitly
 * public, static and final.
 */
package com.norlavio.android.aws.utils;

public interface AWSConstants {

    String COMMON_BUCKET_NAME = "example-bucket";
    String FILES_BUCKET_NAME = "example-bucket.files";
    String GIFTS_BUCKET_NAME = "example-bucket.gifts";
    String DOT = ".";
    String FILE_SEPARATOR = "/";
    String KYC_ID = "kyc";
    /**
     * Ends with a separator, so a file name can be appended directly to form an object key.
     */
    String PAYMENT_METHOD_BUCKET_PREFIX = "paymentMethod/android/drawable-hdpi/";

    String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";
    String AWS_ACCOUNT_ID = "YOUR_AWS_ACCOUNT_ID";
    String COGNITO_ROLE_AUTH = "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/YOUR_COGNITO_AUTH_ROLE";
    String COGNITO_ROLE_UNAUTH = "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/YOUR_COGNITO_UNAUTH_ROLE";
    String UPLOADED = "uploaded";
    String RECEIVED = "received";
    String USERS = "users";
}
