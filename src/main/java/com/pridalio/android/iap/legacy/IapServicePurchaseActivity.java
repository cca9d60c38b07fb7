/*
 * Runs one purchase for the user id and product sequence passed as Intent extras. It validates
 * them, builds a payment client, runs setup and the store purchase flow, then passes the result
 * and purchase builder to the purchase callback held in CallbackRegistry and finishes. Validation
 * errors go to that callback right away. The resultDelivered flag makes onDestroy send a
 * forced-termination result if notifyPurchaseResult has not run by then. Activity results are
 * forwarded to the client so the store flow can complete.
 */
package com.pridalio.android.iap.legacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.FlowResult;
import com.pridalio.android.iap.PaymentService;
import com.pridalio.android.iap.PurchaseBuilder;
import com.pridalio.android.iap.onestore.R;

public class IapServicePurchaseActivity extends Activity {

    /**
     * Extra keys read in onCreate. IapLegacyAdapter fills them, with productSeq as a decimal
     * string.
     */
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_PRODUCT_SEQ = "productSeq";

    private static final int REQUEST_CODE = 101;

    private PaymentService client;
    private boolean resultDelivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iap_service_purchase);
        setProgressVisibility(View.VISIBLE);

        Intent intent = getIntent();
        final String productSeq = intent.getStringExtra(EXTRA_PRODUCT_SEQ);
        final String userId = intent.getStringExtra(EXTRA_USER_ID);

        PaymentService.PurchaseCallback callback = CallbackRegistry.getInstance().getPurchaseCallback();
        // With no registered callback, no client is created and no result can be reported.
        if (callback == null) {
            // Unexpected situation.
            return;
        }

        // The user id is checked before the product sequence. These errors go straight to the
        // callback rather than through notifyPurchaseResult.
        if (TextUtils.isEmpty(userId)) {
            int errorCode = InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode();
            String errorMessage = InAppExceptionType.AUTHORIZATION_ERROR.getMessage();
            callback.onPurchaseFinished(new FlowResult(errorCode, errorMessage), null);
            return;
        }

        // Reports an empty sequence under INAPP_INITIALIZED_ERROR's code with its own message, not
        // that type's message.
        if (TextUtils.isEmpty(productSeq)) {
            int errorCode = InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode();
            String purchaseFailedMessage = "Product sequence cannot be null or empty.";
            callback.onPurchaseFinished(new FlowResult(errorCode, purchaseFailedMessage), null);
            return;
        }

        client = IapConfig.getInstance().createPurchaseClient(this);
        client.startSetup(new PaymentService.SetupCallback() {
            @Override
            public void onSetupFinished(@NonNull FlowResult result) {
                // This activity hosts the store's purchase screen under REQUEST_CODE; its result
                // reaches the client through onActivityResult below.
                client.purchase(IapServicePurchaseActivity.this, productSeq, userId,
                        REQUEST_CODE, new PaymentService.PurchaseCallback() {
                            @Override
                            public void onPurchaseFinished(@NonNull FlowResult result,
                                                           @Nullable PurchaseBuilder builder) {
                                // Notifies before finish, so onDestroy sees the flag set and does
                                // not report again.
                                notifyPurchaseResult(result, builder);
                                setProgressVisibility(View.GONE);
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // For example, if the user backs out before the store flow returns, the caller gets
        // FORCED_TERMINATION_ERROR with a null builder.
        if (!resultDelivered) {
            notifyPurchaseResult(new FlowResult(InAppExceptionType.FORCED_TERMINATION_ERROR.getErrorCode(),
                    InAppExceptionType.FORCED_TERMINATION_ERROR.getMessage()), null);
        }

        if (client != null) {
            client.dispose();
            client = null;
        }
    }

    /**
     * Reads the registry at delivery time, so the result reaches whichever callback the adapter
     * registered most recently.
     */
    private void notifyPurchaseResult(@NonNull FlowResult result, @Nullable PurchaseBuilder purchaseBuilder) {
        final PaymentService.PurchaseCallback purchaseCallback = CallbackRegistry.getInstance().getPurchaseCallback();
        if (purchaseCallback != null) {
            purchaseCallback.onPurchaseFinished(result, purchaseBuilder);
        }

        resultDelivered = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The client is null if onCreate returned before creating it, and after onDestroy.
        if (client != null) {
            client.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void setProgressVisibility(int visibility) {
        findViewById(R.id.com_pridalio_iap_onestore_purchase_progress_bar).setVisibility(visibility);
    }
}
