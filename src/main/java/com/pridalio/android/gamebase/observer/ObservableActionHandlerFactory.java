package com.pridalio.android.gamebase.observer;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatObservableActionHandler;
import com.pridalio.android.gamebase.observer.launching.LaunchingObservableActionHandler;
import com.pridalio.android.gamebase.observer.network.NetworkObservableActionHandler;

/**
 * ObservableActionHandler factory class&lt;br/&gt;
 * A factory for creating {@link com.pridalio.android.gamebase.observer.ObservableActionHandler} objects.
 */
public class ObservableActionHandlerFactory {
	/**
	 * Instantiates a new observable action handler factory.
	 */
	public ObservableActionHandlerFactory() {//NOSONAR

	}

	public static final String TAG = ObservableActionHandlerFactory.class.getSimpleName();

	/**
	 * create ObservableActionHandler instance&lt;br/&gt;
	 *
	 * @param data the observer data
	 * @return the observable action handler
	 */
	public ObservableActionHandler create(@NonNull final ObserverData data) {
		// This is captured in a final local so the anonymous fallback handler can use it in its
		// log line.
		final String observableActionType = data.type;

		// Generate handler by event.
		if (data.type.equalsIgnoreCase("network")) {
			return new NetworkObservableActionHandler(data);
		} else if (data.type.equalsIgnoreCase("heartbeat")) {
			return new HeartbeatObservableActionHandler(data);
		} else if (data.type.equalsIgnoreCase("launching")) {
			return new LaunchingObservableActionHandler(data);
		} else {
			// Unknown types still get a handler that reports back, so callers never wait on a
			// listener that is never called.
			return new ObservableActionHandler(data) {
				@Override
				public void onReceive(final OnObservableActionHandlerFinishedListener listener) {
					Logger.w(TAG,
							"The ObservableActionType(" + observableActionType + ") is not defined internally. Therefore, there is nothing to do.");

					if (listener != null) {
						listener.onFinished(makeObserverMessage());
					}
				}
			};
		}
	}
}
