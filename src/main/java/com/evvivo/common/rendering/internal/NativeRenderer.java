/*
 * Java handle for a native renderer: all rendering and lifecycle work is done by native methods,
 * while the Java side keeps only the nativePtr field and forwards screen-orientation changes to
 * onScreenOrientationUpdate.
 */
package com.evvivo.common.rendering.internal;

import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.orientation.internal.ScreenOrientationListener;

public class NativeRenderer implements NativeBinding, ScreenOrientationListener {

    private long nativePtr;

    public NativeRenderer(final long rendererInterface) {
        // The native side is created before the renderer interface pointer is handed to it.
        createNative();
        setRendererInterface(rendererInterface);
    }

    public void destroy() {
        destroyNative();
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    @Override
    public long getNativePtr() {
        // No Java code here writes nativePtr, so this returns whatever the field holds, which is 0
        // until it is set.
        return nativePtr;
    }

    public native void onUpdate();

    public native void onDrawFrame();

    public native void onSurfaceCreated();

    public native void onSurfaceChanged(final int width, final int height, final int rotation);

    public native void setRenderingAPI(final int renderingAPI);

    public native void onPause();

    public native void onResume();

    private native void setRendererInterface(final long rendererInterface);

    public native void onScreenOrientationUpdate(final int screenOrientation);

    @Override
    public void onOrientationChanged(final int screenOrientation) {
        onScreenOrientationUpdate(screenOrientation);
    }
}
