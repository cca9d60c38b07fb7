/*
 * Shows an alert with the title, message and button text passed as intent extras, and finishes
 * when the button is pressed. The back button is ignored and the dialog cannot be cancelled. On
 * destroy, the activity reports its stamp extra to the close listener held statically by
 * HeartbeatObservableActionHandler, which completes the pending callback stored under that stamp.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;

// Heartbeat (Ban 당한 유저 처리에 관한) Activity.

/**
 * The Class HeartbeatAlertActivity.
 */
public class HeartbeatAlertActivity extends Activity {
	public static final String TAG = HeartbeatAlertActivity.class.getSimpleName();

	private AlertDialog mAlertDialog;

	private String mStamp;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra("alertTitle");
		String message = intent.getStringExtra("alertMessage");
		String buttonText = intent.getStringExtra("alertButtonText");
		// This stamp is the key under which the handler stored the callback that this activity
		// must complete.
		mStamp = intent.getStringExtra("stamp");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(buttonText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						HeartbeatAlertActivity.this.finish();
					}
				});

		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private void onHeartbeatAlertDialogCloseEvent() {
		// The static listener belongs to the most recently constructed handler, and it stays null
		// until a handler has been created.
		if (HeartbeatObservableActionHandler.getsOnHeartbeatActivityCloseListener() != null) {
			HeartbeatObservableActionHandler.getsOnHeartbeatActivityCloseListener().onClose(mStamp);
		}
	}

	@Override
	protected void onDestroy() {
		Logger.d(TAG, "Heartbeat Alert Activity is destroyed.");

		// Dismissing here keeps the dialog window from outliving the activity when the activity
		// ends in some way other than the button.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}

		// Reporting from onDestroy rather than from the button click means the callback is
		// completed however the activity ends.
		onHeartbeatAlertDialogCloseEvent();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {//NOSONAR
		// 뒤로가기로 알림을 닫을 수 없도록 비워 둔다.
	}
}
