/*
 * Carries one parsed server push as public fields, filled once through the nested Builder. The
 * builder's constructor takes the four header fields, which are final there, and its chained
 * setters set the action flags, the popup texts and the frame. The private constructor copies
 * every value, so building again from the same builder doesn't change data already built.
 */
package com.pridalio.android.gamebase.serverpush;

import java.util.Map;

/**
 * One push from the server: its header fields, what the SDK must do (disconnect, stop the
 * heartbeat, show a popup, log out), the popup texts and the whole pushed frame as data.
 */
public class ServerPushData {
    public String type;
    public String stamp;
    public String version;
    public String result;
    /**
     * Filled by the builder's extraData method; the builder has no method named data.
     */
    public String data;
    /**
     * The four flags default to false, so a push only triggers the actions its builder turned on.
     */
    public boolean isDisconnect;
    public boolean isStopHeartbeat;
    public boolean isPopup;
    public boolean isLogout;
    /**
     * The builder keeps the map reference it was given, and this field gets the same reference;
     * changing that map later changes what this object shows.
     */
    public Map<String, Object> popupMap;

    private ServerPushData(Builder builder) {
        type = builder.type;
        stamp = builder.stamp;
        version = builder.version;
        result = builder.result;
        data = builder.data;
        isDisconnect = builder.isDisconnect;
        isStopHeartbeat = builder.isStopHeartbeat;
        isPopup = builder.isPopup;
        isLogout = builder.isLogout;
        popupMap = builder.popupMap;
    }

    public static class Builder {
        private final String type;
        private final String stamp;
        private final String version;
        private final String result;
        private String data;
        private boolean isDisconnect;
        private boolean isStopHeartbeat;
        private boolean isPopup;
        private boolean isLogout;
        private Map<String, Object> popupMap;

        public Builder(String type, String stamp, String version, String result) {
            this.type = type;
            this.stamp = stamp;
            this.version = version;
            this.result = result;
        }

        public Builder isDisconnect(boolean isDisconnect) {
            this.isDisconnect = isDisconnect;
            return this;
        }

        public Builder isStopHeartbeat(boolean isStopHeartbeat) {
            this.isStopHeartbeat = isStopHeartbeat;
            return this;
        }

        public Builder isPopup(boolean isPopup) {
            this.isPopup = isPopup;
            return this;
        }

        public Builder isLogout(boolean isLogout) {
            this.isLogout = isLogout;
            return this;
        }

        public Builder popupMap(Map<String, Object> popupMap) {
            this.popupMap = popupMap;
            return this;
        }

        public Builder extraData(String data) {
            this.data = data;
            return this;
        }

        public ServerPushData build() {
            return new ServerPushData(this);
        }
    }
}
