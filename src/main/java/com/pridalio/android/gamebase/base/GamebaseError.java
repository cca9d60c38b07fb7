/*
 * Turns numeric client error codes into fixed English messages and GamebaseException objects, and
 * translates server error codes from GamebaseServerError into those client codes. A server failure
 * enters at newErrorByServerError. That method keeps the raw server code and message in an inner
 * exception and picks a client code with newClientErrorCode. It then builds the outer exception
 * through newError and newErrorWithAppendMessage, whose text comes from newErrorMessage. All
 * members are static and keep no state, so they can be called in any order.
 */
package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Map;

/**
 * Client codes are grouped by numeric range: general codes below 100, socket codes 101 to 999,
 * launching 2xxx, auth 3xxx, purchase 4xxx, push 5xxx, UI 6999, webview 7999 and server 8xxx. The
 * constants in GamebaseServerError are all negative, so a raw server code read back through
 * getDetailCode is distinct from any client code here.
 */
public class GamebaseError {

    /**
     * Success value
     */
    public static final int SUCCESS = 0;

    /* Base error value */
    /**
     * The Gamebase SDK must be initialized
     */
    public static final int NOT_INITIALIZED = 1;

    /**
     * Call this API after log in
     */
    public static final int NOT_LOGGED_IN = 2;

    /**
     * String value: Invalid parameter
     */
    public static final int INVALID_PARAMETER = 3;

    /**
     * Invalid JSON format
     */
    public static final int INVALID_JSON_FORMAT = 4;

    /**
     * String value: Permission error
     */
    public static final int USER_PERMISSION = 5;

    /**
     * String value: This user is invalid
     */
    public static final int INVALID_MEMBER = 6;

    /**
     * String value: This user is banned
     */
    public static final int BANNED_MEMBER = 7;

    /**
     * String value: Issued transferKey have been used on the same device.
     */
    public static final int SAME_REQUESTOR = 8;

    /**
     * String value: Attempted to transfer from a non-guest account, or account is already linked with IDP other than Guest.
     */
    public static final int NOT_GUEST_OR_HAS_OTHERS = 9;

    /**
     * String value: Not supported
     */
    public static final int NOT_SUPPORTED = 10;

    /**
     * Android not supported
     */
    public static final int NOT_SUPPORTED_ANDROID = 11;

    /**
     * iOS not supported
     */
    public static final int NOT_SUPPORTED_IOS = 12;

    /**
     * Unity editor not supported
     */
    public static final int NOT_SUPPORTED_UNITY_EDITOR = 13;

    /**
     * Unity standalone not supported
     */
    public static final int NOT_SUPPORTED_UNITY_STANDALONE = 14;

    /**
     * Unity webgl not supported
     */
    public static final int NOT_SUPPORTED_UNITY_WEBGL = 15;

    /**
     * Android activity has been destroyed
     */
    public static final int ANDROID_ACTIVITY_DESTROYED = 31;

    /**
     * Active app was not called
     */
    public static final int ANDROID_ACTIVEAPP_NOT_CALLED = 32;

    /**
     * iOS GameCenter denied
     */
    public static final int IOS_GAMECENTER_DENIED = 51;

    /* Socket error value */
    /**
     * Socket response timeout
     */
    public static final int SOCKET_RESPONSE_TIMEOUT = 101;

    /**
     * Socket error
     */
    public static final int SOCKET_ERROR = 110;

    /**
     * Socket unknown error
     */
    public static final int SOCKET_UNKNOWN_ERROR = 999;

    /* Launching error value */
    /**
     * Launching server error
     */
    public static final int LAUNCHING_SERVER_ERROR = 2001;

    /**
     * The client ID does not exist.
     */
    public static final int LAUNCHING_NOT_EXIST_CLIENT_ID = 2002;

    /**
     * This app is not registered.
     */
    public static final int LAUNCHING_UNREGISTERED_APP = 2003;

    /**
     * This client is not registered.
     */
    public static final int LAUNCHING_UNREGISTERED_CLIENT = 2004;

    /* Auth error value */
    /**
     * User cancel
     */
    public static final int AUTH_USER_CANCELED = 3001;

    /**
     * Not supported provider
     */
    public static final int AUTH_NOT_SUPPORTED_PROVIDER = 3002;

    /**
     * Not exist member
     */
    public static final int AUTH_NOT_EXIST_MEMBER = 3003;

