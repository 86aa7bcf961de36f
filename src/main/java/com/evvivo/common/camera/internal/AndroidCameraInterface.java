package com.evvivo.common.camera.internal;

import com.evvivo.common.jni.internal.NativeBinding;

/**
 * The native peer of a camera. It is created on construction and has to be released with
 * destroyNative.
 */
final class AndroidCameraInterface implements NativeBinding {

    /**
     * Only native code can set this, as no Java code assigns it. It reads 0 until createNative has
     * done so.
     */
    private long nativePtr;

    AndroidCameraInterface(final long renderer) {
        // The native peer has to exist before the renderer is handed to it.
        createNative();
        setRenderer(renderer);
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    /**
     * This is called only from the constructor, after createNative.
     */
    private native void setRenderer(final long renderer);

    native void setTargetTextureId(final int textureId);

    native void setCoreRendering(final boolean coreRendering);

    native void setCameraLandscape(final boolean landscape);

    native void setCameraMirrored(final boolean mirrored);

    native void setSensorPositioning(final boolean backReversed, final boolean frontReversed);

    native void updateCameraFieldOfView(final float fieldOfView);

    native void stopCamera();

    /**
     * Hands one preview frame to the engine.
     */
    native void onPreviewFrame(final byte[] frame, final int width, final int height);
}
