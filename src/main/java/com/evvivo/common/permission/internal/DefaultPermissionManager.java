package com.evvivo.common.permission.internal;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.evvivo.common.permission.PermissionManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The default implementation of the {@link PermissionManager}.
 */
public final class DefaultPermissionManager implements PermissionManager {

    /**
     * List of ongoing permission requests
     */
    private Map<Integer, PendingRequest> pendingRequests = new HashMap<>();

    @Override
    public void checkPermissions(final Activity activity, final String[] permissions, final int requestCode, PermissionManager.PermissionManagerCallback callback) {
        // The request is registered before any check, so a result that arrives later can find its
        // callback; a new request reusing the code replaces the old entry.
        pendingRequests.put(requestCode, new PendingRequest(activity, callback));

        final Set<String> remainingPermissions = new HashSet<String>();
        // check, if permissions needs to be requested
        for (String permission : permissions) {
            // Only permissions not yet granted to this process continue, and they decide whether a
            // request or a rationale is needed.
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                remainingPermissions.add(permission);
            }
        }
        // When everything is granted the callback runs right away and the entry stays in
        // pendingRequests, since only onRequestPermissionsResult removes entries.
        if (remainingPermissions.isEmpty()) {
            // all needed permissions are already granted
            callback.permissionsGranted(requestCode);
        } else {
            // check which of the remaining permissions need a rationale
            final Set<String> permissionsWithRationale = new HashSet<String>();
            final Set<String> permissionsWithoutRationale = new HashSet<String>();
            for (String permission : remainingPermissions) {
                // Before API 23 there is no rationale query, so every remaining permission counts
                // as needing none.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission)) {
                    permissionsWithRationale.add(permission);
                } else {
                    permissionsWithoutRationale.add(permission);
                }
            }
            // Rationale and request can both happen in one call when the permissions are split
            // between the two sets.
            if (!permissionsWithRationale.isEmpty()) {
                // The request stays pending through the result of the request below, so that the
                // rationale's own request still finds it.
                pendingRequests.get(requestCode).awaitingRationale = true;
                // show the user rationales to process
                callback.showPermissionRationale(requestCode, permissionsWithRationale.toArray(new String[permissionsWithRationale.size()]));
            }
            if (!permissionsWithoutRationale.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Granted permissions and those awaiting a rationale are not asked for here.
                    activity.requestPermissions(permissionsWithoutRationale.toArray(new String[permissionsWithoutRationale.size()]), requestCode);
                } else {
                    // no runtime permission requests before API 23: report the current state instead
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // Posting to the main looper delivers the result after checkPermissions
                    // returns, as on newer platforms, rather than from inside this call.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            final int[] results = new int[permissions.length];
                            final PackageManager packageManager = activity.getPackageManager();
                            final String packageName = activity.getPackageName();
                            final int length = permissions.length;
                            for (int i = 0; i < length; i++) {
                                results[i] = packageManager.checkPermission(permissions[i], packageName);
                            }
                            onRequestPermissionsResult(requestCode, permissions, results);
                        }
                    });
                }
            }
        }
    }

    /**
     * Treats positive rationales for {@link PermissionManager} pending permission request cycle
     *
     * @param requestCode
     * @param permissionsArray
     */
    @Override
    public void positiveRationaleResult(int requestCode, String[] permissionsArray) {
        if (permissionsArray.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This needs a pending entry for requestCode; a code that was never registered, or
                // one already completed, gives null here.
                final PendingRequest request = pendingRequests.get(requestCode);
                request.awaitingRationale = false;
                request.activity.requestPermissions(permissionsArray, requestCode);
            }
        }
    }

    /**
     * Should be called when grantResults is available after a permission request has been sent.
     *
     * @param requestCode  The request code passed in requestPermissions(android.app.Activity, String[], int)
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions which is either PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final Iterator<Map.Entry<Integer, PendingRequest>> iterator = pendingRequests.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<Integer, PendingRequest> entry = iterator.next();
            if (requestCode == entry.getKey()) {
                final Set<String> deniedPermissions = new HashSet<String>();
                // grantResults is expected to match permissions index for index; an empty
                // grantResults array means the request was interrupted, and counts as denied.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults.length == 0 || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                if (deniedPermissions.isEmpty() && grantResults.length > 0) {
                    entry.getValue().callback.permissionsGranted(requestCode);
                } else {
                    entry.getValue().callback.permissionsDenied(deniedPermissions.toArray(new String[deniedPermissions.size()]));
                }
                // Removing through the iterator drops the finished request without a
                // ConcurrentModificationException during the loop; one still awaiting its
                // rationale stays.
                if (!entry.getValue().awaitingRationale) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Not static, so every pending request also refers to its enclosing manager.
     */
    class PendingRequest {
        private Activity activity;
        private PermissionManager.PermissionManagerCallback callback;
        private boolean awaitingRationale;

        /**
         * Saves the state of the permission request cycle
         *
         * @param activity
         * @param callback
         */
        PendingRequest(Activity activity, PermissionManager.PermissionManagerCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }
    }


}