    /**
     * External library error
     */
    public static final int AUTH_EXTERNAL_LIBRARY_ERROR = 3009;

    /**
     * Previous authentication process is not finished yet.
     */
    public static final int AUTH_ALREADY_IN_PROGRESS_ERROR = 3010;

    /**
     * Guest transfer authentication failed. The reasons are as follows.<br>
     * Expired or Consumed or invalid transferKey<br>
     * Attempted to transfer from a non-guest account, or account is already linked with IDP other than Guest.<br>
     * Member issued key is not guest<br>
     * Issued transferKey have been used on the same device.
     */
    public static final int AUTH_TRANSFERKEY_EXPIRED = 3031;

    /**
     * Returned by newClientErrorCode for GamebaseServerError.MEMBER_CONSUMED_TRANSFERKEY;
     * newErrorMessage gives it the text "TransferKey has already been used."
     */
    public static final int AUTH_TRANSFERKEY_CONSUMED = 3032;

    /**
     * Returned by newClientErrorCode for GamebaseServerError.MEMBER_TRANSFERKEY_NOT_EXIST, with
     * the text "TransferKey is not valid."
     */
    public static final int AUTH_TRANSFERKEY_NOT_EXIST = 3033;

    /**
     * Login failed
     */
    public static final int AUTH_TOKEN_LOGIN_FAILED = 3101;

    /**
     * Invalid token info
     */
    public static final int AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO = 3102;

    /**
     * Invalid last logged in provider
     */
    public static final int AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP = 3103;

    /**
     * Login failed
     */
    public static final int AUTH_IDP_LOGIN_FAILED = 3201;

    /**
     * Invalid IDP information
     */
    public static final int AUTH_IDP_LOGIN_INVALID_IDP_INFO = 3202;

    /**
     * Mapping failed
     */
    public static final int AUTH_ADD_MAPPING_FAILED = 3301;

    /**
     * Already mapped to other member
     */
    public static final int AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER = 3302;

    /**
     * Already has same IDP
     */
    public static final int AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP = 3303;

    /**
     * Invalid IDP information
     */
    public static final int AUTH_ADD_MAPPING_INVALID_IDP_INFO = 3304;

    /**
     * Can not add mapping guest account
     */
    public static final int AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP = 3305;

    /**
     * Remove mapping failed
     */
    public static final int AUTH_REMOVE_MAPPING_FAILED = 3401;

    /**
     * Remove mapping failed because this provider is last mapped IDP
     */
    public static final int AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP = 3402;

    /**
     * Currently logged-in provider can not be remove mapping
     */
    public static final int AUTH_REMOVE_MAPPING_LOGGED_IN_IDP = 3403;

    /**
     * Withdraw failed
     */
    public static final int AUTH_WITHDRAW_FAILED = 3601;

    /**
     * Logout failed
     */
    public static final int AUTH_LOGOUT_FAILED = 3501;

    /**
     * Not playable
     */
    public static final int AUTH_NOT_PLAYABLE = 3701;

    /**
     * Auth unknown error
     */
    public static final int AUTH_UNKNOWN_ERROR = 3999;

    /* Purchase error value */
    /**
     * Purchase not initialized
     */
    public static final int PURCHASE_NOT_INITIALIZED = 4001;

    /**
     * User canceled purchase
     */
    public static final int PURCHASE_USER_CANCELED = 4002;

    /**
     * Not finished previous purchasing yet
     */
    public static final int PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING = 4003;

    /**
     * Not enough cash
     */
    public static final int PURCHASE_NOT_ENOUGH_CASH = 4004;

    /**
     * Store code is invalid
     */
    public static final int PURCHASE_NOT_SUPPORTED_MARKET = 4010;

    /**
     * External library error
     */
    public static final int PURCHASE_EXTERNAL_LIBRARY_ERROR = 4201;

    /**
     * Push unknown error
     */
    public static final int PUSH_UNKNOWN_ERROR = 5999;

    /**
     * Purchase unknown error
     */
    public static final int PURCHASE_UNKNOWN_ERROR = 4999;

    /**
     * External library error
     */
    public static final int PUSH_EXTERNAL_LIBRARY_ERROR = 5101;

    /**
     * Push already in progress
     */
    public static final int PUSH_ALREADY_IN_PROGRESS_ERROR = 5102;

    /**
     * UI unknown error
     */
    public static final int UI_UNKNOWN_ERROR = 6999;

    /**
     * WebView unknown error
     */
    public static final int WEBVIEW_UNKNOWN_ERROR = 7999;

