/*
 * Tracks a wanted and an opened camera position, and wraps reads and writes of
 * android.hardware.Camera parameters in helpers that take the camera as an argument. Each setter
 * fetches the current Parameters, changes one setting and writes them back, so the other settings
 * are kept. Zoom is translated between a ratio and the camera's zoom step through its percentage
 * ratio list, and focus modes between CameraFocusMode and Android's mode strings via
 * toCameraFocusMode.
 */
package com.evvivo.common.camera.internal;

import android.hardware.Camera;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.tools.compatibility.ApiCompatibility;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the wanted and the opened camera position, and reads and changes the settings of an open
 * camera. With no camera the setters do nothing and the getters answer off, 0 or nothing.
 */
final class CameraSettingsStore {

    private CameraSettings.CameraPosition position;
    /**
     * Null until a camera was opened.
     */
    private CameraSettings.CameraPosition openedPosition;

    CameraSettingsStore(final CameraSettings.CameraPosition position) {
        this.position = position;
    }

    CameraSettings.CameraPosition getPosition() {
        return position;
    }

    void setPosition(final CameraSettings.CameraPosition position) {
        this.position = position;
    }

    CameraSettings.CameraPosition getOpenedPosition() {
        return openedPosition;
    }

    void setOpenedPosition(final CameraSettings.CameraPosition openedPosition) {
        this.openedPosition = openedPosition;
    }

    void setTorchEnabled(final Camera camera, final boolean enabled) {
        if (camera == null) return;

        final Camera.Parameters parameters = camera.getParameters();
        // Turning the torch off sets FLASH_MODE_OFF, whatever flash mode was in effect before.
        parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    boolean isTorchEnabled(final Camera camera) {
        // The constant is the receiver of equals, so a camera reporting no flash mode gives false.
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    /**
     * Picks the zoom step whose ratio is nearest to the given one, 1 meaning no zoom.
     */
    void setZoom(final Camera camera, final float zoom) {
        if (camera == null) return;

        final Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) return;

        final List<Integer> ratios = parameters.getZoomRatios();
        // Ratios are percentages. Example: ratios 100,150,200,300 and zoom 1.8 give distances 0.8,
        // 0.3, 0.2, 1.2, so step 2. The strict < keeps the earlier step on a tie, so 1.75 picks
        // step 1 (150).
        int nearest = 0;
        for (int i = 1; i < ratios.size(); i++) {
            if (Math.abs(ratios.get(i) / 100f - zoom) < Math.abs(ratios.get(nearest) / 100f - zoom)) {
                nearest = i;
            }
        }
        parameters.setZoom(nearest);
        camera.setParameters(parameters);
    }

    float getZoom(final Camera camera) {
        // 0 means no camera, while 1 below means a camera without zoom support.
        if (camera == null) return 0;

        final Camera.Parameters parameters = camera.getParameters();
        // The current step indexes the ratio list: step 2 of 100,150,200,300 gives 200 / 100 =
        // 2.0.
        return parameters.isZoomSupported() ? parameters.getZoomRatios().get(parameters.getZoom()) / 100f : 1;
    }

    float getMaxZoom(final Camera camera) {
        if (camera == null) return 0;

        final Camera.Parameters parameters = camera.getParameters();
        // The maximum step indexes the same list, so max step 3 of 100,150,200,300 gives 3.0.
        return parameters.isZoomSupported() ? parameters.getZoomRatios().get(parameters.getMaxZoom()) / 100f : 1;
    }

    /**
     * CONTINUOUS takes the best auto-focus mode, ONCE focuses once in auto mode, and OFF focuses
     * at infinity.
     */
    void setFocusMode(final Camera camera, final CameraSettings.CameraFocusMode mode) {
        if (camera == null) return;

        final Camera.Parameters parameters = camera.getParameters();
        if (mode == CameraSettings.CameraFocusMode.CONTINUOUS) {
            ApiCompatibility.setAutoFocusMode(parameters);
        } else {
            parameters.setFocusMode(toCameraFocusMode(mode));
        }
        camera.setParameters(parameters);

        // Runs after setParameters so the single focus pass uses the AUTO mode just set; with a
        // null callback its outcome is not observed.
        if (mode == CameraSettings.CameraFocusMode.ONCE) {
            camera.autoFocus(null);
        }
    }

    CameraSettings.CameraFocusMode getFocusMode(final Camera camera) {
        if (camera != null) {
            // The constant side calls equals, so a null mode from the camera matches nothing and
            // ends in OFF, as does any mode outside the three mapped strings.
            final String cameraMode = camera.getParameters().getFocusMode();
            for (CameraSettings.CameraFocusMode mode : CameraSettings.CameraFocusMode.values()) {
                if (toCameraFocusMode(mode).equals(cameraMode)) {
                    return mode;
                }
            }
        }
        return CameraSettings.CameraFocusMode.OFF;
    }

    String[] getSupportedFocusModes(final Camera camera) {
        final List<String> result = new ArrayList<>();

        if (camera != null) {
            final List<String> cameraModes = camera.getParameters().getSupportedFocusModes();
            // Names come out in enum order CONTINUOUS, ONCE, OFF, not in the camera's order; a
            // null supported list yields an empty array.
            for (CameraSettings.CameraFocusMode mode : CameraSettings.CameraFocusMode.values()) {
                if (cameraModes != null && cameraModes.contains(toCameraFocusMode(mode))) {
                    result.add(mode.name());
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Lists BACK and FRONT when the device has a camera facing that way.
     */
    String[] getSupportedPositions() {
        final List<String> result = new ArrayList<>();
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // Any camera not facing front counts as BACK, and repeated names are skipped, so two
            // back cameras and one front give BACK and FRONT in the order first met; the one
            // CameraInfo is overwritten on each pass.
            final String name = (cameraInfo.facing == CameraUtils.FACING_FRONT ? CameraSettings.CameraPosition.FRONT : CameraSettings.CameraPosition.BACK).name();
            if (!result.contains(name)) {
                result.add(name);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    private static String toCameraFocusMode(final CameraSettings.CameraFocusMode mode) {
        switch (mode) {
            case CONTINUOUS:
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            case ONCE:
                return Camera.Parameters.FOCUS_MODE_AUTO;
            // OFF lands here and maps to infinity focus.
            default:
                return Camera.Parameters.FOCUS_MODE_INFINITY;
        }
    }
}
