/*
 * Stand-in for the ad SDK's dialog helpers (outside code of an ad service, not rebuilt): the theme of
 * its dialogs (full screen when the activity is) and the loading dialog.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.ProgressBar;

public class ApDialogUtil {
	public static int getThemeId(Context context) {
		boolean fullScreen = context instanceof Activity && (((Activity) context).getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		return fullScreen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
				: android.R.style.Theme_Translucent_NoTitleBar;
	}

	public static class LoadingDialog extends Dialog {
		public LoadingDialog(Context context, int themeId) {
			super(context, themeId);
			setContentView(new ProgressBar(context));
		}
	}
}