    /* Server error value */
    /**
     * Server unknown error
     */
    public static final int SERVER_UNKNOWN_ERROR = 8999;

    /**
     * Server internal error
     */
    public static final int SERVER_INTERNAL_ERROR = 8001;

    /**
     * remote system error
     */
    public static final int SERVER_REMOTE_SYSTEM_ERROR = 8002;

    /**
     * Looks the code up in one switch and returns its text, never null. Codes with no case come
     * back as "Unknown error". These include SUCCESS, NOT_SUPPORTED_ANDROID through
     * NOT_SUPPORTED_UNITY_WEBGL, the ANDROID_* and IOS_* codes, UI_UNKNOWN_ERROR,
     * WEBVIEW_UNKNOWN_ERROR and all three SERVER_* codes.
     */
    public static String newErrorMessage(final int errorCode) {
        // Kept as the result whenever no case below matches.
        String message = "Unknown error";

        switch (errorCode) {
            case NOT_INITIALIZED:
                message = "The Gamebase SDK must be initialized";
                break;
            case NOT_LOGGED_IN:
                message = "Call this API after log in";
                break;
            case INVALID_PARAMETER:
                message = "Invalid parameter";
                break;
            case INVALID_JSON_FORMAT:
                message = "Invalid JSON format";
                break;
            case USER_PERMISSION:
                message = "Permission error";
                break;
            case INVALID_MEMBER:
                message = "This user is invalid";
                break;
            case BANNED_MEMBER:
                message = "This user is banned";
                break;
            case SAME_REQUESTOR:
                message = "Issued transferKey have been used on the same device.";
                break;
            case NOT_GUEST_OR_HAS_OTHERS:
                message = "Attempted to transfer from a non-guest account, or account is already linked with IDP other than Guest.";
                break;
            case NOT_SUPPORTED:
                message = "Not supported";
                break;
            case SOCKET_RESPONSE_TIMEOUT:
                message = "Socket response timeout";
                break;
            case SOCKET_ERROR:
                message = "Socket error";
                break;
            case SOCKET_UNKNOWN_ERROR:
                message = "Socket unknown error";
                break;
            case LAUNCHING_SERVER_ERROR:
                message = "Launching server error";
                break;
            case LAUNCHING_NOT_EXIST_CLIENT_ID:
                message = "The client ID does not exist.";
                break;
            case LAUNCHING_UNREGISTERED_APP:
                message = "This app is not registered.";
                break;
            case LAUNCHING_UNREGISTERED_CLIENT:
                message = "This client is not registered.";
                break;
            case AUTH_USER_CANCELED:
                message = "User cancel";
                break;
            case AUTH_NOT_SUPPORTED_PROVIDER:
                message = "Not supported provider";
                break;
            case AUTH_NOT_EXIST_MEMBER:
                message = "Not exist member";
                break;
            case AUTH_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;
            case AUTH_ALREADY_IN_PROGRESS_ERROR:
                message = "Previous authentication process is not finished yet.";
                break;
            case AUTH_TRANSFERKEY_EXPIRED:
                message = "TranserKey has expired.";
                break;
            case AUTH_TRANSFERKEY_CONSUMED:
                message = "TransferKey has already been used.";
                break;
            case AUTH_TRANSFERKEY_NOT_EXIST:
                message = "TransferKey is not valid.";
                break;
            // Several codes share one text, so callers must tell them apart by code, not by
            // message. AUTH_TOKEN_LOGIN_FAILED and AUTH_IDP_LOGIN_FAILED both read "Login failed".
            // The two *_INVALID_IDP_INFO codes read "Invalid IDP information". The auth, push and
            // purchase external library codes all read "External library error".
            case AUTH_TOKEN_LOGIN_FAILED:
                message = "Login failed";
                break;
            case AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO:
                message = "Invalid token info";
                break;
            case AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP:
                message = "Invalid last logged in provider";
                break;
            case AUTH_IDP_LOGIN_FAILED:
                message = "Login failed";
                break;
            case AUTH_IDP_LOGIN_INVALID_IDP_INFO:
                message = "Invalid IDP information";
                break;
            case AUTH_ADD_MAPPING_FAILED:
                message = "Mapping failed";
                break;
            case AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER:
                message = "Already mapped to other member";
                break;
            case AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP:
                message = "Already has same IDP";
                break;
            case AUTH_ADD_MAPPING_INVALID_IDP_INFO:
                message = "Invalid IDP information";
                break;
            case AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP:
                message = "Mapping with guest IdP is unavailable";
                break;
            case AUTH_REMOVE_MAPPING_FAILED:
                message = "Remove mapping failed";
                break;
            case AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP:
                message = "Remove mapping failed because this provider is last mapped IDP";
                break;
            case AUTH_REMOVE_MAPPING_LOGGED_IN_IDP:
                message = "Currently logged-in provider can not be remove mapping";
                break;
            case AUTH_WITHDRAW_FAILED:
                message = "Withdraw failed";
                break;
            case AUTH_LOGOUT_FAILED:
                message = "Logout failed";
                break;
            case AUTH_NOT_PLAYABLE:
                message = "Not playable";
                break;
            case AUTH_UNKNOWN_ERROR:
                message = "Auth unknown error";
                break;
            // The push and purchase cases are not in numeric order; each case ends in break, so
            // the order of cases does not change the result.
            case PUSH_UNKNOWN_ERROR:
                message = "Push unknown error";
                break;
            case PURCHASE_NOT_INITIALIZED:
                message = "Purchase not initialized";
                break;
            case PURCHASE_USER_CANCELED:
                message = "User canceled purchase";
                break;
            case PURCHASE_NOT_ENOUGH_CASH:
                message = "Not enough cash";
                break;
            case PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING:
                message = "Not finished previous purchasing yet";
                break;
            case PUSH_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;
            case PUSH_ALREADY_IN_PROGRESS_ERROR:
                message = "Push API already in progress";
                break;
            case PURCHASE_NOT_SUPPORTED_MARKET:
                message = "Store code is invalid";
                break;
            case PURCHASE_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;
            case PURCHASE_UNKNOWN_ERROR:
                message = "Purchase unknown error";
                break;
            // Unlisted codes, including any negative server code, leave the "Unknown error"
            // default in place.
            default:
                break;
        }

        return message;
    }

