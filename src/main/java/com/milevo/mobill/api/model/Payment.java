/*
 * Mutable record of one payment: app and market identifiers, item, price, currency and a
 * PaymentStatus that callers advance through setStatus. Only the long constructor sets status to
 * INIT; the no-argument one leaves it null. There are two JSON renderings: getGetJsonPrettySring
 * gives indented output and toString gives a compact single line.
 */
package com.milevo.mobill.api.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Payment {

    private String itemId;    

    private String marketAppId;
    private long appSeq;
    private String paymentSeq;

    private String marketItemId;
    private String currency;
    /**
     * Held as a float, unlike Payload, which carries price as a string plus a micros long.
     */
    private float price;

    /**
     * There is no getter, so status can only be read through the JSON renderings.
     */
    private PaymentStatus status;

    public enum PaymentStatus {
        INIT, RESERVED, PURCHASED, CONSUMED, VERIFIED_SIGNATURE, VERIFIED_RECEIPT
    }

    /**
     * Leaves appSeq at 0 and status null, so status is only set by a later setStatus call.
     */
    public Payment() {
    }

    public Payment(long appSeq) {
        this.appSeq = appSeq;
        status = PaymentStatus.INIT;
    }

 

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }  

    public String getMarketAppId() {
        return marketAppId;
    }

    public void setMarketAppId(String marketAppId) {
        this.marketAppId = marketAppId;
    }

    public long getAppSeq() {
        return appSeq;
    }

    public void setAppSeq(long appSeq) {
        this.appSeq = appSeq;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public void setPaymentSeq(String paymentSeq) {
        this.paymentSeq = paymentSeq;
    }
    

    public String getMarketItemId() {
        return marketItemId;
    }

    public void setMarketItemId(String marketItemId) {
        this.marketItemId = marketItemId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
   
    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
  
    public void setStatus(PaymentStatus status) {
        this.status = status;
    }

    public String getGetJsonPrettySring() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this, Payment.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this, Payment.class);
    }
}
