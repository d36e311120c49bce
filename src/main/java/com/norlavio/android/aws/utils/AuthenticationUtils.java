package com.norlavio.android.aws.utils;

import android.content.Context;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.norlavio.android.utils.data.UserProfileProvider;

/**
 * Builds the S3 client and the credentials the AWS layer uses. The credentials are static keys
 * and the endpoint can be pointed at another S3-compatible server, both through Java system
 * properties:
 * <ul>
 * <li>"s3.endpoint", e.g. "http://127.0.0.1:5000". Unset means the SDK's normal endpoint.</li>
 * <li>"s3.accessKey" and "s3.secretKey", "test" when unset.</li>
 * </ul>
 */
public class AuthenticationUtils {

    public static final String PROPERTY_ENDPOINT = "s3.endpoint";
    public static final String PROPERTY_ACCESS_KEY = "s3.accessKey";
    public static final String PROPERTY_SECRET_KEY = "s3.secretKey";

    private static final String DEFAULT_ACCESS_KEY = "test";
    private static final String DEFAULT_SECRET_KEY = "test";

    /**
     * A new client on each call, so a changed endpoint setting applies to the next client. With
     * an endpoint set, buckets are addressed in the path ("http://host:port/bucket/key"), because
     * the bucket names hold dots and a local server has no per-bucket host names.
     */
    public static AmazonS3Client getS3Client(Context context) {
        AmazonS3Client s3Client = new AmazonS3Client(getCredProvider(context));

        String endpoint = System.getProperty(PROPERTY_ENDPOINT);
        if (endpoint != null && !endpoint.isEmpty()) {
            s3Client.setEndpoint(endpoint);
            s3Client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
        }

        return s3Client;
    }

    /**
     * The keys are read when the provider is asked for credentials, so refresh has nothing to do.
     */
    public static AWSCredentialsProvider getCredProvider(Context context) {
        return new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                return new BasicAWSCredentials(
                        System.getProperty(PROPERTY_ACCESS_KEY, DEFAULT_ACCESS_KEY),
                        System.getProperty(PROPERTY_SECRET_KEY, DEFAULT_SECRET_KEY));
            }

            @Override
            public void refresh() {
            }
        };
    }

    /**
     * Key prefix of the signed-in user's own files: the user name and a separator, so "u1" gives
     * "u1/". A stored profile must be present.
     */
    public static String getPrefix(Context context) {
        return UserProfileProvider.getInstance().getUserProfile().getUserName()
                + AWSConstants.FILE_SEPARATOR;
    }
}
