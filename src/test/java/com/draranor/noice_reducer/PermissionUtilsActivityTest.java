/*
 * Drives PermissionUtilsActivity through Robolectric. Creating it requests the three permissions
 * in ALL with request code 1. A partial denial in the result callback shows the permission layout
 * and starts no other screen. Each click on the allow button requests again, and an empty result
 * starts nothing. Once the shadow application holds all three permissions, a click starts
 * NavigationActivity and finishes the gate.
 */
package com.draranor.noice_reducer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.draranor.noice_reducer.activities.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The permission gate of an older version: it opens the main screen once everything is granted. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsActivityTest {
    /**
     * assertArrayEquals compares element by element, so the activity must request exactly these
     * three permissions in this order.
     */
    private static final String[] ALL = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void aDenialShowsTheAllowLayoutAndAFullGrantOpensTheMainScreen() {
        PermissionUtilsActivity activity = Robolectric.buildActivity(PermissionUtilsActivity.class).setup().get();
        ShadowActivity gate = shadowOf(activity);
        // Robolectric keeps only the latest requestPermissions call, so reading it right after
        // setup checks the request made while the activity was created.
        ShadowActivity.PermissionsRequest asked = gate.getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(ALL, asked.requestedPermissions);

        // The results line up with ALL by index, so {g, d, g} denies only write-storage; one
        // missing permission is enough to keep the layout shown.
        int d = PackageManager.PERMISSION_DENIED, g = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(1, ALL, new int[]{g, d, g});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_layout).getVisibility());
        // opened drains the shadow's queue, so each later check sees only what was started after
        // the previous one.
        assertFalse(opened(gate).contains(NavigationActivity.class.getName()));

        // Allow: the first time the missing permissions are asked directly
        activity.findViewById(R.id.allow_permission_btn).performClick();
        asked = gate.getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(ALL, asked.requestedPermissions);
        // an interrupted request (no results) opens nothing
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(opened(gate).contains(NavigationActivity.class.getName()));

        // This changes what permission checks return without calling onRequestPermissionsResult,
        // so the following click has to decide from the current permission state alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        activity.findViewById(R.id.allow_permission_btn).performClick();
        assertTrue(opened(gate).contains(NavigationActivity.class.getName()));
        assertTrue(activity.isFinishing());
    }

    /** The screens started so far (the permission requests are started activities too). */
    private static List<String> opened(ShadowActivity gate) {
        List<String> names = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop ends on null with the
        // queue empty; entries without a component, such as implicit intents, are skipped.
        for (Intent i = gate.getNextStartedActivity(); i != null; i = gate.getNextStartedActivity()) {
            if (i.getComponent() != null) names.add(i.getComponent().getClassName());
        }
        return names;
    }
}
