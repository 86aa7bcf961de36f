/*
 * Drives a native renderer and an ordered list of extensions from GLSurfaceView's GL-thread
 * callbacks. Every surface, frame and update callback reaches the NativeRenderer first and then
 * each extension in the order added. A frame clears color and depth, runs a logic update unless
 * useSeparatedRenderAndLogicUpdates has handed updates off, and then draws. Pause and destroy run
 * their native call on a new thread and join it, so both normally block the caller until that call
 * ends.
 */
package com.evvivo.common.rendering.internal;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Process;

import com.evvivo.common.rendering.RenderExtension;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer, RenderExtension {

    private final NativeRenderer nativeRenderer;
    private final Context context;
    /**
     * Every callback walks this list with for-each, so an extension must not add or remove
     * extensions from inside a callback, or ConcurrentModificationException is thrown.
     */
    private List<GLRenderExtension> extensions;
    private boolean separateRenderAndLogic;

    public GLRenderer(final NativeRenderer nativeRenderer, final RenderExtension renderExtension, final Context context, boolean separateRenderAndLogic) {
        this.context = context;
        this.separateRenderAndLogic = separateRenderAndLogic;
        this.extensions = new ArrayList<>();
        this.nativeRenderer = nativeRenderer;
        addExtension(renderExtension);
    }

    public void addExtension(final GLRenderExtension extension) {
        // Null is dropped, but duplicates are not checked, so an extension added twice gets each
        // callback twice.
        if (extension != null)
            extensions.add(extension);
    }

    public void removeExtension(final GLRenderExtension extension) {
        extensions.remove(extension);
    }

    @Override
    public void onUpdate() {
        nativeRenderer.onUpdate();
        for (GLRenderExtension e : extensions) {
            e.onUpdate();
        }
    }

    @Override
    public void onDrawFrame(final GL10 gl) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClearDepthf(1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Logic updates run here unless they are driven separately
        if (!separateRenderAndLogic) {
            // When false, each drawn frame also runs one logic step, after the clear and before
            // any drawing.
            onUpdate();
        }

        nativeRenderer.onDrawFrame();
        for (GLRenderExtension e : extensions) {
            e.onDrawFrame(gl);
        }
    }

    @Override
    public void onSurfaceCreated(final GL10 unused, final EGLConfig config) {
        Process.setThreadPriority(1);
        nativeRenderer.onSurfaceCreated();

        for (GLRenderExtension e : extensions) {
            e.onSurfaceCreated(unused, config);
        }
    }

    @Override
    public void onSurfaceChanged(final GL10 unused, final int width, final int height) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The context must be an Activity, or this cast throws ClassCastException; the display
        // rotation goes to native code along with the new size.
        nativeRenderer.onSurfaceChanged(width, height, ((Activity) context).getWindowManager().getDefaultDisplay().getRotation());
        for (GLRenderExtension e : extensions) {
            e.onSurfaceChanged(unused, width, height);
        }
    }

    public NativeRenderer getNativeRenderer() {
        return nativeRenderer;
    }

    @Override
    public void onResume() {
        nativeRenderer.onResume();
    }

    @Override
    public void useSeparatedRenderAndLogicUpdates(){
        separateRenderAndLogic = true;
    }

    @Override
    public void onPause() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (nativeRenderer != null) {
                    nativeRenderer.onPause();
                }
            }
        });

        thread.start();

        try {
            // If the thread has already finished, join is skipped; an interrupt while waiting is
            // only printed, so onPause may return before the native pause completes.
            if (thread.isAlive()) {
                thread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public void destroy() {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (nativeRenderer != null) {
                    nativeRenderer.destroy();
                }
            }
        });
        try {
            thread.start();

            if (thread.isAlive()) {
                thread.join();
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Could not join pause/destroy thread in Vistaro Engine _renderService view, please check life-cycle calls");
        }
    }
}
