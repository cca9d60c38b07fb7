/*
 * Holds the purchase payload for one payment: its sequence string, the user session, optional
 * price data and a creation time stamped once from the system clock. The price constructor chains
 * to the two-argument one, so both public constructors set requestTime. toString renders all
 * fields as pretty-printed JSON through Gson.
 */
package com.milevo.mobill.api.model;

import com.google.gson.GsonBuilder;

/**
 * Google In-app Billing Integration library(api)의 purchase payload 처리용 데이터 클래스 (In-App Consume, Log-
 * 인증에 사용)
 */
public class Payload {

    private String paymentSeq;

    private long requestTime;
    
    private UserSession userSession;
    
    private String price;    
    private long priceMicros;
    private String currency;

    /**
     * Gives Gson a no-argument way to build instances. Objects made here keep requestTime at 0 and
     * every reference field null.
     */
    private Payload() {

    }

    public Payload(String paymentSeq, UserSession userSession) {
        this.paymentSeq = paymentSeq;
        this.userSession = userSession;
        setRequestTime();
    }
    
    public Payload(String paymentSeq, String price, long priceMicros, String currency, UserSession userSession) {
        this(paymentSeq, userSession);
        this.price = price;
        this.priceMicros =priceMicros;
        this.currency = currency;
    }

    private void setRequestTime() {
        this.requestTime = System.currentTimeMillis();
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public long getRequestTime() {
        return requestTime;
    }
    
    public UserSession getUserSession() {
        return userSession;
    }  
    
    public String getPrice() {
        return price;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return getGetJsonPrettySring();
    }

    private String getGetJsonPrettySring() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this, Payload.class);
    }
}
