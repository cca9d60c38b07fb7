package com.pridalio.android.gamebase.base;

/**
 * Raw error codes returned by the server. GamebaseError.newClientErrorCode translates them into
 * client codes. The values are negative; the comment before each group names the server layer it
 * comes from.
 */
public class GamebaseServerError {

    /* Gateway error value */
    /**
     * Json parsing error
     */
    public static final int GATEWAY_JSON_PARSING_ERROR = -4000201;

    /**
     * Missing request parameter
     */
    public static final int GATEWAY_MISSING_REQUEST_PARAMETER = -4000202;

    /**
     * Found invalid app id
     */
    public static final int GATEWAY_INVALID_APP_ID = -4010202;

    /**
     * Found invalid access token
     */
    public static final int GATEWAY_INVALID_ACCESS_TOKEN = -4010203;

    /**
     * Product data not found
     */
    public static final int GATEWAY_PRODUCT_DATA_NOT_FOUND = -4040201;

    /**
     * Request API not found
     */
    public static final int GATEWAY_REQUEST_API_NOT_FOUND = -4040202;

    /**
     * User must have only guest idp
     */
    public static final int GATEWAY_USER_MUST_HAVE_ONLY_GUEST_IDP = -4120202;

    /**
     * You cannot delete the logged-in provider
     */
    public static final int GATEWAY_LOGGED_IN_IDP_COULD_NOT_DELETED = -4050201;

    /**
     * The consumer queue is full.
     */
    public static final int GATEWAY_QUEUE_CAPACITY_FULL = -5040202;

    /**
     * Waiting timeout for request queuing.
     */
    public static final int GATEWAY_QUEUE_TIME_OUT = -5040201;

    /**
     * Unknown downstream system error
     */
    public static final int GATEWAY_UNKNOWN_SYSTEM = -5000201;

    /**
     * Request worker error
     */
    public static final int GATEWAY_REQUEST_WORKER_ERROR = -5000202;

    /**
     * Launching system error.
     */
    public static final int GATEWAY_GB_LNC_SYSTEM_ERROR = -5100201;

    /**
     * idP system error.
     */
    public static final int GATEWAY_GB_ID_SYSTEM_ERROR = -5110201;

    /* Common error value */
    /**
     * Type mismatch
     */
    public static final int TYPE_MISS_MATCH = -4000001;

    /**
     * Missing servlet request parameter
     */
    public static final int MISSING_SERVLET_REQUEST_PARAMETER = -4000004;

    /**
     * Method argument not valid
     */
    public static final int METHOD_ARGUMENT_NOT_VALID = -4000005;

    /**
     * Method argument type mismatch
     */
    public static final int METHOD_ARGUMENT_TYPE_MISMATCH = -4000006;

    /**
     * Illegal argument
     */
    public static final int ILLEGAL_ARGUMENT = -4000002;

    /**
     * HTTP message not readable
     */
    public static final int HTTP_MESSAGE_NOT_READABLE = -4000003;

    /* Remote system error value */
    /**
     * Error from remote system
     */
    public static final int REMOTE_SYSTEM = -5000002;

    /* Member error value */
    /**
     * Invalid app id
     */
    public static final int INVALID_APP_ID = -4010001;

    /**
     * Invalid app key
     */
    public static final int INVALID_APP_KEY = -4010002;

    /**
     * Not authenticated
     */
    public static final int NOT_AUTHENTICATED = -4010003;

    /**
     * Invalid client secret key
     */
    public static final int INVALID_SECRET_KEY = -4010004;

    /**
     * Invalid parameter value
     */
    public static final int MEMBER_APP_ID_MISS_MATCH = -4000401;

    /**
     * Invalid parameter value
     */
    public static final int MEMBER_USER_ID_MISS_MATCH = -4000402;

    /**
     * Failed to create member due to invalid parameter
     */
    public static final int MEMBER_INVALID_MEMBER = -4000403;

    /**
     * Invalid auth info
     */
    public static final int MEMBER_INVALID_AUTH = -4000404;

    /**
     * Banned member try to login
     */
    public static final int MEMBER_BANNED_MEMBER_LOGIN = -4000405;

    /**
     * Guest auth can not be added
     */
    public static final int CAN_NOT_ADD_GUEST_AUTH = -4120405;

    /**
     * Invalid auth info for member has banned
     */
    public static final int MEMBER_AUTHKEY_BELONG_TO_BANNED_MEMBER = -4000406;

    /**
     * TransferKey is expired
     */
    public static final int MEMBER_EXPIRED_TRANSFERKEY = -4000407;

    /**
     * TransferKey is consumed
     */
    public static final int MEMBER_CONSUMED_TRANSFERKEY = -4000408;

    /**
     * The device that issued the TransferKey tries to use it
     */
    public static final int MEMBER_SAME_REQUESTOR = -4000409;

    /**
     * No such member
     */
    public static final int MEMBER_NOT_EXIST = -4040401;

    /**
     * Passed member is deleted
     */
    public static final int MEMBER_ALREADY_WITHDRAWN = -4100401;

    /**
     * TransferKey is invalid
     */
    public static final int MEMBER_TRANSFERKEY_NOT_EXIST = -4040403;

    /**
     * Passed auth info has mapped member
     */
    public static final int MEMBER_ALREADY_MAPPED_MEMBER = -4120401;

    /**
     * Passed auth info has already mapped
     */
    public static final int MEMBER_ALREADY_MAPPED_IDP = -4120402;

    /**
     * Delete the last mapped auth info
     */
    public static final int MEMBER_LAST_MAPPED_IDP = -4060401;

    /**
     * Passed auth is not guest
     */
    public static final int MEMBER_IS_NOT_GUEST = -4120404;

    /**
     * Duplicated template name
     */
    public static final int MEMBER_DUPLICATED_TEMPLATE_NAME = -4120403;

    /* Launching error value */
    /**
     * Not exist client id
     */
    public static final int LAUNCHING_NOT_EXIST_CLIENT_ID = -4040301;

    /**
     * Unregistered app
     */
    public static final int LAUNCHING_UNREGISTERED_APP = -4040302;

    /**
     * Unregistered client
     */
    public static final int LAUNCHING_UNREGISTERED_CLIENT = -4040303;

    /* LightHouse error value */
    /**
     * No such request api
     */
    public static final int LIGHT_HOUSE_NO_SUCH_REQUEST_API = -4040101;

    /**
     * Not authenticated (header missing)
     */
    public static final int LIGHT_HOUSE_NOT_AUTHENTICATED = -4010101;

    /**
     * Json parsing error
     */
    public static final int LIGHT_HOUSE_JSON_PARSING_ERROR = -4150101;

    /**
     * Gateway connection error
     */
    public static final int LIGHT_HOUSE_GATEWAY_CONNECTION_ERROR = -5000101;

    /**
     * Banned member
     */
    public static final int LIGHT_HOUSE_BANNED_MEMBER = -4010205;

    /**
     * Invalid member
     */
    public static final int LIGHT_HOUSE_INVALID_MEMBER = -4010204;

    /* Foundation error value */
    /**
     * HTTP unknown system value
     */
    public static final int UNKNOWN_SYSTEM = -5000001;
}
