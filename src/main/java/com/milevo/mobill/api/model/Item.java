/*
 * Holds an item's fixed description: its server item id, currency and price, all set once in the
 * constructor and readable through the INEItem getters.
 */
package com.milevo.mobill.api.model;

import com.milevo.mobill.api.core.INEItem;

/**
 * The item of a purchase request: the server's item id, its currency and price.
 */
public class Item implements INEItem {
    private static final long serialVersionUID = 1L;

    private final long itemId;
    private final String currency;
    private final float price;

    public Item(long itemId, String currency, float price) {
        this.itemId = itemId;
        this.currency = currency;
        this.price = price;
    }

    @Override
    public long getItemId() {
        return itemId;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public float getPrice() {
        return price;
    }

    @Override
    public String toString() {
        // Gives text such as Item{itemId=7, currency=USD, price=0.99}, built from all three
        // fields.
        return "Item{itemId=" + itemId + ", currency=" + currency + ", price=" + price + "}";
    }
}
