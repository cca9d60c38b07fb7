/*
 * Runs a single purchase inside its own activity. It looks up the caller's callback by the id
 * passed in the Intent, initializes NEIAP and, only if that reports true, starts the purchase for
 * the item from the extras. Both steps answer through one callback that hands the result on and
 * closes the screen. Lifecycle events and activity results are forwarded to NEIAP while the screen
 * is open.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.R;
import com.milevo.mobill.api.exception.InAppExceptionType;

/**
 * Runs one purchase that NEIAP.requestPurchase started: the item and the callback's id come as
 * extras. It answers the callback once and finishes; closed before that, it answers
 * FORCED_TERMINATION_ERROR.
 */
public class IAPActivity extends Activity {
    private INECallback callback;
    /**
     * Set by the first deliver call. Any later result is dropped, including the termination result
     * that onDestroy sends after a normal finish.
     */
    private boolean resultDelivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_pridalio_iap_main);

        // The id extra defaults to 0 when it is absent. The callback is looked up before
        // initialization, so an initialization failure still has a receiver.
        callback = CallbackManager.getCallback(getIntent().getIntExtra(NEIAP.CALLBACK_KEY, 0));
        INEItem item = (INEItem) getIntent().getSerializableExtra(NEIAP.ITEM_KEY);
        // Every result, whether from initialization or from the purchase, goes through deliver and
        // then closes the activity.
        INECallback finishing = new INECallback() {
            @Override
            public void onCallback(INEResult result, Object data) {
                deliver(result, data);
                finish();
            }
        };
        if (NEIAP.initialize(this, finishing)) {
            NEIAP.purchase(this, item, finishing);
        }
    }

    /**
     * Guarantees that the caller hears one result at most, however many paths end the activity.
     */
    private void deliver(INEResult result, Object data) {
        if (!resultDelivered) {
            resultDelivered = true;
            callback.onCallback(result, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NEIAP.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NEIAP.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NEIAP.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NEIAP.onDestroy();
        // After a normal result this call does nothing. Only an activity destroyed before any
        // result reaches the caller, with FORCED_TERMINATION_ERROR.
        deliver(new InAppResult(InAppExceptionType.FORCED_TERMINATION_ERROR.getErrorCode(),
                InAppExceptionType.FORCED_TERMINATION_ERROR.getMessage()), null);
    }
}
