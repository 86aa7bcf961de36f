package com.evvivo.common.rendering.internal;

import android.opengl.GLSurfaceView;

/**
 * Receives the GL callbacks of a {@link GLRenderer} after its native renderer, plus the logic
 * update.
 */
public interface GLRenderExtension extends GLSurfaceView.Renderer {

    /**
     * The logic step, which RenderExtension can move out of onDrawFrame.
     */
    void onUpdate();
}
