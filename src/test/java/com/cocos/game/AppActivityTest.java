/*
 * Robolectric tests of what starting AppActivity sets in motion. They cover the storage-permission
 * request made at start, the album picker opened through ImagePicker, and the API 28 path where
 * the album waits on permission. They also cover the advertising ID stored in DeviceInfo and
 * logged. Each test clears the stored ID before building a fresh activity, so the ID test sees
 * only the lookup its own start began.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start: AppActivity as the launcher sets it up. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Both storage permissions, in the order the tests expect them requested, since
     * assertArrayEquals also compares order.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private AppActivity activity;

    @Before
    public void start() {
        // Cleared before the activity is built because the field is static and would otherwise
        // keep an earlier test's ID.
        DeviceInfo.gAdId = null;
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void startAsksForStorageThenAlbumOpensThePicker() {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1002, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        // Robolectric also records the permission request as a started activity with this action,
        // so it is consumed here before the album's picker is looked for.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(1002, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Granting the start-up request opens nothing by itself.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // At the test's default API level, with permission already granted, the album opens
        // straight away through ACTION_OPEN_DOCUMENT.
        ImagePicker.openPhoto(128, 128, 75, false);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals(ImagePicker.PHOTORESOULT, picker.requestCode);
    }

    @Test
    public void albumOnApi28AsksForStorageFirst() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so the old value is restored in finally; otherwise later
        // tests would run as API 28.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            ImagePicker.openPhoto(128, 128, 75, false);
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            assertEquals(1001, asked.requestCode);
            assertArrayEquals(STORAGE, asked.requestedPermissions);
            // Drops the recorded permission-request intent so that the next started activity seen
            // is the album.
            shadowOf(activity).clearNextStartedActivities();

            activity.onRequestPermissionsResult(1001, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());

            // A denial shows a toast and starts nothing.
            activity.onRequestPermissionsResult(1001, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            assertEquals("No permission to access the photo gallery", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void startStoresTheAdvertisingId() throws Exception {
        // The ID arrives asynchronously, so this polls up to 100 times at 50 ms each, about five
        // seconds, before the assertion fails.
        for (int i = 0; i < 100 && DeviceInfo.gAdId == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(DeviceInfo.gAdId);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GoogleAdIdHelper");
        // The first two log entries under this tag are the ID and then the limit-ad-tracking flag.
        assertEquals("Advertising ID: " + DeviceInfo.gAdId, logs.get(0).msg);
        assertEquals("Limit Ad Tracking: false", logs.get(1).msg);
    }
}
