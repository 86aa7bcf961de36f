package com.evvivo.common.rendering;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Shows the output of the given renderer on an OpenGL ES 2 surface. Frames are drawn only when
 * they are requested, for example by a RenderTimer.
 */
public class RenderSurfaceView extends GLSurfaceView {

    public RenderSurfaceView(final Context context, final GLSurfaceView.Renderer renderer) {
        super(context);
        // This has to come before setRenderer; GLSurfaceView throws if the EGL version is set
        // afterwards.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        // This has to come after setRenderer, which starts the GL thread this call needs.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
}
