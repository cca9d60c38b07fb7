/*
 * Implements the InAppPurchase calls by routing each one to one of two back ends, chosen from the
 * registered market id. The register methods forward their value to NEIAP and also cache it in
 * fields. When isSupportedV2 matches the market, each request builds a fresh adapter through
 * getInAppPurchaseV2, replays the cached settings onto it and delegates to it. Otherwise the
 * request calls the matching NEIAP method and turns its INEResult into either a payload or an
 * InAppPurchaseException on the caller's callback. Routing reads mMarketId at call time, so a
 * market id registered later affects only later requests.
 */
package com.pridalio.android.iap;

import android.app.Activity;
import android.text.TextUtils;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.InAppMarket;
import com.milevo.mobill.api.core.InAppServer;
import com.milevo.mobill.api.core.NEIAP;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.util.DebugLog;
import com.pridalio.android.iap.exception.InAppPurchaseException;
import com.pridalio.android.iap.util.Reflection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * iap 공용 wrapper class
 */
class InAppPurchaseImpl implements InAppPurchase {

    /**
     * 구매 요청 시 콜백 ID 저장을 위한 키값.<br>
     */
    static final String CALLBACK_KEY = "callbackId";

    /**
     * 구매 요청 시 입력한 상품 정보를 저장하기 위한 키값.<br>
     */
    static final String ITEM_KEY = "item";

    /**
     * 통화 정보 없이 구매 처리를 위해 임의로 정의한 문자열.<br>
     */
    static final String ITEM_NONE_CURRENCY = "N/A";

    /**
     * 가격 정보 없이 구매 처리를 위해 임의로 정의한 가격 값.<br>
     */
    static final float ITEM_NONE_PRICE = 0;

