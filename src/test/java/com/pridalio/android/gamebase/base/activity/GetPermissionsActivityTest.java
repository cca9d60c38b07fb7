/*
 * Tests permission requests made through Gamebase.Util: a request starts GetPermissionsActivity,
 * which asks the system, and the test hands that activity the answer and checks it finishes. One
 * shared callback records each outcome, a success as a string and an error as its code, in the
 * order they arrive, so a single list assertion covers several requests in a row. Also checks
 * checkPermissions for CAMERA before and after the application is granted it.
 */
package com.pridalio.android.gamebase.base.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PermissionsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gamebase.Util.requestPermissions asks through GetPermissionsActivity and answers once. */
@RunWith(RobolectricTestRunner.class)
public class GetPermissionsActivityTest {
    /**
     * Outcomes in arrival order; holds Objects so the success marker and integer error codes share
     * one list.
     */
    private final List<Object> answers = new ArrayList<>();
    private final PermissionsUtil.RequestPermissionCallback callback = new PermissionsUtil.RequestPermissionCallback() {
        @Override
        public void onSuccess() {
            answers.add("success");
        }

        @Override
        public void onError(GamebaseException error) {
            answers.add(error.getCode());
        }
    };

    /** Requests the permissions from the game's activity; a person answers the system dialog with the results. */
    private void request(Activity game, int... results) {
        // Two permissions, so one result can be granted and the other denied.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        Gamebase.Util.requestPermissions(game, Arrays.asList(permissions), callback);
        Intent intent = shadowOf(game).getNextStartedActivity();
        GetPermissionsActivity asking = Robolectric.buildActivity(GetPermissionsActivity.class, intent).setup().get();
        // The activity must ask the system for exactly the permissions passed in, in the same
        // order.
        assertArrayEquals(permissions, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        // Calls the result handler directly with the request code the activity used, as the system
        // dialog's answer would; results may be empty.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, permissions, results);
        // Whatever the answer, the activity must finish after handling one result.
        assertTrue(asking.isFinishing());
    }

    @Test
    public void grantedDeniedAndEmptyRequests() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // All granted yields success; one granted and one denied yields error 5.
        request(game, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        request(game, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        // An empty permission list is answered through the callback too, with error 3, and no
        // answer is fed back for it.
        Gamebase.Util.requestPermissions(game, Collections.<String>emptyList(), callback);
        assertEquals(Arrays.<Object>asList("success", 5, 3), answers);

        // CAMERA starts out not granted, so checkPermissions is false until the application's
        // shadow grants it.
        assertFalse(Gamebase.Util.checkPermissions(game, Arrays.asList(Manifest.permission.CAMERA)));
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(Gamebase.Util.checkPermissions(game, Arrays.asList(Manifest.permission.CAMERA)));
    }

    /** The system ends a cancelled or interrupted request with no results. */
    @Test
    public void cancelledRequestIsNotASuccess() {
        // No results are passed, so the varargs array is empty, and the callback must receive 5,
        // the same code as a denial.
        request(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(Arrays.<Object>asList(5), answers);
    }
}
