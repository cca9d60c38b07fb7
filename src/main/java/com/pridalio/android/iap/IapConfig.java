package com.pridalio.android.iap;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.iap.util.Validate;

/**
 * IAP 셋업을 위한 설정 class.
 *
 */
public class IapConfig {
    private String appSequence;
    private String extra;
    private String storeCode;
    private String serviceZone;
    private String countryCode;

    private IapConfig() {
        // Preset so that build() passes without setServiceZone. Setting it to an empty string
        // makes build() fail.
        serviceZone = "REAL";
    }

    /**
     * App sequence number.
     * @return App sequence number.
     */
    @NonNull
    public String getAppSequence() {
        return appSequence;
    }

    /**
     * Extra values.
     * @return Extra values.
     */
    @Nullable
    public String getExtra() {
        return extra;
    }

    /**
     * Store code.
     * @return Store code.
     */
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Service zone.
     * @return Service zone.
     */
    @NonNull
    public String getServiceZone() {
        return serviceZone;
    }

    /**
     * Country code.
     * @return Country code.
     */
    @NonNull
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * {@link IapConfig} 를 구성할 수 있는 {@code Builder}를 반환한다.
     *
     * @return {@code Builder}
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * {@link IapConfig} 를 구성할 수 있는 {@code Builder}
     */
    public static class Builder {
        /**
         * Setters mutate this single instance and build() returns it as is. Setter calls after
         * build() therefore change a config already handed out.
         */
        private final IapConfig config;

        private Builder() {
            config = new IapConfig();
        }

        /**
         * App sequence number.
         * @param appSequence App sequence number.
         * @return {@code Builder}
         */
        public Builder setAppSequence(@NonNull String appSequence) {
            config.appSequence = appSequence;
            return this;
        }

        /**
         * Extra values.
         * @param extra Extra values.
         * @return {@code Builder}
         */
        public Builder setExtra(@Nullable String extra) {
            config.extra = extra;
            return this;
        }

        /**
         * Store code.
         * @param storeCode Store code.
         * @return {@code Builder}
         */
        public Builder setStoreCode(@NonNull String storeCode) {
            config.storeCode = storeCode;
            return this;
        }

        /**
         * Service zone.
         * @param serviceZone Service zone. Defaults to {@code REAL}.
         * @return {@code Builder}
         */
        public Builder setServiceZone(@NonNull String serviceZone) {
            config.serviceZone = serviceZone;
            return this;
        }


        /**
         * Country code.
         * @param countryCode Country code.
         * @return {@code Builder}
         */
        public Builder setCountryCode(@NonNull String countryCode) {
            config.countryCode = countryCode;
            return this;
        }

        /**
         * {@link IapConfig} 를 만든다.
         *
         * @return {@link IapConfig}
         */
        public IapConfig build() {
            // Checked in this order, so the first missing field is the one reported. extra is not
            // validated and may stay null.
            Validate.notNullOrEmpty(config.appSequence, "App sequence cannot be null or empty.");
            Validate.notNullOrEmpty(config.storeCode, "Store code cannot be null or empty.");
            Validate.notNullOrEmpty(config.serviceZone, "Service zone cannot be null or empty.");
            Validate.notNullOrEmpty(config.countryCode, "Country code cannot be null or empty.");

            return config;
        }
    }
}
