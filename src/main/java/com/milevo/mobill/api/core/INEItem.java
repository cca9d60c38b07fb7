package com.milevo.mobill.api.core;

import java.io.Serializable;

/**
 * The item a purchase is requested for; it travels to IAPActivity as an Intent extra.
 */
public interface INEItem extends Serializable {
    /**
     * Implementations need serializable fields, because IAPActivity reads the item back with
     * getSerializableExtra.
     */
    long getItemId();

    String getCurrency();

    float getPrice();
}
