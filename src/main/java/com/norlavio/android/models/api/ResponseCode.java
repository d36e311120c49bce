package com.norlavio.android.models.api;

/**
 * Codes are held as strings, so a server value must match the exact text, e.g. "1000" for
 * SUCCESSFUL. Declaration order is not numeric order (9996 sits before 9994), so ordinal() and
 * compareTo follow declaration, not the code value.
 */
public enum  ResponseCode {
    /**
     * Successful response code.
     */
    SUCCESSFUL("1000"),
    /**
     * Email exists response code.
     */
    EMAIL_EXISTS("1001"),
    /**
     * Invalid device response code.
     */
    INVALID_DEVICE("1002"),
    /**
     * User soft locked response code.
     */
    SOFT_LOCK("1003"),
    /**
     * User hard locked response code.
     */
    HARD_LOCK("1004"),
    /**
     * User blocked response code.
     */
    BLOCKED("1005"),
    /**
     * User disabled response code.
     */
    DISABLED("1006"),
    /**
     * Inactive user response code.
     */
    INACTIVE("1007"),
    /**
     * User email not validated response code.
     */
    EMAIL_NOT_VALIDATED("1008"),
    /**
     * Force change password response code.
     */
    FORCE_CHANGE_PASSWORD("1009"),
    /**
     * Invalid user response code.
     */
    INVALID_USER("1010"),
    /**
     * Invalid seed response code.
     */
    INVALID_SEED("1012"),
    /**
     * Failed to update settings response code.
     */
    FAILED_TO_UPDATED_SETTINGS("1031"),
    /**
     * Failed authentication response code.
     */
    FAILED_AUTHENTICATION("1050"),
    /**
     * User not yet registered response code.
     */
    USER_NOT_YET_REGISTERED("1051"),
    /**
     * No user profile response code.
     * */
    NO_USER_PROFILE("1052"),
    /**
     * No user settings response code.
     */
    NO_USER_SETTINGS("1053"),
    /**
     * Activation code already used response code.
     */
    ACTIVATION_ALREADY_ACTIVATED("1054"),
    /**
     * Failed to login from facebook response code.
     */
    FAILED_FB_LOGIN("1055"),
    /**
     * No user profile picture response code.
     */
    NO_USER_PROFILE_PIC("1056"),
    /**
     * Invalid status response code.
     */
    INVALID_STATUS("1057"),
    /**
     * Transaction not allowed response code.
     */
    TRANSACTION_NOT_ALLOWED("1062"),
    /**
     * Insufficient cash to send response code.
     */
    INSUFFICIENT_CASH("1066"),
    /**
     * No existing mastercard response code.
     */
    NO_MASTERCARD("1067"),
    /**
     * Mastercard request pending response code.
     */
    MASTERCARD_PENDING("1068"),
    /**
     * Mastercard awaiting activation response code.
     */
    AWAITING_ACTIVATION("1069"),
    /**
     * Mastercard already activated response code.
     */
    MASTERCARD_ACTIVATED("1070"),
    /**
     * Invalid prepaid card key response code.
     */
    MASTERCARD_INVALID_KEY("1071"),
    /**
     * Daily limit exceeded response code.
     */
    DAILY_LIMIT_EXCEEDED("1072"),
    /**
     * Wallet not balanced response code.
     */
    WALLET_NOT_BALANCED("1073"),
    /**
     * Sender blocked response code.
     */
    SENDER_BLOCKED("8001"),
    /**
     * Receiver blocked response code.
     */
    RECEIVER_BLOCKED("8002"),
    /**
     * Registered using facebook response code.
     */
    REGISTERED_USING_FACEBOOK("9001"),
    /**
     * VMONEY PHONE ALREADY USED response code.
     */
    VMONEY_PHONE_ALREADY_USED("9992"),
    /**
     * VMONEY SIGN UP FAILED response code.
     */
    VMONEY_SIGNUP_FAILED("9993"),
    /**
     * INVALID TOKEN response code.
     */
    INVALID_TOKEN("9996"),
    /**
     * VMONEY WALLET UPDATE FAILED response code.
     */
    VMONEY_WALLET_UPDATE_FAILED("9994"),
    /**
     * VMONEY CONNECTION ERROR response code.
     */
    VMONEY_CONNECTION_ERROR("9995"),
    /**
     * Incomplete required parameter response code.
     */
    INCOMPLETE_PARAMETER("9998"),
    /**
     * Technical error response code.
     */
    TECHNICAL_ERROR("9999");

    /**
     * Nothing here stops two constants from sharing a code. Keep values unique when adding one, or
     * a lookup by code becomes ambiguous.
     */
    private String responseCode;

    /**
     * Enum constructors are always private, so the modifier changes nothing.
     */
    private ResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Gets response code.
     *
     * @return the response code
     */
    public String getResponseCode() {
        return responseCode;
    }

}
