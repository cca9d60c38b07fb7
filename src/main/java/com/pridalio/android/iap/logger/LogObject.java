/*
 * Holds a single log record as a string-keyed map, built through Builder. Builder turns null
 * inputs into safe defaults ("" or DEBUG) and gives each record a random UUID transaction id
 * unless a non-empty one is set. The private constructor copies those values and adds a fixed
 * version "v2" and the creation time. Callers read the record as a map, while subclasses can copy
 * it or add keys through put and putAll.
 */
package com.pridalio.android.iap.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.iap.util.Validate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 로그 오브젝트 클래스
 */
public class LogObject implements Serializable {
    private static final long serialVersionUID = 7560359905297430245L;

    private static final String TAG = "LogObject";

    private final Map<String, Object> mData;

    /**
     * Creation time is taken here, when build runs, not when the Builder was created.
     */
    private LogObject(@NonNull Builder builder) {
        mData = new HashMap<>();
        mData.put(LogField.LOG_TYPE, builder.mLogType);
        mData.put(LogField.LOG_SOURCE, builder.mLogSource);
        mData.put(LogField.LOG_VERSION, "v2");
        mData.put(LogField.LOG_LEVEL, builder.mLogLevel.name());
        mData.put(LogField.LOG_MESSAGE, builder.mLogMessage);
        mData.put(LogField.LOG_CREATE_TIME, System.currentTimeMillis());
        mData.put(LogField.LOG_TRANSACTION_ID, builder.mTransactionId);
    }

    /**
     * Copies the map, so new keys added to either object stay separate. Values are shared, not
     * cloned.
     */
    protected LogObject(@NonNull LogObject that) {
        mData = new HashMap<>(that.get());
    }

    public Object get(@NonNull String key) {
        return mData.get(key);
    }

    /**
     * 로그를 Map형식으로 리턴해주는 함수..
     *
     * @return Map에 담긴 로그 정보들..
     */
    @NonNull
    public Map<String, Object> get() {
        // Returns the live map, so changes a caller makes to it change this record.
        return mData;
    }

    /**
     * A null value removes the key instead of storing null. The map therefore never holds a null
     * for a key written through put.
     */
    protected void put(@NonNull final String key, @Nullable final Object value) {
        if (value == null) {
            mData.remove(key);
            return;
        }

        mData.put(key, value);
    }

    protected void putAll(@NonNull final Map<? extends String, ?> map) {
        mData.putAll(map);
    }

    /**
     * LogObject 생성을 위한 빌더 클래스.
     */
    public static final class Builder {
        private String mLogType;
        private String mLogSource;
        private LogLevel mLogLevel;
        private String mLogMessage;
        /**
         * Set once per Builder, so two builds from the same Builder share one transaction id
         * unless setTransactionId changes it.
         */
        private String mTransactionId = UUID.randomUUID().toString();

        /**
         * Set the log source.
         *
         * @param logSource Log source
         * @return Builder
         */
        public Builder setLogSource(final String logSource) {
            mLogSource = logSource == null ? "" : logSource;
            return this;
        }

        /**
         * Set the log type.
         *
         * @param logType Log type
         * @return Builder
         */
        public Builder setLogType(final String logType) {
            mLogType = logType == null ? "" : logType;
            return this;
        }

        /**
         * Set the log level.
         *
         * @param logLevel Log level
         * @return Builder
         */
        public Builder setLogLevel(final LogLevel logLevel) {
            // A null level falls back to DEBUG rather than failing in build.
            mLogLevel = logLevel == null ? LogLevel.DEBUG : logLevel;
            return this;
        }

        /**
         * Set the log message.
         *
         * @param logMessage Log message
         * @return Builder
         */
        public Builder setLogMessage(final String logMessage) {
            mLogMessage = logMessage == null ? "" : logMessage;
            return this;
        }

        /**
         * Set the log transaction id.
         *
         * @param transactionId Log transaction id
         * @return Builder
         */
        public Builder setTransactionId(final String transactionId) {
            String tId = transactionId;
            // Null or empty ids are ignored, which keeps the UUID assigned when the Builder was
            // created.
            if (tId != null && !tId.isEmpty()) {
                mTransactionId = tId;
            }
            return this;
        }

        /**
         * Build the LogObject.
         *
         * @return LogObject
         */
        public LogObject build() {
            // Because every setter replaces null, these checks only see a null when the matching
            // setter was never called. The transaction id is never null here.
            Validate.notNull(mLogType, "Log type cannot be null.");
            Validate.notNull(mLogSource, "Log source cannot be null.");
            Validate.notNull(mLogLevel, "Log level cannot be null.");
            Validate.notNull(mLogMessage, "Log message cannot be null.");
            Validate.notNull(mTransactionId, "Log transaction id cannot be null.");
            return new LogObject(this);
        }
    }
}
