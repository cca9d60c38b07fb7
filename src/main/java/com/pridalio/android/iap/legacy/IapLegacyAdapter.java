/*
 * Implements the legacy InAppPurchase API on top of PaymentService and BillingClient, turning
 * their results into JSON objects and InAppPurchaseException values for the caller's callbacks.
 * The register methods only store values in IapConfig, and each query builds a fresh client from
 * them. Purchases run inside IapServicePurchaseActivity, which reaches the caller's callback
 * through CallbackRegistry. A static flag lets only one purchase or incomplete-purchase run
 * proceed at a time. Product queries and incomplete-purchase processing first go through
 * requireLogin, which may ask the user to log in through IapServiceLoginActivity before
 * continuing.
 */
package com.pridalio.android.iap.legacy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.milevo.mobill.api.core.InAppServer;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.FlowResult;
import com.pridalio.android.iap.InAppPurchase;
import com.pridalio.android.iap.PaymentService;
import com.pridalio.android.iap.ProductItem;
import com.pridalio.android.iap.PurchaseBuilder;
import com.pridalio.android.iap.PurchaseResult;
import com.pridalio.android.iap.api.BillingClient;
import com.pridalio.android.iap.api.BillingResult;
import com.pridalio.android.iap.api.ItemInfo;
import com.pridalio.android.iap.api.PurchaseInfo;
import com.pridalio.android.iap.exception.InAppPurchaseException;
import com.pridalio.android.iap.legacy.exception.ExceptionFactory;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapLegacyAdapter implements InAppPurchase {

    /**
     * Request codes for startActivityForResult. This class has no onActivityResult; results come
     * back through CallbackRegistry instead.
     */
    private static final int LOGIN_REQUEST_CODE = 0x101;
    private static final int PURCHASE_REQUEST_CODE = 0x102;

    /**
     * Static, so it is shared by every adapter instance. requestPurchase and
     * processesIncompletePurchases set it, and their completion paths clear it when they deliver a
     * result.
     */
    private static final AtomicBoolean purchaseInProgress = new AtomicBoolean(false);

    @Override
    public void registerUserId(String string) {
        IapConfig.getInstance().setUserId(string);
    }

    @Override
    public void registerAppId(long appSeq) {
        IapConfig.getInstance().setAppId(appSeq);
    }

    @Override
    public void registerMarketId(String marketId) {
        IapConfig.getInstance().setMarketId(marketId);
    }

    @Override
    public void registerServerPhase(InAppServer inAppServer) {
        // Stores the enum constant's name as the server phase string.
        IapConfig.getInstance().setServerPhase(inAppServer.name());
    }

    @Override
    public void requestPurchase(final Activity activity, final long productSeq, final String productId,
                                final float price, final PurchaseCallback callback) {
        // productId and price are not used; the product is identified by productSeq alone.
        requestPurchase(activity, productSeq, callback);
    }

    @Override
    public void requestPurchase(final Activity activity, final long productSeq, final PurchaseCallback callback) {
        final String userId = IapConfig.getInstance().getUserId();
        // Checked before the in-progress flag is claimed, so a missing user id does not leave the
        // flag set.
        if (TextUtils.isEmpty(userId)) {
            callback.onCallback(null, ExceptionFactory.fromType(InAppExceptionType.AUTHORIZATION_ERROR));
            return;
        }

        // getAndSet claims the flag atomically. A second call while a run is active gets
        // INAPP_IN_PROGRESS_ERROR and leaves the registered callback untouched.
        if (purchaseInProgress.getAndSet(true)) {
            callback.onCallback(null, ExceptionFactory.fromType(InAppExceptionType.INAPP_IN_PROGRESS_ERROR));
            return;
        }

        // Must be registered before the activity starts, because IapServicePurchaseActivity reads
        // it in onCreate. It replaces any callback left over from an earlier purchase.
        CallbackRegistry.getInstance().setPurchaseCallback(new PaymentService.PurchaseCallback() {
            @Override
            public void onPurchaseFinished(@NonNull FlowResult result, @Nullable PurchaseBuilder builder) {
                InAppPurchaseException exception = null;
                JSONObject execution = null;

                if (result.isFailure()) {
                    exception = ExceptionFactory.fromResult(result);
                }

                // A failure result and a builder can both arrive. If converting the builder
                // throws, for example on an itemSeq that is not numeric, the developer error
                // replaces any failure exception taken from the result, and execution stays null.
                if (builder != null) {
                    try {
                        execution = toPaymentJson(builder);
                    } catch (Exception e) {
                        exception = new InAppPurchaseException(InAppExceptionType.INAPP_DEVELOPER_ERROR.getErrorCode(), e.getMessage());
                    }
                }

                // Cleared before the caller's callback runs, so that callback can start another
                // purchase.
                purchaseInProgress.set(false);
                callback.onCallback(execution, exception);
            }
        });

        // Sent as a string extra; for example 42 becomes "42".
        String productSeqStr = String.valueOf(productSeq);

        Intent intent = new Intent(activity, IapServicePurchaseActivity.class);
        intent.putExtra(IapServicePurchaseActivity.EXTRA_USER_ID, userId);
        intent.putExtra(IapServicePurchaseActivity.EXTRA_PRODUCT_SEQ, productSeqStr);
        activity.startActivityForResult(intent, PURCHASE_REQUEST_CODE);
    }

    @Override
    public void queryPurchases(final Activity activity, final PurchaseListCallback callback) {
        final String userId = IapConfig.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            callback.onCallback(null, ExceptionFactory.fromType(InAppExceptionType.AUTHORIZATION_ERROR));
            return;
        }

        // A new billing client is built on every call, and the default store code and phase are
        // applied here if unset.
        BillingClient client = IapConfig.getInstance().createConsoleClient(activity);
        client.queryPurchasesAsync(userId, new BillingClient.QueryPurchasesCallback() {
            @Override
            public void onResult(@NonNull BillingResult result, @Nullable List<PurchaseInfo> list) {
                InAppPurchaseException exception = null;
                JSONArray purchaseList = null;

                // A failure sets the exception, but a returned list is still converted, so the
                // caller can receive both.
                if (result.isFailure()) {
                    exception = new InAppPurchaseException(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(),
                            result.getMessage());
                }
                if (list != null) {
                    purchaseList = new JSONArray();
                    // An entry is logged and left out if its item sequence or price does not parse
                    // or its JSON put fails; the other entries are kept.
                    for (PurchaseInfo info : list) {
                        try {
                            purchaseList.put(new JSONObject()
                                    .putOpt("paymentSeq", info.getPaymentSeq())
                                    .putOpt("itemSeq", Long.valueOf(info.getItemSeq()))
                                    .putOpt("price", Float.valueOf(info.getPrice()))
                                    .putOpt("currency", info.getCurrency())
                                    .putOpt("purchaseToken", info.getPurchaseToken()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                callback.onCallback(purchaseList, exception);
            }
        });
    }

    @Override
    public void queryItems(final Activity activity, final ItemListCallback callback) {
        // A new client is created on each call and disposed on both the success and failure paths
        // below.
        final PaymentService iapClient = IapConfig.getInstance().createPurchaseClient(activity.getApplicationContext());

        final PaymentService.ProductCallback listCallback = new PaymentService.ProductCallback() {
            @Override
            public void onProductsQueried(@NonNull FlowResult result, @Nullable List<ProductItem> list) {
                InAppPurchaseException exception = null;
                JSONArray itemList = null;

                if (result.isFailure()) {
                    exception = ExceptionFactory.fromResult(result);
                }
                if (list != null) {
                    itemList = new JSONArray();
                    for (ProductItem item : list) {
                        try {
                            itemList.put(toItemJson(item));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The client is disposed only after the caller's callback returns.
                callback.onCallback(itemList, exception);
                iapClient.dispose();
            }
        };

        // Products are queried only after setup succeeds, possibly after a login. If setup fails
        // or the user declines to log in, the failure result goes to the caller and the client is
        // disposed.
        requireLogin(activity, iapClient, new PaymentService.SetupCallback() {
            @Override
            public void onSetupFinished(@NonNull FlowResult result) {
                if (result.isFailure()) {
                    // Login Error
                    callback.onCallback(null, ExceptionFactory.fromResult(result));
                    iapClient.dispose();
                    return;
                }
                iapClient.queryProducts(listCallback);
            }
        });
    }

    @Override
    public void queryTCConsoleItems(Activity activity, final ItemListCallback callback) {
        // Unlike queryItems, this path has no setup or login step.
        BillingClient billingClient = IapConfig.getInstance().createConsoleClient(activity);
        billingClient.queryItemsAsync(new BillingClient.QueryItemsCallback() {
            @Override
            public void onResult(@NonNull BillingResult result, @Nullable List<ItemInfo> infoList) {
                InAppPurchaseException exception = null;
                JSONArray itemList = null;

                if (result.isFailure()) {
                    exception = new InAppPurchaseException(InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(),
                            result.getMessage());
                }

                if (infoList != null) {
                    itemList = new JSONArray();
                    for (ItemInfo info : infoList) {
                        try {
                            itemList.put(new JSONObject()
                                    .putOpt("itemSeq", Long.valueOf(info.getItemSeq()))
                                    .putOpt("itemName", info.getItemName())
                                    .putOpt("marketId", info.getMarketId())
                                    .putOpt("marketItemId", info.getMarketItemId())
                                    .putOpt("usingStatus", info.getUsingStatus())
                                    .putOpt("regYmdt", info.getRegDate())
                                    .putOpt("appName", info.getAppName()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                callback.onCallback(itemList, exception);
            }
        }, true);
    }

    @Override
    public void processesIncompletePurchases(final Activity activity, final IncompletePurchasesCallback callback) {
        final String userId = IapConfig.getInstance().getUserId();
        // Same order as requestPurchase: the user id is checked first, then the shared flag.
        // Because the flag is shared, a purchase and this run exclude each other.
        if (TextUtils.isEmpty(userId)) {
            callback.onCallback(null, ExceptionFactory.fromType(InAppExceptionType.AUTHORIZATION_ERROR));
            return;
        }

        if (purchaseInProgress.getAndSet(true)) {
            callback.onCallback(null, ExceptionFactory.fromType(InAppExceptionType.INAPP_IN_PROGRESS_ERROR));
            return;
        }

        final PaymentService iapClient = IapConfig.getInstance().createPurchaseClient(activity.getApplicationContext());

        final PaymentService.QueryCallback processIncompletePurchases = new PaymentService.QueryCallback() {
            @Override
            public void onPurchasesProcessed(@NonNull FlowResult result, @Nullable List<PurchaseResult> list) {
                InAppPurchaseException exception = null;
                JSONObject purchaseDetails = null;

                if (result.isFailure()) {
                    exception = ExceptionFactory.fromResult(result);
                }

                if (list != null) {
                    JSONArray successList = new JSONArray();
                    JSONArray failList = new JSONArray();

                    for (PurchaseResult purchaseResult : list) {
                        // Each purchase is sorted by its own result, independent of the overall
                        // result. For example, three purchases with one failure give two entries
                        // in successList and one in failList.
                        JSONArray jsonArray = purchaseResult.getResult().isSuccess() ? successList : failList;
                        try {
                            jsonArray.put(toPaymentJson(purchaseResult.getPurchase()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The details object is built only when a list came back; otherwise the caller
                    // gets null details.
                    try {
                        purchaseDetails = new JSONObject()
                                .putOpt("successList", successList)
                                .putOpt("failList", failList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The flag is released before the caller runs, and the client is disposed after
                // it.
                purchaseInProgress.set(false);
                callback.onCallback(purchaseDetails, exception);
                iapClient.dispose();
            }
        };

        requireLogin(activity, iapClient, new PaymentService.SetupCallback() {
            @Override
            public void onSetupFinished(@NonNull FlowResult result) {
                // The flag must be released here, because the query callback that normally clears
                // it never runs on this path.
                if (result.isFailure()) {
                    // Login Error
                    purchaseInProgress.set(false);
                    callback.onCallback(null, ExceptionFactory.fromResult(result));
                    iapClient.dispose();
                    return;
                }
                iapClient.processIncompletePurchases(userId, processIncompletePurchases);
            }
        });
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        IapConfig.getInstance().setDebugMode(isDebugMode);
    }

    // 원스토어 로그인이 필요한 경우 사용자에게 확인 후 로그인 화면을 띄움.
    private void requireLogin(@NonNull final Activity activity, @NonNull final PaymentService iapClient,
                              @NonNull final PaymentService.SetupCallback setupCallback) {
        // Setup runs first. Only a failure carrying the need-login code shows the confirmation
        // dialog; any other result is forwarded to setupCallback unchanged.
        iapClient.startSetup(new PaymentService.SetupCallback() {
            @Override
            public void onSetupFinished(@NonNull final FlowResult result) {
                if (!result.isSuccess() && isLoginRequired(result)) {
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The login activity reports back through this registry callback. Its
                            // result, not the original setup failure, becomes the outcome handed
                            // to setupCallback.
                            CallbackRegistry.getInstance().setLoginCallback(new PaymentService.LoginCallback() {
                                @Override
                                public void onLoginFinished(@NonNull FlowResult loginResult) {
                                    iapClient.dispose();
                                    setupCallback.onSetupFinished(loginResult);
                                }
                            });

                            Intent intent = new Intent(activity, IapServiceLoginActivity.class);
                            activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
                        }
                    };

                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining forwards the original need-login failure, so the caller
                            // takes its failure path.
                            setupCallback.onSetupFinished(result);
                        }
                    };

                    SimpleAlertDialog.show(activity, "로그인", "상품 조회를 위해 원스토어 로그인이 필요합니다.\n로그인 하시겠습니까?",
                            "예", okListener, "아니요", cancelListener, false);
                } else {
                    setupCallback.onSetupFinished(result);
                }
            }
        });
    }

    private boolean isLoginRequired(@NonNull FlowResult result) {
        // Compares the numeric code against INAPP_ONESTORE_NEED_LOGIN's error code.
        return result.getCode() == InAppExceptionType.INAPP_ONESTORE_NEED_LOGIN.getErrorCode();
    }

    /**
     * itemSeq and price arrive as strings and are parsed, for example "100" to 100L and "1.99" to
     * 1.99f. A null value stays null, and putOpt then omits the key. A string that is not numeric
     * throws NumberFormatException.
     */
    @NonNull
    private static JSONObject toPaymentJson(@NonNull PurchaseBuilder builder) throws JSONException {
        return new JSONObject()
                .putOpt("paymentSeq", builder.getPaymentSeq())
                .putOpt("itemSeq", builder.getItemSeq() != null ? Long.valueOf(builder.getItemSeq()) : null)
                .putOpt("marketItemId", builder.getMarketItemId())
                .putOpt("price", builder.getPrice() != null ? Float.valueOf(builder.getPrice()) : null)
                .putOpt("currency", builder.getCurrency())
                .putOpt("purchaseToken", builder.getPurchaseToken());
    }

    /**
     * Unlike toPaymentJson, productSeq and price are parsed without null checks. A value that is
     * not numeric throws NumberFormatException, which queryItems catches to skip that item.
     */
    @NonNull
    private static JSONObject toItemJson(@NonNull ProductItem product) throws JSONException {
        String productSeq = product.getProductSeq();
        String productName = product.getProductName();
        String marketItemId = product.getProductId();
        String price = product.getPrice();
        String currency = product.getPriceCurrencyCode();
        // Formatting works from the raw price string, not from the parsed float.
        String localizedPrice = formatPrice(price, currency);
        return new JSONObject()
                .putOpt("itemSeq", Long.valueOf(productSeq))
                .putOpt("itemName", productName)
                .putOpt("marketItemId", marketItemId)
                .putOpt("price", Float.valueOf(price))
                .putOpt("currency", currency)
                .putOpt("localizedPrice", localizedPrice);
    }

    /**
     * Returns raw unchanged unless currencyCode is exactly three letters. Otherwise it formats in
     * the device's default locale with that currency and up to five fraction digits. For example,
     * "0.99" with "USD" in a US English locale gives "$0.99".
     */
    private static String formatPrice(String raw, String currencyCode) {
        if (currencyCode == null || !currencyCode.matches("[a-zA-Z]{3}")) {
            return raw;
        }

        Currency currency = Currency.getInstance(currencyCode);
        if (currency == null) {
            return raw;
        }

        BigDecimal price = new BigDecimal(raw);
        // The locale comes from the device default, so separators and symbol placement follow the
        // device rather than the currency.
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        currencyFormat.setMaximumFractionDigits(5);
        currencyFormat.setCurrency(currency);
        return currencyFormat.format(price.doubleValue());
    }
}
