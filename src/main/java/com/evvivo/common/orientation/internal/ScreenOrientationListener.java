package com.evvivo.common.orientation.internal;

/**
 * Hears changes of the screen orientation.
 */
public interface ScreenOrientationListener {

    void onOrientationChanged(final int screenOrientation);
}
