/*
 * Stand-in for the ad SDK maker's common framework (the analytics side of an ad service, not
 * rebuilt): it keeps the session's custom events and logs them when flushed.
 */
package com.igaworks.impl;

import android.content.Context;

import com.igaworks.adpopcorn.cores.common.ApLogger;
import com.igaworks.interfaces.ICommonAPCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class CommonFrameworkImpl {
	private ICommonAPCallbackListener listener;
	private final List<String> events = new ArrayList<>();

	public void setCommonAPCallbackListener(ICommonAPCallbackListener listener) {
		this.listener = listener;
	}

	public void startSession(Context context) {
		ApLogger.log(context, "IGAW_COMMON", "session started", 3);
	}

	public void endSession() {
		ApLogger.log(null, "IGAW_COMMON", "session ended", 3);
	}

	public void custom(String group, String event, String sdkVersion) {
		events.add(group + ":" + event);
	}

	public void flush() {
		ApLogger.log(null, "IGAW_COMMON", "flush " + events, 3);
		events.clear();
	}
}
