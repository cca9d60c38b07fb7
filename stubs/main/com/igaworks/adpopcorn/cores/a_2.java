/*
 * Stand-in for the ad SDK's asset image loader (obfuscated name a; outside code of an ad service, not
 * rebuilt): shows an image of the app's assets.
 */
package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.igaworks.adpopcorn.cores.common.ApLogger;

import java.io.IOException;
import java.io.InputStream;

public class a_2 {
	public static void a(Context context, String assetPath, ImageView view, boolean async) {
		try (InputStream in = context.getAssets().open(assetPath)) {
			view.setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			ApLogger.logMessage(context, "IGAW_ADPOPCORN", "no asset " + assetPath, 0);
		}
	}
}
