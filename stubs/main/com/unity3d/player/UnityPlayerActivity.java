/*
 * Stand-in for the Unity engine's UnityPlayerActivity (the engine is not rebuilt): a plain activity
 * that makes itself UnityPlayer.currentActivity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts no engine or player view, unlike Unity.
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
