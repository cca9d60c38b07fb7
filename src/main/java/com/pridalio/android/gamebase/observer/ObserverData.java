/*
 * Holds one observer event built through its nested Builder, which requires the type up front and
 * takes code and message as optional chained calls.
 */
package com.pridalio.android.gamebase.observer;

import java.util.Map;

/**
 * One event for the observers: its type ("network", "heartbeat", "launching"), code and message.
 */
public class ObserverData {
    public String type;
    public int code;
    public String message;
    public Map<String, Object> extraData;

    /**
     * Copies the builder's values, so later builder calls don't change data already built.
     */
    private ObserverData(Builder builder) {
        type = builder.type;
        code = builder.code;
        message = builder.message;
    }

    public static class Builder {
        private final String type;
        /**
         * Stays 0 when code is never called.
         */
        private int code;
        private String message;

        public Builder(String type) {
            this.type = type;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public ObserverData build() {
            return new ObserverData(this);
        }
    }
}
