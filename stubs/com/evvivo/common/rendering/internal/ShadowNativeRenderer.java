/*
 * Stand-in for the SDK's native engine, which is not part of this project: a Robolectric shadow
 * of NativeRenderer that keeps what the engine's renderer was given, for a run to read back.
 */
package com.evvivo.common.rendering.internal;

import com.evvivo.common.jni.internal.NativeHandles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeRenderer.class)
public class ShadowNativeRenderer {

    @RealObject
    private NativeRenderer realObject;

    public long rendererInterface;
    public int updates;
    public int framesDrawn;
    public int surfacesCreated;
    public int width;
    public int height;
    public int rotation;
    public int renderingAPI;
    public int pauses;
    public int resumes;
    public int screenOrientation;

    @Implementation
    protected void createNative() {
        NativeHandles.create(realObject);
    }

    @Implementation
    protected void destroyNative() {
        NativeHandles.destroy(realObject);
    }

    @Implementation
    protected void onUpdate() {
        updates++;
    }

    @Implementation
    protected void onDrawFrame() {
        framesDrawn++;
    }

    @Implementation
    protected void onSurfaceCreated() {
        surfacesCreated++;
    }

    @Implementation
    protected void onSurfaceChanged(final int width, final int height, final int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    @Implementation
    protected void setRenderingAPI(final int renderingAPI) {
        this.renderingAPI = renderingAPI;
    }

    @Implementation
    protected void onPause() {
        pauses++;
    }

    @Implementation
    protected void onResume() {
        resumes++;
    }

    @Implementation
    protected void setRendererInterface(final long rendererInterface) {
        this.rendererInterface = rendererInterface;
    }

    @Implementation
    protected void onScreenOrientationUpdate(final int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }
}
