package com.pridalio.android.gamebase.observer.heartbeat;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

// 하트비트에 대한 Observable Handler.

/**
 * The Class HeartbeatObservableActionHandler.
 */
public class HeartbeatObservableActionHandler extends ObservableActionHandler {
	/**
	 * Instantiates a new heartbeat observable action handler.
	 * @param data the ObserverData data
	 */
	public HeartbeatObservableActionHandler(ObserverData data) {
		super(data);

		// A static field holds one listener, so each new handler replaces it. A close event then
		// runs onFinished on the newest handler, and the stamp still picks out the correct
		// callback.
		sOnHeartbeatActivityCloseListener = new OnHeartbeatActivityCloseListener() {
			public void onClose(String stamp) {
				onFinished(stamp);
			}
		};
	}

	/**
	 * The Interface OnHeartbeatActivityCloseListener.
	 */
	public interface OnHeartbeatActivityCloseListener {

		/**
		 * On close.
		 *
		 * @param stamp the stamp
		 */
		void onClose(String stamp);
	}

	/**
	 * Gets the on heartbeat activity close listener.
	 *
	 * @return the on heartbeat activity close listener
	 */
	public static OnHeartbeatActivityCloseListener getsOnHeartbeatActivityCloseListener() {
		return sOnHeartbeatActivityCloseListener;
	}

	private static OnHeartbeatActivityCloseListener sOnHeartbeatActivityCloseListener;

	public static final String TAG = HeartbeatObservableActionHandler.class.getSimpleName();

	@Override
	public void onReceive(@NonNull final OnObservableActionHandlerFinishedListener onFinishedListener) {
		// Each event gets a unique stamp, so callbacks from overlapping heartbeats stay separate
		// in the shared map.
		String stamp = UUID.randomUUID().toString();
		mCurrentStamp = stamp;
		// The callback is registered before any branch, so every path below must call onFinished
		// with this stamp.
		sHeartbeatActoinHandlerHashMap.put(stamp, onFinishedListener);

		if (!enableBanPopup) {
			Logger.d(TAG, "You set the enableBanpopup to false. Therefore, The Ban Popup would be not shown.");
			onFinished(stamp);
			return;
		}

		// Only code 7 shows the ban alert. All other codes finish at once without any user
		// interface.
		if (mObserverData.code != 7) {
			Logger.d(TAG, "Heartbeat code is " + mObserverData.code + ". Showing Alert would be passed.");
			onFinished(stamp);
			return;
		}

		showHeartbeatActivity();
	}

	private void onFinished(String stamp) {
		// remove makes resolution happen once at most; a repeated close for the same stamp finds
		// nothing.
		ObservableActionHandler.OnObservableActionHandlerFinishedListener handler = sHeartbeatActoinHandlerHashMap.remove(stamp);
		if (handler != null) {
			Logger.d(TAG, "Resolving heartbeat callback.");
			handler.onFinished(makeObserverMessage());
		}
	}

	private void showHeartbeatActivity() {
		// Without a context no activity can start, so the callback is resolved here to avoid
		// leaving it pending.
		if (context == null) {
			Logger.e(TAG, "Application Context saved at Gamebase is null. Showing Heartbeat activity is halt.");
			onFinished(mCurrentStamp);
			return;
		}

		String title;
		String message;
		String yesButton;

		try {
			title = DisplayLanguage.getLanguageSet().ban_title;
			message = DisplayLanguage.getLanguageSet().ban_user_message;
			yesButton = DisplayLanguage.getLanguageSet().common_close_button;
		} catch (Exception e) {
			Logger.i(TAG, "ServerPushMessage does not have a matched text. Set default text.");
			title = "";
			message = "YOU ARE BANNED USER.";
			yesButton = "OK";
		}

		Intent intent = new Intent(context, HeartbeatAlertActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("alertTitle", title);
		intent.putExtra("alertMessage", message);
		intent.putExtra("alertButtonText", yesButton);
		intent.putExtra("stamp", mCurrentStamp);
		context.startActivity(intent);
	}

	/**
	 * The Application Context saved on GamebaseSystemInfo.
	 */
	public Context context;

	/**
	 * Whether the ban popup is enabled by the Gamebase configuration.
	 */
	public boolean enableBanPopup;

	/**
	 * Reads whether the ban popup is enabled.
	 *
	 * @param gamebaseConfiguration the gamebase configuration
	 * @return true, if both the popup and the ban popup are enabled
	 */
	private boolean setEnableBanPopup(GamebaseConfiguration gamebaseConfiguration) {
		boolean enableBanPopup = false;

		if (gamebaseConfiguration != null && gamebaseConfiguration.getUIPopupConfiguration() != null) {
			UIPopupConfiguration popupConfig = gamebaseConfiguration.getUIPopupConfiguration();
			// Both the general popup switch and the ban popup switch must be on; a missing
			// configuration means disabled.
			if (popupConfig.enablePopup && popupConfig.enableBanPopup) {
				enableBanPopup = true;
			}
		}
		return enableBanPopup;
	}

	/**
	 * The map is static and concurrent because callbacks are added and removed by different
	 * handler instances and lifecycle events.
	 */
	private static Map<String, ObservableActionHandler.OnObservableActionHandlerFinishedListener> sHeartbeatActoinHandlerHashMap =
			new ConcurrentHashMap<String, ObservableActionHandler.OnObservableActionHandlerFinishedListener>();

	private String mCurrentStamp;

	/**
	 * Reads the ban popup setting and the application context from GamebaseSystemInfo.
	 */
	{
		// Instance initializers run before the constructor body, so these fields are set before
		// onReceive can read them.
		enableBanPopup = setEnableBanPopup(GamebaseSystemInfo.getInstance().getConfiguration());
		context = GamebaseSystemInfo.getInstance().getApplicationContext();
	}
}
