/*
 * Asks a RenderSurfaceView for a new frame at a fixed rate, from a java.util.Timer background
 * thread.
 */
package com.evvivo.common.rendering.internal;

import com.evvivo.common.rendering.RenderSurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class RenderTimer {

    private final int fps;
    private final RenderSurfaceView renderSurface;
    private Timer timer = null;

    public RenderTimer(final RenderSurfaceView renderSurface, final int fps) {
        this.renderSurface = renderSurface;
        this.fps = fps;
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                renderSurface.requestRender();
            }
        }, 0, 1000 / fps);
    }

    public void stop() {
        timer.cancel();
        timer = null;
    }
}
