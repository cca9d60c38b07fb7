package com.zentavik.google.sambl;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.Gamebase;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity: Unity's player activity that makes Gamebase active for the app
 * and hands it every activity result, as Gamebase asks of the game's activity.
 */
public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unity's player activity is created before Gamebase is made active.
        super.onCreate(savedInstanceState);
        // The application context is passed, so Gamebase holds nothing tied to this activity's
        // lifetime.
        Gamebase.activeApp(getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes on, whatever its request code, after Unity has seen it, so screens
        // Gamebase started report back.
        Gamebase.onActivityResult(requestCode, resultCode, data);
    }
}