    /**
     * The message is exactly the newErrorMessage text for the code, and no cause is attached.
     */
    public static GamebaseException newError(@NonNull final String domain, final int errorCode) {
        return newErrorWithAppendMessage(domain, errorCode, null, null);
    }

    /**
     * The cause is what getDetailDomain, getDetailCode and getDetailMessage on the returned
     * exception read.
     */
    public static GamebaseException newError(@NonNull final String domain, final int errorCode, @Nullable final Throwable cause) {
        return newErrorWithAppendMessage(domain, errorCode, null, cause);
    }

    /**
     * Same as the four-argument form with a null cause.
     */
    public static GamebaseException newErrorWithAppendMessage(@NonNull final String domain, final int errorCode, @Nullable final String appendMessage) {
        return newErrorWithAppendMessage(domain, errorCode, appendMessage, null);
    }

    /**
     * Every other factory in this class ends in this method, so the message format is set only
     * here.
     */
    public static GamebaseException newErrorWithAppendMessage(@NonNull final String domain, final int errorCode, @Nullable final String appendMessage, @Nullable final Throwable cause) {
        // Example: errorCode INVALID_PARAMETER (3) with appendMessage "userId" gives "Invalid
        // parameter (userId)".
        String message = newErrorMessage(errorCode);

        // TextUtils.isEmpty is true for both null and "", so either leaves the base text
        // unchanged. A blank string such as " " is not empty and yields "Invalid parameter ( )".
        if (!TextUtils.isEmpty(appendMessage)) {
            message = new StringBuilder(message).append(" (").append(appendMessage).append(")").toString();
        }

        // Because cause is typed Throwable, this call resolves to the (String, int, String,
        // Throwable) constructor rather than the varargs formatting one. A "%" in the appended
        // text is therefore not treated as a format specifier. A null cause leaves getCause null.
        return new GamebaseException(domain, errorCode, message, cause);
    }

    /**
     * Make client error from a server error.
     *
     * @param domain error domain
     * @param api    client api
     * @param code   server error code value
     * @param msg    server error message
     * @param extras error extra objects
     * @return converted client error
     */
    public static GamebaseException newErrorByServerError(@NonNull final String domain, @NonNull final String api, final int code, @Nullable final String msg, @Nullable final Map<String, Object> extras) {
        // The raw server code and message are kept in an inner exception with the same domain.
        // This call binds to the plain three-argument constructor, so msg is stored as given, null
        // included, and never passed through String.format.
        GamebaseException serverError = new GamebaseException(domain, code, msg);
        // Example: code -4000405 (MEMBER_BANNED_MEMBER_LOGIN) becomes client code 7 with the
        // message "This user is banned". On the result, getDetailCode returns -4000405 and
        // getDetailMessage returns the server's msg.
        GamebaseException error = newError(domain, newClientErrorCode(code, api), serverError);
        // Extras go only onto the outer error. The null check matters because putExtras hands the
        // map to HashMap.putAll, which throws on null.
        if (extras != null) {
            error.putExtras(extras);
        }

        return error;
    }

