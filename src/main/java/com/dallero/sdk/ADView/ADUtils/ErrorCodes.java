/*
 * Maps numeric server response codes to a response class and a text message. The thousands digit
 * (code / 1000) picks the class: 2 is success, 3 system, 4 user and 5 client. The remainder (code
 * % 1000) picks the message inside that class. Codes whose thousands digit is not 2 to 5 fall to
 * RESPONSE_UNKNOWN or UNKNOWN MESSAGE, for example 999, 6000 or any negative code.
 */
package com.dallero.sdk.ADView.ADUtils;

public class ErrorCodes {


    private static final String EXCEPTION_ERROR = "EXCEPTION_ERROR";
    private static final String UNKNOWN_MESSAGE = "UNKNOWN MESSAGE";

    //server
    private static final String DEVICE_ID_NOT_FOUND = "DEVICE Id NOT FOUND";
    private static final String DB_NOT_AVAILABLE = "DB NOT AVAILABLE";

    private static final String SUCCESS_MESSAGE = "SUCCESS";
    private static final String BAD_REQUEST = "BAD REQUEST";
    private static final String AD_IS_VALID = "CHECK VALID";
    private static final String TOKEN_NOT_USED = "TOKEN_NOT_USED";
    private static final String TOKEN_EXPIRED = "TOKEN_EXPIRED";

    //client
    private static final String NO_NETWORK_CONNECT = "NO NETWORK CONNECT";

    //User
    private static final String TOKEN_NOT_FOUND = "TOKEN NOT FOUND";
    private static final String NO_AD_AVAILABLE = "NO Ad AVAILABLE";
    private static final String NO_AD_READY = "NO Ad READY";
    private static final String SPAM_DETECTOR = "SPAM_DETECTOR";

    /**
     * These are class values compared against code / 1000, not full response codes.
     */
    public static final int RESPONSE_SUCCESS = 2;
    public static final int RESPONSE_SYSTEM_ERROR = 3;
    public static final int RESPONSE_USER_ERROR = 4;
    public static final int RESPONSE_CLIENT_ERROR = 5;


    public static final int RESPONSE_UNKNOWN = -1;

    public static final int CODE_TOKEN_NOT_FOUND = 4001;
    public static final int CODE_NO_AD_AVAILABLE = 4002;
    public static final int CODE_NO_AD_READY = 4003;

    /**
     * 5001 reports a working connection even though it sits in the client class. clientError has
     * no case for remainder 1, so serverCodeMapper(5001) gives UNKNOWN MESSAGE.
     */
    public static final int CODE_HAS_INTERNET_ACCESS = 5001;
    public static final int CODE_NO_NETWORK_CONNECT = 5002;
    public static final int CODE_NO_INTERNET_ACCESS = 5003;
    private static final String NO_INTERNET_ACCESS = "NO INTERNET ACCESS";


    /**
     * Example: 4003 / 1000 = 4 routes to userError, and 4003 % 1000 = 3 gives NO Ad READY. Integer
     * division truncates toward zero, so -4003 gives -4 and ends at UNKNOWN MESSAGE.
     */
    public static String serverCodeMapper(int error) {
        int type = error / 1000;
        switch (type) {
            case RESPONSE_CLIENT_ERROR:
                return clientError(error);
            case RESPONSE_SUCCESS:
                return successResponse(error);
            case RESPONSE_SYSTEM_ERROR:
                return systemError(error);
            case RESPONSE_USER_ERROR:
                return userError(error);
        }
        return UNKNOWN_MESSAGE;
    }


    /**
     * Uses the same thousands-digit split as serverCodeMapper but returns the class constant
     * itself. AdLauncher uses it to pick a broadcast; for example, 3002 gives
     * RESPONSE_SYSTEM_ERROR.
     */
    public static int serverResponseType(int error) {
        int type = error / 1000;
        switch (type) {
            case RESPONSE_CLIENT_ERROR:
                return RESPONSE_CLIENT_ERROR;
            case RESPONSE_SUCCESS:
                return RESPONSE_SUCCESS;
            case RESPONSE_SYSTEM_ERROR:
                return RESPONSE_SYSTEM_ERROR;
            case RESPONSE_USER_ERROR:
                return RESPONSE_USER_ERROR;
        }
        return RESPONSE_UNKNOWN;
    }

    /**
     * Every code from 2000 to 2999 maps to SUCCESS; the argument is not read.
     */
    private static String successResponse(int error) {
        return SUCCESS_MESSAGE;
    }

    /**
     * Only remainders 2 and 3 have messages, so 5002 gives NO NETWORK CONNECT and 5007 gives
     * UNKNOWN MESSAGE.
     */
    private static String clientError(int error) {
        int type = error % 1000;
        switch (type) {
            case 2:
                return NO_NETWORK_CONNECT;
            case 3:
                return NO_INTERNET_ACCESS;
            default:
                return UNKNOWN_MESSAGE;
        }

    }

    /**
     * Remainders 1 to 3 match CODE_TOKEN_NOT_FOUND, CODE_NO_AD_AVAILABLE and CODE_NO_AD_READY.
     */
    private static String userError(int error) {
        int type = error % 1000;
        switch (type) {
            case 1:
                return TOKEN_NOT_FOUND;
            case 2:
                return NO_AD_AVAILABLE;
            case 3:
                return NO_AD_READY;
            default:
                return UNKNOWN_MESSAGE;
        }
    }

    /**
     * Example: 3001 % 1000 = 1 gives DB NOT AVAILABLE; a remainder of 0 or above 3 gives UNKNOWN
     * MESSAGE.
     */
    private static String systemError(int error) {
        int type = error % 1000;
        switch (type) {
            case 1:
                return DB_NOT_AVAILABLE;
            case 2:
                return BAD_REQUEST;
            case 3:
                return DEVICE_ID_NOT_FOUND;
            default:
                return UNKNOWN_MESSAGE;
        }
    }


}
