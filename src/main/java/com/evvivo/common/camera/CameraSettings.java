package com.evvivo.common.camera;

/**
 * The settings a camera can be started with.
 */
public class CameraSettings {

    public enum CameraPosition {
        DEFAULT, BACK, FRONT
    }

    /**
     * Sizes are width x height in pixels; AUTO names none.
     */
    public enum CameraResolution {
        SD_640x480, HD_1280x720, FULL_HD_1920x1080, AUTO
    }

    public enum CameraFocusMode {
        CONTINUOUS, ONCE, OFF
    }
}
