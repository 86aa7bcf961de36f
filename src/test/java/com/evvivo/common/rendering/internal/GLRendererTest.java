/*
 * Checks that GLRenderer forwards GLSurfaceView callbacks: each one reaches the shadowed
 * NativeRenderer first and then every added GLRenderExtension, in the order they were added.
 * Recorder logs the native counter it sees at each call, so a count of 1 shows the native call
 * came before the extension. With separated updates, drawing no longer runs the logic update,
 * which moves to onUpdate. A last test checks that RenderTimer keeps asking the view for frames
 * until it is stopped.
 */
package com.evvivo.common.rendering.internal;

import android.app.Activity;

import com.evvivo.common.rendering.RenderSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GLRendererTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The native shadow is expected to record 42 as its renderer interface.
     */
    private final NativeRenderer nativeRenderer = new NativeRenderer(42);
    private final ShadowNativeRenderer engine = Shadow.extract(nativeRenderer);
    private final List<String> calls = new ArrayList<>();

    @Test
    public void callbacksReachNativeRendererThenExtensionsInOrder() {
        final GLRenderer renderer = new GLRenderer(nativeRenderer, null, activity, false);
        renderer.addExtension(new Recorder("a"));
        renderer.addExtension(new Recorder("b"));

        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 640, 360);
        // Without separated updates, a draw runs the update step first, so extensions log update
        // before draw.
        renderer.onDrawFrame(null);

        assertEquals(42, engine.rendererInterface);
        assertEquals(640, engine.width);
        assertEquals(360, engine.height);
        assertEquals(List.of("a created 1", "b created 1", "a changed 640", "b changed 640",
                "a update 1", "b update 1", "a draw 1", "b draw 1"), calls);
    }

    @Test
    public void separatedLogicUpdatesLeaveUpdateOutOfDrawing() {
        final GLRenderer renderer = new GLRenderer(nativeRenderer, null, activity, false);
        renderer.addExtension(new Recorder("a"));
        renderer.useSeparatedRenderAndLogicUpdates();

        // Only the draw reaches the extension, and the native update count stays 0 until onUpdate
        // is called.
        renderer.onDrawFrame(null);
        assertEquals(List.of("a draw 1"), calls);
        assertEquals(0, engine.updates);

        renderer.onUpdate();
        assertEquals(1, engine.updates);
    }

    @Test
    public void pauseResumeAndDestroyReachNativeRenderer() {
        // Unlike the other tests, the last argument is true here; pause and resume still each
        // reach the native renderer once.
        final GLRenderer renderer = new GLRenderer(nativeRenderer, null, activity, true);

        renderer.onResume();
        renderer.onPause();
        renderer.destroy();

        assertEquals(1, engine.resumes);
        assertEquals(1, engine.pauses);
        // destroy releases the native handle, leaving the pointer at 0.
        assertEquals(0, nativeRenderer.getNativePtr());
    }

    @Test
    public void renderTimerAsksForFramesAndANewStartReplacesIt() throws InterruptedException {
        final AtomicInteger requests = new AtomicInteger();
        // requestRender is overridden to count calls instead of rendering.
        final RenderSurfaceView view = new RenderSurfaceView(activity, new GLRenderer(nativeRenderer, null, activity, false)) {
            @Override
            public void requestRender() {
                requests.incrementAndGet();
            }
        };
        final RenderTimer timer = new RenderTimer(view, 100);

        timer.start();
        // The second start must replace the first schedule; if both kept running, requests would
        // continue after stop and the final count would change.
        timer.start();
        Thread.sleep(100);
        timer.stop();
        final int asked = requests.get();
        Thread.sleep(100);

        // Expects more than two requests within 100 ms and none after stop.
        assertTrue(asked > 2);
        assertEquals(asked, requests.get());
    }

    /**
     * Logs each extension callback together with the native shadow's counter at that moment.
     */
    private class Recorder implements GLRenderExtension {
        private final String name;

        Recorder(final String name) {
            this.name = name;
        }

        @Override
        public void onUpdate() {
            calls.add(name + " update " + engine.updates);
        }

        @Override
        public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
            calls.add(name + " created " + engine.surfacesCreated);
        }

        @Override
        public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
            calls.add(name + " changed " + engine.width);
        }

        @Override
        public void onDrawFrame(final GL10 gl) {
            calls.add(name + " draw " + engine.framesDrawn);
        }
    }
}
