package com.evvivo.common.camera.internal;

/**
 * Hears a camera open, fail to open, and be released.
 */
public interface CameraStateListener {

    void onCameraOpen();

    /**
     * Called in place of onCameraOpen when the camera could not be opened.
     */
    void onCameraOpenAbort();

    void onCameraReleased();
}
