/*
 * Shows a progress screen while a fresh payment client runs setup and then the store's login flow.
 * It reports the outcome to the login callback in CallbackRegistry and then finishes. The
 * resultDelivered flag makes onDestroy report a forced-termination result if the activity closes
 * before login completes, so the waiting caller is still answered. Activity results are forwarded
 * to the client, which needs them to finish the login it started with this activity and
 * REQUEST_CODE.
 */
package com.pridalio.android.iap.legacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.pridalio.android.iap.FlowResult;
import com.pridalio.android.iap.PaymentService;
import com.pridalio.android.iap.onestore.R;

public class IapServiceLoginActivity extends Activity {

    /**
     * Passed to client.login as the request code for the store's login screen.
     */
    private static final int REQUEST_CODE = 101;

    private PaymentService client;
    private boolean resultDelivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iap_service_login);
        setProgressVisibility(View.VISIBLE);

        client = IapConfig.getInstance().createPurchaseClient(this);
        client.startSetup(new PaymentService.SetupCallback() {
            @Override
            public void onSetupFinished(@NonNull FlowResult result) {
                client.login(IapServiceLoginActivity.this, REQUEST_CODE, new PaymentService.LoginCallback() {
                    @Override
                    public void onLoginFinished(@NonNull FlowResult loginResult) {
                        // The result is delivered before finish, so onDestroy sees resultDelivered
                        // and sends no second, forced-termination result.
                        notifyLoginResult(loginResult);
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

        if (!resultDelivered) {
            notifyLoginResult(new FlowResult(InAppExceptionType.FORCED_TERMINATION_ERROR.getErrorCode(),
                    InAppExceptionType.FORCED_TERMINATION_ERROR.getMessage()));
        }

        // Nulled after dispose, so a later onActivityResult call is not forwarded.
        if (client != null) {
            client.dispose();
            client = null;
        }
    }

    private void notifyLoginResult(@NonNull FlowResult result) {
        final PaymentService.LoginCallback loginCallback = CallbackRegistry.getInstance().getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginFinished(result);
        }

        // Set even when no callback is registered, so onDestroy does not try to report again.
        resultDelivered = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (client != null) {
            client.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void setProgressVisibility(int visibility) {
        findViewById(R.id.com_pridalio_iap_onestore_login_progress_bar).setVisibility(visibility);
    }
}
