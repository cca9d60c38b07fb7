/*
 * String constants naming the reserved keys of a log record's map. LogObject uses seven of them as
 * keys when it builds a record: type, source, version, level, message, creation time and
 * transaction id.
 */
package com.pridalio.android.iap.logger;

import com.pridalio.android.iap.logger.internal.annotation.ReservedLogField;

/**
 * Reserved Log Field
 */
@SuppressWarnings("unused")
public final class LogField {

    private static final String TAG = "LogField";

    /**
     * Each constant is marked with ReservedLogField to tag it as a reserved key name.
     */
    @ReservedLogField
    public static final String OS = "os";

    @ReservedLogField
    public static final String OS_VERSION = "osVersion";

    @ReservedLogField
    public static final String DEVICE_MODEL = "deviceModel";

    @ReservedLogField
    public static final String APP_ID = "appId";

    @ReservedLogField
    public static final String APP_NAME = "appName";

    @ReservedLogField
    public static final String PROJECT_VERSION = "projectVersion";

    @ReservedLogField
    public static final String LANGUAGE_CODE = "languageCode";

    @ReservedLogField
    public static final String COUNTRY_CODE = "countryCode";

    @ReservedLogField
    public static final String LOG_TYPE = "logType";

    @ReservedLogField
    public static final String LOG_SOURCE = "logSource";

    @ReservedLogField
    public static final String LOG_LEVEL = "logLevel";

    /**
     * The constant's name and its key string differ; records carry this field under "projectName".
     */
    @ReservedLogField
    public static final String PROJECT_KEY = "projectName";

    @ReservedLogField
    public static final String LOG_BULK_INDEX = "lncBulkIndex";

    /**
     * The message text is stored under "body", not under a key named after the message.
     */
    @ReservedLogField
    public static final String LOG_MESSAGE = "body";

    @ReservedLogField
    public static final String LOG_TRANSACTION_ID = "transactionID";

    @ReservedLogField
    public static final String LOG_VERSION = "logVersion";

    /**
     * LogObject fills this with System.currentTimeMillis() at build time.
     */
    @ReservedLogField
    public static final String LOG_CREATE_TIME = "createTime";

    @ReservedLogField
    public static final String LOG_SEND_TIME = "sendTime";
}
