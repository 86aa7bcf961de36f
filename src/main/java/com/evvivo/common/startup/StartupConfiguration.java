/*
 * Mutable holder of the camera settings an app starts with. Defaults are the DEFAULT position,
 * SD_640x480 resolution, CONTINUOUS focus and a manual focus distance of 0. Every setter stores
 * its value as given, with no checks.
 */
package com.evvivo.common.startup;

import com.evvivo.common.camera.CameraSettings;

/**
 * The settings an app starts the SDK with.
 */
public class StartupConfiguration {

    private CameraSettings.CameraPosition cameraPosition = CameraSettings.CameraPosition.DEFAULT;
    private CameraSettings.CameraResolution cameraResolution = CameraSettings.CameraResolution.SD_640x480;
    private CameraSettings.CameraFocusMode cameraFocusMode = CameraSettings.CameraFocusMode.CONTINUOUS;
    private float cameraManualFocusDistance = 0;

    public CameraSettings.CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * A null position is stored as is; nothing here restores DEFAULT.
     */
    public void setCameraPosition(final CameraSettings.CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public CameraSettings.CameraResolution getCameraResolution() {
        return cameraResolution;
    }

    /**
     * A null resolution is likewise kept unchanged.
     */
    public void setCameraResolution(final CameraSettings.CameraResolution cameraResolution) {
        this.cameraResolution = cameraResolution;
    }

    public CameraSettings.CameraFocusMode getCameraFocusMode() {
        return cameraFocusMode;
    }

    public void setCameraFocusMode(final CameraSettings.CameraFocusMode cameraFocusMode) {
        this.cameraFocusMode = cameraFocusMode;
    }

    public float getCameraManualFocusDistance() {
        return cameraManualFocusDistance;
    }

    /**
     * No range check: negative or zero distances are stored unchanged.
     */
    public void setCameraManualFocusDistance(final float cameraManualFocusDistance) {
        this.cameraManualFocusDistance = cameraManualFocusDistance;
    }
}
