/*
 * Stand-in for the SDK's native engine, which is not part of this project: a Robolectric shadow
 * of AndroidCameraInterface that keeps what the engine's camera was given and counts the frames,
 * for a run to read back.
 */
package com.evvivo.common.camera.internal;

import com.evvivo.common.jni.internal.NativeHandles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AndroidCameraInterface.class)
public class ShadowAndroidCameraInterface {

    @RealObject
    private AndroidCameraInterface realObject;

    public long renderer;
    public int textureId;
    public boolean coreRendering;
    public boolean landscape;
    public boolean mirrored;
    public boolean backReversed;
    public boolean frontReversed;
    public float fieldOfView;
    public int stops;
    public int frames;
    public int frameWidth;
    public int frameHeight;

    @Implementation
    protected void createNative() {
        NativeHandles.create(realObject);
    }

    @Implementation
    protected void destroyNative() {
        NativeHandles.destroy(realObject);
    }

    @Implementation
    protected void setRenderer(final long renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void setTargetTextureId(final int textureId) {
        this.textureId = textureId;
    }

    @Implementation
    protected void setCoreRendering(final boolean coreRendering) {
        this.coreRendering = coreRendering;
    }

    @Implementation
    protected void setCameraLandscape(final boolean landscape) {
        this.landscape = landscape;
    }

    @Implementation
    protected void setCameraMirrored(final boolean mirrored) {
        this.mirrored = mirrored;
    }

    @Implementation
    protected void setSensorPositioning(final boolean backReversed, final boolean frontReversed) {
        this.backReversed = backReversed;
        this.frontReversed = frontReversed;
    }

    @Implementation
    protected void updateCameraFieldOfView(final float fieldOfView) {
        this.fieldOfView = fieldOfView;
    }

    @Implementation
    protected void stopCamera() {
        stops++;
    }

    @Implementation
    protected void onPreviewFrame(final byte[] frame, final int width, final int height) {
        frames++;
        frameWidth = width;
        frameHeight = height;
    }
}
