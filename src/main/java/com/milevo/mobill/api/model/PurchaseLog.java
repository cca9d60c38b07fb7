/*
 * Represents one purchase record keyed by paymentSeq, with receipt, signature, market, item, user
 * session, purchase time and a PurchaseStatus. The first two constructors take the market from the
 * InAppConfigurationManager singleton and leave primaryKey at 0. The third takes a primary key and
 * resolves the market from a name string through InAppMarket.getValue. isPurchased, isConsumed and
 * getStatusString all read status, so it must be non-null before any of them is called.
 */
package com.milevo.mobill.api.model;

import com.google.gson.GsonBuilder;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppMarket;

public class PurchaseLog {

    /**
     * Stays 0 unless it is set by the third constructor or by setPrimaryKey.
     */
    private int primaryKey;
    private String paymentSeq;

    private UserSession userSession;

    private String marketItemId;
    private String receipt;
    private String signature;

    private long purchaseTime;
    private PurchaseStatus status;
    private InAppMarket market;

    /**
     * Minimal form with only the key and the status; item, session, receipt and signature stay
     * null and purchaseTime stays 0.
     */
    public PurchaseLog(String paymentSeq, PurchaseStatus status) {
        // Reads the configured market once, at construction time; a later configuration change
        // does not update this record.
        this.market = InAppConfigurationManager.getInstance().getMarket();

        this.paymentSeq = paymentSeq;
        this.status = status;
    }

    public PurchaseLog(String paymentSeq, String marketItemId, UserSession userSession,String receipt, String signature,
            PurchaseStatus status, long purchaseTime) {
        this.market = InAppConfigurationManager.getInstance().getMarket();

        this.paymentSeq = paymentSeq;
        this.marketItemId = marketItemId;
        this.userSession = userSession;
        this.receipt = receipt;
        this.signature = signature;
        this.status = status;
        this.purchaseTime = purchaseTime;
    }

    public PurchaseLog(int primaryKey, String paymentSeq, String receipt, String signature, String marketName,
            String marketItemId, UserSession userSession, PurchaseStatus status, long purchaseTime) {
        this.primaryKey = primaryKey;
        this.paymentSeq = paymentSeq;
        this.receipt = receipt;
        this.signature = signature;
        this.market = InAppMarket.getValue(marketName);
        this.marketItemId = marketItemId;
        this.userSession = userSession;
        this.status = status;
        this.purchaseTime = purchaseTime;
    }

    public boolean isPurchased() {
        // Throws NullPointerException when status is null, because equals is called on status
        // itself.
        return status.equals(PurchaseStatus.PURCHASED);
    }

    public String getStatusString() {
        // Only CONSUMED and PURCHASED get a label. Every other status falls through to "unknown
        // status", and a null status makes the switch throw.
        switch (status) {
        case CONSUMED:
            return "PurchaseStatus.CONSUMED";
        case PURCHASED:
            return "PurchaseStatus.PURCHASED";
        }
        return "unknown status";
    }

    public boolean isConsumed() {
        return status.equals(PurchaseStatus.CONSUMED);
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public void setPaymentSeq(String paymentSeq) {
        this.paymentSeq = paymentSeq;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }

    public InAppMarket getMarket() {
        return market;
    }

    public PurchaseStatus getStatus() {
        return status;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public String getMarketItemId() {
        return marketItemId;
    }

    public void setMarketItemId(String marketItemId) {
        this.marketItemId = marketItemId;
    }

    public void setStatus(PurchaseStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return getGetJsonPrettySring();
    }

    private String getGetJsonPrettySring() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this, PurchaseLog.class);
    }
}
