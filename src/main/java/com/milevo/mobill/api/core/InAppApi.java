package com.milevo.mobill.api.core;

/**
 * The billing server's API paths; %s is the market id, %d the app id.
 */
public enum InAppApi {
    /**
     * Format with the market id: "GG" gives /v1/purchase/reserve/GG. QUERY_ITEMS's %d needs a
     * number.
     */
    RESERVE("/v1/purchase/reserve/%s"),
    VERIFY("/v1/purchase/verify/%s"),
    MULTIPLE_VERIFY("/v1/purchase/verify/%s/multiple"),
    QUERY_PURCHASES("/v1/purchase/unconsumed"),
    CONSUME("/v1/purchase/consume"),
    QUERY_ITEMS("/v1/apps/%d/items");

    private final String uri;

    InAppApi(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
