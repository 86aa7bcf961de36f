package com.evvivo.common.services.sensors.internal;

/**
 * Receives the device motion computed by the sensor worker.
 */
public interface DeviceMotionListener {

    /**
     * The array's length and units are set by the sensor worker.
     */
    void onDeviceOrientationChanged(final float[] orientation);

    /**
     * Also receives the sensor accuracy whenever it changes.
     */
    void onScreenOrientationChanged(final int screenOrientation);

    void onDeviceRotationChanged(final float[] rotationMatrix);
}
