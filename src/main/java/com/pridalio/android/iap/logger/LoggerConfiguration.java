/*
 * Carries the project key the logger needs. Builder collects it, and build checks that it is
 * neither null nor empty before creating an object whose key cannot change afterward.
 */
package com.pridalio.android.iap.logger;

import android.support.annotation.NonNull;

import com.pridalio.android.iap.util.Validate;

public class LoggerConfiguration {
    private final String mProjectKey;

    private LoggerConfiguration(@NonNull final Builder builder) {
        mProjectKey = builder.mProjectKey;
    }

    public String getProjectKey() {
        return mProjectKey;
    }

    /**
     * configuration 빌더 클래스
     */
    public static class Builder {
        private String mProjectKey;

        /**
         * logging 서비스에서 발급받은 projectKey
         *
         * @param projectKey 로깅 서비스 key 값.
         */
        public Builder setProjectKey(@NonNull final String projectKey) {
            mProjectKey = projectKey;
            return this;
        }

        public LoggerConfiguration build() {
            // The check runs at build time, so setProjectKey can be given anything. A null or
            // empty key fails here.
            Validate.notNullOrEmpty(mProjectKey, "Project key cannot be null or empty.");

            return new LoggerConfiguration(this);
        }
    }
}
