package com.pridalio.android.gamebase.serverpush.kickout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Activity that shows a popup for a kicked out game user when a kickout server push has been received.
 * This activity shows an alert popup with the message sent from the push server.
 * <p>
 * The device's back key is ignored while the popup is shown. After the user taps the close button of the popup,
 * this activity will be finished.
 * </p>
 */
public class KickoutAlertActivity extends Activity {
    public static final String TAG = KickoutAlertActivity.class.getSimpleName();

    private AlertDialog mAlertDialog;
    private String mStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("alertTitle");
        String message = intent.getStringExtra("alertMessage");
        String confirmButton = intent.getStringExtra("alertButtonText");
        mStamp = intent.getStringExtra("stamp");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable and with no negative button, the confirm button is the only way to
        // dismiss the popup, apart from the activity being destroyed.
        alertDialogBuilder.setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(confirmButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismissing before finish keeps the dialog from leaking its window. onDestroy
                    // then reports the close.
                    dialog.dismiss();
                    finish();
                }
            });

        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
    }

    /**
     * Overriding with an empty body keeps the default back handling from finishing the activity
     * before the user confirms.
     */
    @Override
    public void onBackPressed() {
        // The back key is disabled in the kickout alert activity.
    }

    private void onKickoutAlertDialogCloseEvent() {
        if (KickoutEventHandler.getKickoutActivityCloseListener() != null) {
            KickoutEventHandler.getKickoutActivityCloseListener().onClose(mStamp);
        }
    }

    /**
     * The close event is sent from here rather than from the button, so it also fires when the
     * system destroys the activity without a tap. It may fire more than once per stamp, but
     * onFinished removes the stamp, so only the first call reaches the listener.
     */
    @Override
    protected void onDestroy() {
        Logger.d(TAG, "Kickout Alert Activity is destroyed.");

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }

        onKickoutAlertDialogCloseEvent();

        super.onDestroy();
    }
}