    /**
     * Maps a server code to a client code through one switch, where grouped labels share a return
     * and many server conditions collapse into one client code. Codes with no label get
     * SERVER_UNKNOWN_ERROR; examples are GATEWAY_UNKNOWN_SYSTEM,
     * MEMBER_AUTHKEY_BELONG_TO_BANNED_MEMBER and MEMBER_DUPLICATED_TEMPLATE_NAME.
     * SERVER_INTERNAL_ERROR, SERVER_REMOTE_SYSTEM_ERROR and SERVER_UNKNOWN_ERROR have no text in
     * newErrorMessage. Errors built from them therefore read "Unknown error" and keep the server
     * message only in the cause.
     */
    public static int newClientErrorCode(final int code, String api) {
        switch (code) {
            case GamebaseServerError.GATEWAY_GB_ID_SYSTEM_ERROR:
            case GamebaseServerError.GATEWAY_QUEUE_CAPACITY_FULL:
            case GamebaseServerError.GATEWAY_QUEUE_TIME_OUT:
            case GamebaseServerError.GATEWAY_REQUEST_WORKER_ERROR:
            case GamebaseServerError.LIGHT_HOUSE_GATEWAY_CONNECTION_ERROR:
            // The gateway queue and worker failures, the idP system error,
            // LIGHT_HOUSE_GATEWAY_CONNECTION_ERROR and UNKNOWN_SYSTEM all become
            // SERVER_INTERNAL_ERROR (8001).
            case GamebaseServerError.UNKNOWN_SYSTEM: return SERVER_INTERNAL_ERROR;
            // Only the launching system failure becomes LAUNCHING_SERVER_ERROR; the three
            // launching registration codes map one to one further down.
            case GamebaseServerError.GATEWAY_GB_LNC_SYSTEM_ERROR: return LAUNCHING_SERVER_ERROR;
            case GamebaseServerError.REMOTE_SYSTEM: return SERVER_REMOTE_SYSTEM_ERROR;
            case GamebaseServerError.LIGHT_HOUSE_JSON_PARSING_ERROR:
            // JSON parsing errors from either server layer give INVALID_JSON_FORMAT (4).
            case GamebaseServerError.GATEWAY_JSON_PARSING_ERROR: return INVALID_JSON_FORMAT;
            case GamebaseServerError.CAN_NOT_ADD_GUEST_AUTH: return AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP;
            case GamebaseServerError.MEMBER_IS_NOT_GUEST:
            // The "not a guest" and "must have only the guest IdP" conditions share
            // NOT_GUEST_OR_HAS_OTHERS (9).
            case GamebaseServerError.GATEWAY_USER_MUST_HAVE_ONLY_GUEST_IDP: return NOT_GUEST_OR_HAS_OTHERS;
            case GamebaseServerError.MEMBER_ALREADY_MAPPED_IDP: return AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP;
            case GamebaseServerError.MEMBER_ALREADY_MAPPED_MEMBER: return AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER;
            // A member that is already withdrawn maps to AUTH_WITHDRAW_FAILED whatever api is
            // given.
            case GamebaseServerError.MEMBER_ALREADY_WITHDRAWN: return AUTH_WITHDRAW_FAILED;
            case GamebaseServerError.MEMBER_LAST_MAPPED_IDP: return AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP;
            case GamebaseServerError.GATEWAY_LOGGED_IN_IDP_COULD_NOT_DELETED: return AUTH_REMOVE_MAPPING_LOGGED_IN_IDP;
            case GamebaseServerError.MEMBER_TRANSFERKEY_NOT_EXIST: return AUTH_TRANSFERKEY_NOT_EXIST;
            case GamebaseServerError.MEMBER_NOT_EXIST: return AUTH_NOT_EXIST_MEMBER;
            case GamebaseServerError.LAUNCHING_UNREGISTERED_CLIENT: return LAUNCHING_UNREGISTERED_CLIENT;
            case GamebaseServerError.LAUNCHING_UNREGISTERED_APP: return LAUNCHING_UNREGISTERED_APP;
            case GamebaseServerError.LAUNCHING_NOT_EXIST_CLIENT_ID: return LAUNCHING_NOT_EXIST_CLIENT_ID;
            case GamebaseServerError.GATEWAY_REQUEST_API_NOT_FOUND:
            // An API the server does not know is reported to the client as NOT_SUPPORTED (10).
            case GamebaseServerError.LIGHT_HOUSE_NO_SUCH_REQUEST_API: return NOT_SUPPORTED;
            case GamebaseServerError.GATEWAY_PRODUCT_DATA_NOT_FOUND:
            case GamebaseServerError.GATEWAY_INVALID_APP_ID:
            case GamebaseServerError.INVALID_SECRET_KEY:
            case GamebaseServerError.INVALID_APP_KEY:
            case GamebaseServerError.INVALID_APP_ID:
            case GamebaseServerError.MEMBER_APP_ID_MISS_MATCH:
            case GamebaseServerError.GATEWAY_MISSING_REQUEST_PARAMETER:
            case GamebaseServerError.METHOD_ARGUMENT_TYPE_MISMATCH:
            case GamebaseServerError.METHOD_ARGUMENT_NOT_VALID:
            case GamebaseServerError.MISSING_SERVLET_REQUEST_PARAMETER:
            case GamebaseServerError.HTTP_MESSAGE_NOT_READABLE:
            case GamebaseServerError.ILLEGAL_ARGUMENT:
            // Thirteen codes for bad arguments, keys, app IDs and missing data all become
            // INVALID_PARAMETER (3). The exact server reason survives only in the cause's code.
            case GamebaseServerError.TYPE_MISS_MATCH: return INVALID_PARAMETER;
            case GamebaseServerError.LIGHT_HOUSE_BANNED_MEMBER:
            case GamebaseServerError.MEMBER_BANNED_MEMBER_LOGIN: return BANNED_MEMBER;
            case GamebaseServerError.LIGHT_HOUSE_INVALID_MEMBER:
            case GamebaseServerError.MEMBER_INVALID_MEMBER:
            // Both invalid-member codes and a user ID mismatch give INVALID_MEMBER (6).
            case GamebaseServerError.MEMBER_USER_ID_MISS_MATCH: return INVALID_MEMBER;
            case GamebaseServerError.GATEWAY_INVALID_ACCESS_TOKEN: return AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
            case GamebaseServerError.LIGHT_HOUSE_NOT_AUTHENTICATED:
            // Missing authentication from either server layer becomes NOT_LOGGED_IN (2).
            case GamebaseServerError.NOT_AUTHENTICATED: return NOT_LOGGED_IN;
            case GamebaseServerError.MEMBER_SAME_REQUESTOR: return SAME_REQUESTOR;
            case GamebaseServerError.MEMBER_CONSUMED_TRANSFERKEY: return AUTH_TRANSFERKEY_CONSUMED;
            case GamebaseServerError.MEMBER_EXPIRED_TRANSFERKEY: return AUTH_TRANSFERKEY_EXPIRED;
            // This is the only case that reads api, so api must be non-null here because
            // equalsIgnoreCase is called on it. Matching ignores case, so "TokenLogin" also gives
            // AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO (3102).
            case GamebaseServerError.MEMBER_INVALID_AUTH:
                // The client error depends on the API that received the invalid auth error
                if (api.equalsIgnoreCase("tokenLogin")) {
                    return AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
                } else if (api.equalsIgnoreCase("idPLogin")) {
                    return AUTH_IDP_LOGIN_FAILED;
                } else if (api.equalsIgnoreCase("addMapping")) {
                    return AUTH_ADD_MAPPING_FAILED;
                } else if (api.equalsIgnoreCase("removeMapping")) {
                    return AUTH_REMOVE_MAPPING_FAILED;
                } else if (api.equalsIgnoreCase("withdraw")) {
                    return AUTH_WITHDRAW_FAILED;
                } else {
                    // Any other api name, such as "logout", gives AUTH_UNKNOWN_ERROR (3999). Every
                    // branch returns, so control never falls into the default label.
                    return AUTH_UNKNOWN_ERROR;
                }
            // Reached for every code without a label, including zero and positive values.
            default:
                return SERVER_UNKNOWN_ERROR;
        }
    }
}
