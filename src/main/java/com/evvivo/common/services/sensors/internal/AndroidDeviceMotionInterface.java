/*
 * Native bridge for device motion: orientation and rotation matrices go straight to native
 * methods, the native object is created in the constructor, and screen-orientation changes are
 * ignored.
 */
package com.evvivo.common.services.sensors.internal;

import com.evvivo.common.jni.internal.NativeBinding;

final class AndroidDeviceMotionInterface implements NativeBinding, DeviceMotionListener {
    private long nativePtr;

    AndroidDeviceMotionInterface() {
        createNative();
    }

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    @Override
    public native void onDeviceOrientationChanged(float[] orientation);

    @Override
    public void onScreenOrientationChanged(int screenOrientation) {

    }

    @Override
    public native void onDeviceRotationChanged(float[] rotationMatrix);
}
