/*
 * Stand-in for the SDK's native engine, which is not part of this project: a Robolectric shadow
 * of AndroidDeviceMotionInterface that keeps the last matrices the engine was given and counts
 * them, for a run to read back.
 */
package com.evvivo.common.services.sensors.internal;

import com.evvivo.common.jni.internal.NativeHandles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AndroidDeviceMotionInterface.class)
public class ShadowAndroidDeviceMotionInterface {

    @RealObject
    private AndroidDeviceMotionInterface realObject;

    public volatile float[] orientation;
    public volatile int orientationUpdates;
    public volatile float[] rotationMatrix;
    public volatile int rotationUpdates;

    @Implementation
    protected void createNative() {
        NativeHandles.create(realObject);
    }

    @Implementation
    protected void destroyNative() {
        NativeHandles.destroy(realObject);
    }

    @Implementation
    protected void onDeviceOrientationChanged(final float[] orientation) {
        this.orientation = orientation.clone();
        orientationUpdates++;
    }

    @Implementation
    protected void onDeviceRotationChanged(final float[] rotationMatrix) {
        this.rotationMatrix = rotationMatrix.clone();
        rotationUpdates++;
    }
}
