/*
 * Drives DefaultPermissionManager against a Robolectric activity and records each callback as a
 * string. If every permission is already granted, checkPermissions reports that at once. Otherwise
 * it splits the permissions: those needing a rationale go to the callback, and the rest are
 * requested from the activity. onRequestPermissionsResult and positiveRationaleResult then
 * continue the request matched by its request code. After the final result the request is gone, so
 * later results for that code reach nobody.
 */
package com.evvivo.common.permission.internal;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.evvivo.common.permission.PermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DefaultPermissionManagerTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final DefaultPermissionManager manager = new DefaultPermissionManager();
    private final List<String> heard = new ArrayList<>();
    private final PermissionManager.PermissionManagerCallback callback = new PermissionManager.PermissionManagerCallback() {
        @Override
        public void permissionsGranted(final int requestCode) {
            heard.add("granted " + requestCode);
        }

        @Override
        public void permissionsDenied(final String[] deniedPermissions) {
            heard.add("denied " + Arrays.toString(deniedPermissions));
        }

        @Override
        public void showPermissionRationale(final int requestCode, final String[] permissions) {
            heard.add("rationale " + requestCode + " " + Arrays.toString(permissions));
        }
    };

    @Test
    public void grantedPermissionsAreReportedAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, AUDIO);

        manager.checkPermissions(activity, new String[]{CAMERA, AUDIO}, 3, callback);

        assertEquals(List.of("granted 3"), heard);
        // Nothing was requested from the activity because every permission was already granted.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void rationaleAndRequestAreSplitAndResultsReported() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);

        manager.checkPermissions(activity, new String[]{CAMERA, AUDIO}, 4, callback);

        // Only AUDIO needs a rationale, so it goes to the callback while CAMERA alone is
        // requested.
        assertEquals(List.of("rationale 4 [" + AUDIO + "]"), heard);
        assertArrayEquals(new String[]{CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        manager.onRequestPermissionsResult(4, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The granted report for CAMERA does not end the request, because AUDIO is still waiting
        // on its rationale.
        assertEquals("granted 4", heard.get(1));

        // the user accepts the rationale after the first result
        manager.positiveRationaleResult(4, new String[]{AUDIO});
        // Accepting the rationale requests the remaining permission under the same code.
        assertArrayEquals(new String[]{AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        manager.onRequestPermissionsResult(4, new String[]{AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied [" + AUDIO + "]", heard.get(2));

        // the request is done, so a second result reaches nobody
        manager.onRequestPermissionsResult(4, new String[]{CAMERA}, new int[0]);
        assertEquals(3, heard.size());
    }

    @Test
    public void interruptedRequestWithLargeCodeIsReportedDenied() {
        manager.checkPermissions(activity, new String[]{CAMERA}, 500, callback);
        // a code beyond the small Integer cache keeps its request through garbage collection
        System.gc();

        // an interrupted request hands back empty arrays
        manager.onRequestPermissionsResult(500, new String[0], new int[0]);

        // Empty result arrays count as a denial, reported with an empty list of denied
        // permissions.
        assertEquals(List.of("denied []"), heard);
    }
}
