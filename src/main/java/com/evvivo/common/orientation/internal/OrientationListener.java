package com.evvivo.common.orientation.internal;

/**
 * Hears changes of the device orientation.
 */
public interface OrientationListener {

    void onOrientationChanged(final int newOrientation);
}
