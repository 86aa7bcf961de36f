package com.evvivo.common.permission;

import android.app.Activity;

/**
 * Checks and requests runtime permissions and reports the outcome to a callback.
 */
public interface PermissionManager {

    /**
     * Reports at once when every permission is granted; otherwise asks for a rationale, requests
     * the permissions, or both.
     */
    void checkPermissions(final Activity activity, final String[] permissions, final int requestCode, final PermissionManagerCallback callback);

    /**
     * Requests the given permissions once the user has accepted their rationale.
     */
    void positiveRationaleResult(final int requestCode, final String[] permissionsArray);

    /**
     * Passes on the result of a permission request.
     */
    void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults);

    interface PermissionManagerCallback {

        /**
         * requestCode is the value given to checkPermissions; the example passes 1.
         */
        void permissionsGranted(final int requestCode);

        void permissionsDenied(final String[] deniedPermissions);

        /**
         * Once the user accepts, call positiveRationaleResult with the same request code and
         * permissions to make the actual request.
         */
        void showPermissionRationale(final int requestCode, final String[] permissions);
    }
}