    /**
     * These are cached copies of every registered setting. NEIAP receives them at registration
     * time, but the adapter built in getInAppPurchaseV2 gets them only from these fields, once per
     * request.
     */
    private long mAppId;
    private String mMarketId;
    private String mUserId;
    /**
     * This starts at REAL so that an adapter built before registerServerPhase is called still
     * receives a non-null phase.
     */
    private InAppServer mServerPhase = InAppServer.REAL;
    private boolean mIsDebuggable;

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerUserId(String userId) {
        mUserId = userId;
        NEIAP.registerUserId(userId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestPurchase(Activity activity, long itemId, String itemCurrencyCode, float itemPrice, final PurchaseCallback callback) {
        // mMarketId stays null until a non-empty id is registered, and equalsIgnoreCase(null) is
        // false, so such calls take the NEIAP path.
        if (isSupportedV2(mMarketId)) {
            InAppPurchase inAppPurchase = getInAppPurchaseV2(mMarketId);

            if (inAppPurchase != null) {
                // The adapter receives only itemId; itemCurrencyCode and itemPrice are used only
                // on the NEIAP path below.
                inAppPurchase.requestPurchase(activity, itemId, callback);
            } else {
                // A null adapter means the reflective creation failed. The caller still gets
                // exactly one callback, carrying the unsupported-market code and a message built
                // from mMarketId.
                callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(), InAppExceptionType.UNSUPPORTED_MARKET.getMessageWithMarketId(mMarketId)));
            }
            return;
        }

        NEIAP.requestPurchase(activity, NEIAP.createItem(itemId, itemCurrencyCode, itemPrice), new INECallback() {
            @Override
            public void onCallback(INEResult result, Object receipt) {
                // On failure the callback gets a null receipt plus an exception built from the
                // result's code and string. On success it gets receipt cast to a JSONObject and a
                // null exception.
                DebugLog.i("NEIAP.requestPurchase.onCallback result: " + result.isSuccess());
                if (!result.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                } else {
                    JSONObject json = (JSONObject) receipt;
                    callback.onCallback(json, null);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestPurchase(Activity activity, long itemId, final PurchaseCallback callback) {
        if (isSupportedV2(mMarketId)) {
            InAppPurchase inAppPurchase = getInAppPurchaseV2(mMarketId);

            if (inAppPurchase != null) {
                inAppPurchase.requestPurchase(activity, itemId, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(), InAppExceptionType.UNSUPPORTED_MARKET.getMessageWithMarketId(mMarketId)));
            }
            return;
        }

        // With no caller-supplied pricing, the item is created with the placeholder currency "N/A"
        // and price 0, so NEIAP.createItem still receives values for both.
        NEIAP.requestPurchase(activity, NEIAP.createItem(itemId, ITEM_NONE_CURRENCY, ITEM_NONE_PRICE), new INECallback() {
            @Override
            public void onCallback(INEResult result, Object receipt) {
                DebugLog.i("NEIAP.requestPurchase.onCallback result: " + result.isSuccess());
                if (!result.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                } else {
                    JSONObject json = (JSONObject) receipt;
                    callback.onCallback(json, null);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void queryPurchases(Activity activity, final PurchaseListCallback callback) {
        if (isSupportedV2(mMarketId)) {
            InAppPurchase inAppPurchase = getInAppPurchaseV2(mMarketId);

            if (inAppPurchase != null) {
                inAppPurchase.queryPurchases(activity, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(), InAppExceptionType.UNSUPPORTED_MARKET.getMessageWithMarketId(mMarketId)));
            }
            return;
        }

        // This is backed by NEIAP.queryIncompletePurchases, whose success payload is cast to a
        // JSONArray rather than the single JSONObject that requestPurchase passes on.
        NEIAP.queryIncompletePurchases(activity, new INECallback() {
            @Override
            public void onCallback(INEResult result, Object receipt) {
                DebugLog.i("NEIAP.queryIncompletePurchases.onCallback result: " + result.isSuccess());
                if (!result.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                } else {
                    JSONArray arr = (JSONArray) receipt;
                    callback.onCallback(arr, null);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void queryItems(Activity activity, final ItemListCallback callback) {
        if (isSupportedV2(mMarketId)) {
            InAppPurchase inAppPurchase = getInAppPurchaseV2(mMarketId);

            if (inAppPurchase != null) {
                inAppPurchase.queryItems(activity, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(), InAppExceptionType.UNSUPPORTED_MARKET.getMessageWithMarketId(mMarketId)));
            }
            return;
        }

        // This follows the same pattern as queryPurchases: a JSONArray on success, or an exception
        // built from the result's code and string.
        NEIAP.queryItems(activity, new INECallback() {
            @Override
            public void onCallback(INEResult result, Object obj) {
                DebugLog.i("NEIAP.queryItems.onCallback result: " + result.isSuccess());
                if (!result.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                } else {
                    JSONArray arr = (JSONArray) obj;
                    callback.onCallback(arr, null);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void queryTCConsoleItems(Activity activity, final ItemListCallback callback) {
        if (isSupportedV2(mMarketId)) {
            InAppPurchase inAppPurchase = getInAppPurchaseV2(mMarketId);

            if (inAppPurchase != null) {
                inAppPurchase.queryTCConsoleItems(activity, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(), InAppExceptionType.UNSUPPORTED_MARKET.getMessageWithMarketId(mMarketId)));
            }
            return;
        }

        NEIAP.queryTCConsoleItems(activity, new INECallback() {
            @Override
            public void onCallback(INEResult result, Object obj) {
                DebugLog.i("NEIAP.queryTCConsoleItems.onCallback result: " + result.isSuccess());
                if (!result.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                } else {
                    JSONArray arr = (JSONArray) obj;
                    callback.onCallback(arr, null);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processesIncompletePurchases(Activity activity, final IncompletePurchasesCallback callback) {
        if (isSupportedV2(mMarketId)) {
            InAppPurchase inAppPurchase = getInAppPurchaseV2(mMarketId);

            if (inAppPurchase != null) {
                inAppPurchase.processesIncompletePurchases(activity, callback);
            } else {
                callback.onCallback(null, new InAppPurchaseException(InAppExceptionType.UNSUPPORTED_MARKET.getErrorCode(), InAppExceptionType.UNSUPPORTED_MARKET.getMessageWithMarketId(mMarketId)));
            }
            return;
        }

        // Unlike the query methods, this one casts its success payload to a single JSONObject.
        NEIAP.processesIncompletePurchases(activity, new INECallback() {
            @Override
            public void onCallback(INEResult result, Object obj) {
                DebugLog.i("NEIAP.processesIncompletePurchases.onCallback result: " + result.isSuccess());
                if (!result.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(result.getResultCode(), result.getResultString()));
                } else {
                    JSONObject obj2 = (JSONObject) obj;
                    callback.onCallback(obj2, null);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerAppId(long appId) {
        mAppId = appId;
        NEIAP.registerAppId(appId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerMarketId(String marketId) {
        // Null or empty ids are ignored and leave any earlier id in place. Kept ids are
        // upper-cased, so an id of "abc" is stored and forwarded as "ABC".
        if (!TextUtils.isEmpty(marketId)) {
            mMarketId = marketId.toUpperCase();
            NEIAP.registerMarketId(mMarketId);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerServerPhase(InAppServer serverPhase) {
        mServerPhase = serverPhase;
        NEIAP.registerServerPhase(serverPhase);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDebugMode(boolean isDebuggable) {
        // The flag is stored so that adapters created later get the same value, while the DebugLog
        // switch below takes effect right away.
        mIsDebuggable = isDebuggable;
        if (isDebuggable) {
            DebugLog.enableLog();
        } else {
            DebugLog.disableLog();
        }
    }

    /**
     * 현재 마켓 아이디가 v1.5에서 지원하는 마켓 아이디 확인.<br>
     *
     * @param marketId 마켓 아이디.
     * @return 지원 유무
     */
    private boolean isSupportedV2(String marketId) {

        // v1.5의 경우 ONESTORE만 지원한다.
        if (InAppMarket.ONESTORE.getMarketId().equalsIgnoreCase(marketId))
            return true;

        // Only one market constant is matched, case-insensitively; every other id, and a null id,
        // returns false and uses NEIAP.
        return false;
    }

    /**
     * v1.5에서 지원하는 마켓 아이디에 대한 InAppPurchase 구현을 생성.<br>
     *
     * @param marketId 마켓 아이디.
     * @return InAppPurchase 인터페이스 구현, 생성 실패 시 null
     */
    private InAppPurchase getInAppPurchaseV2(String marketId) {

        // v1.5의 경우 ONESTORE만 지원한다.
        if (marketId.equalsIgnoreCase(InAppMarket.ONESTORE.getMarketId())) {
            try {
                // A new adapter is created by class name on every call, so no adapter state
                // carries over between requests; the cast requires the loaded class to implement
                // InAppPurchase.
                InAppPurchase inAppPurchase = (InAppPurchase) Reflection.newInstance("com.pridalio.android.iap.legacy.IapLegacyAdapter");

                // Settings are replayed from the cached fields because the new instance has seen
                // none of the earlier register calls; a userId that was never registered is passed
                // as null.
                inAppPurchase.registerAppId(mAppId);
                inAppPurchase.registerMarketId(mMarketId);
                inAppPurchase.registerServerPhase(mServerPhase);
                inAppPurchase.registerUserId(mUserId);
                inAppPurchase.setDebugMode(mIsDebuggable);

                return inAppPurchase;
            } catch (ClassNotFoundException e) {
                // Each of the three reflection failures is only printed, and the method then falls
                // through to return null, which callers report as an unsupported market.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

            return null;
        }

        // This is reached for any market not matched above. Callers in this class call the method
        // only after isSupportedV2 returns true, which tests the same condition, so for them this
        // branch does not run.
        return null;
    }
}
