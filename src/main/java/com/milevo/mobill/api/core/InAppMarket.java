package com.milevo.mobill.api.core;

/**
 * The stores, each with the id that is registered as the market id.
 */
public enum InAppMarket {
    GOOGLE("GG"),
    ONESTORE("ONESTORE"),
    ONGATE("ONGATE"),
    TEST("TEST");

    private final String marketId;

    InAppMarket(String marketId) {
        this.marketId = marketId;
    }

    public String getMarketId() {
        return marketId;
    }

    /**
     * The market with this id or constant name, ignoring case; null when there is none.
     */
    public static InAppMarket getValue(String value) {
        for (InAppMarket market : values()) {
            // Matches either form, so "gg" and "google" both give GOOGLE; null matches nothing, as
            // equalsIgnoreCase(null) is false.
            if (market.marketId.equalsIgnoreCase(value) || market.name().equalsIgnoreCase(value)) {
                return market;
            }
        }
        return null;
    }
}
