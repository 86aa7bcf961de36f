/*
 * Exercises LegacyCamera under Robolectric against a shadowed back camera. Each test builds a
 * LegacyCamera, binds it to a native renderer handle with createNativeCamera, starts it, and
 * checks what reaches three places: the camera engine shadow, the Camera parameters and the state
 * listener. The engine is read through the shadow on the private cameraInterface field, and the
 * open device through the private camera field, so those field names must stay in step with
 * LegacyCamera. Listener events are kept as strings so their order can be compared as one list,
 * and most tests end with destroyCamera to release the device.
 */
package com.evvivo.common.camera.internal;

import android.app.Activity;
import android.hardware.Camera;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.startup.StartupConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LegacyCameraTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StartupConfiguration configuration = new StartupConfiguration();
    private final List<String> heard = new ArrayList<>();
    /**
     * Records callbacks in arrival order; tests compare the whole list, so an extra or missing
     * event fails them.
     */
    private final CameraStateListener listener = new CameraStateListener() {
        @Override
        public void onCameraOpen() {
            heard.add("open");
        }

        @Override
        public void onCameraOpenAbort() {
            heard.add("abort");
        }

        @Override
        public void onCameraReleased() {
            heard.add("released");
        }
    };

    @Before
    public void setUp() {
        // Every test has a back camera with id 0 mounted at 90 degrees; a test that needs a front
        // camera adds it itself.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
    }

    @Test
    public void cameraStartsHandsFramesToEngineAndStops() {
        // The last argument is the texture id, which the engine shadow is expected to receive
        // unchanged, as the 5 asserted below shows.
        final LegacyCamera camera = new LegacyCamera(activity, configuration, listener, 5);
        // Called before startCamera; the engine is expected to record the 99 passed here as its
        // renderer value.
        final long nativeCamera = camera.createNativeCamera(99);
        final ShadowAndroidCameraInterface engine = engine(camera);

        assertTrue(camera.startCamera());
        final Camera device = ReflectionHelpers.getField(camera, "camera");
        // Each buffer has the 640 x 480 x 3/2 byte size of a 640x480 YUV 4:2:0 frame, and the two
        // calls should be counted as two frames.
        shadowOf(device).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        shadowOf(device).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);

        assertNotEquals(0, nativeCamera);
        assertEquals(99, engine.renderer);
        assertEquals(5, engine.textureId);
        // 60 is the horizontal-view-angle written by addCamera, passed on unchanged at zoom step
        // 0.
        assertEquals(60, engine.fieldOfView, 1e-4);
        assertTrue(engine.coreRendering);
        assertFalse(engine.mirrored);
        assertEquals(2, engine.frames);
        assertEquals(640, engine.frameWidth);
        assertEquals(480, engine.frameHeight);
        // Both expected modes appear in the value lists that addCamera advertises, so starting is
        // expected to choose them.
        assertEquals(Camera.Parameters.ANTIBANDING_AUTO, device.getParameters().getAntibanding());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, device.getParameters().getFocusMode());

        camera.stopCamera();
        camera.destroyCamera();

        // After destroy, the device is released, the listener has heard exactly one release, the
        // engine has one stop, and the native pointer reads 0.
        assertTrue(shadowOf(device).isReleased());
        assertEquals(List.of("open", "released"), heard);
        assertEquals(1, engine.stops);
        assertEquals(0, ReflectionHelpers.<AndroidCameraInterface>getField(camera, "cameraInterface").getNativePtr());
    }

    @Test
    public void contextThatIsNotAnActivityRefusesToStart() {
        // An application context is not an Activity, so startCamera is expected to return false
        // without opening a device or calling the listener.
        final LegacyCamera camera = new LegacyCamera(RuntimeEnvironment.getApplication(), configuration, listener, 5);
        camera.createNativeCamera(99);

        assertFalse(camera.startCamera());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void cameraStartsAgainAfterAnError() {
        final LegacyCamera camera = new LegacyCamera(activity, configuration, listener, 5);
        camera.createNativeCamera(99);
        final ShadowAndroidCameraInterface engine = engine(camera);
        camera.startCamera();
        // Kept because startCamera after the error is expected to put a new Camera into the same
        // field.
        final Camera failed = ReflectionHelpers.getField(camera, "camera");

        // Simulates the camera service dying; the camera must release the device and reset isOpen
        // so that a later start succeeds.
        camera.onError(Camera.CAMERA_ERROR_SERVER_DIED, failed);

        assertTrue(shadowOf(failed).isReleased());
        assertEquals(List.of("open", "released"), heard);
        assertEquals(1, engine.stops);
        assertFalse(ReflectionHelpers.<Boolean>getField(camera, "isOpen"));
        assertTrue(camera.startCamera());
        // The device held after the restart is a new one and has not been released.
        assertFalse(shadowOf(ReflectionHelpers.<Camera>getField(camera, "camera")).isReleased());
        camera.destroyCamera();
    }

    @Test
    public void positionChangeRestartsOpenCamera() {
        // A second, front-facing camera with id 1 gives setCameraPosition something to switch to.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 90);
        final LegacyCamera camera = new LegacyCamera(activity, configuration, listener, 5);
        camera.createNativeCamera(99);
        final ShadowAndroidCameraInterface engine = engine(camera);
        camera.startCamera();

        // With the camera open, this is expected to release the back camera and open the front
        // one, which shows up as a second open event.
        camera.setCameraPosition(CameraSettings.CameraPosition.FRONT);

        assertEquals(CameraSettings.CameraPosition.FRONT, camera.getCameraPosition());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(engine.mirrored);
        assertTrue(engine.frontReversed);
        assertFalse(engine.backReversed);
        assertEquals(List.of("open", "released", "open"), heard);
        // Positions are listed for both added cameras, back first.
        assertArrayEquals(new String[]{"BACK", "FRONT"}, camera.getSupportedPositions());
        camera.destroyCamera();
    }

    @Test
    public void torchZoomAndFocusActOnCameraParameters() {
        final LegacyCamera camera = new LegacyCamera(activity, configuration, listener, 5);
        camera.createNativeCamera(99);
        final ShadowAndroidCameraInterface engine = engine(camera);
        // Before start there is no camera to act on, so the reads below are expected to give torch
        // off, zoom 0 and no focus modes.
        camera.setTorchEnabled(true);
        camera.setZoom(2);
        assertFalse(camera.isTorchEnabled());
        assertEquals(0, camera.getZoom(), 0);
        assertEquals(0, camera.getSupportedFocusModes().length);
        camera.startCamera();
        final Camera device = ReflectionHelpers.getField(camera, "camera");

        camera.setTorchEnabled(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getParameters().getFlashMode());
        assertTrue(camera.isTorchEnabled());

        // 1.8 lands on zoom step 2, whose entry in zoom-ratios is 200, a 2x ratio; the maximum of
        // 3 matches max-zoom.
        camera.setZoom(1.8f);
        assertEquals(2, device.getParameters().getZoom());
        assertEquals(2, camera.getZoom(), 0);
        assertEquals(3, camera.getMaxZoom(), 0);
        // the field of view narrows with the zoom: 2 * atan(tan(30 degrees) / 2)
        assertEquals(32.2042, engine.fieldOfView, 1e-3);

        // ONCE maps to the auto focus mode plus a single autoFocus request on the device.
        camera.setFocusMode(CameraSettings.CameraFocusMode.ONCE);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, device.getParameters().getFocusMode());
        assertTrue(shadowOf(device).hasRequestedAutoFocus());
        assertEquals(CameraSettings.CameraFocusMode.ONCE, camera.getFocusMode());

        camera.setFocusMode(CameraSettings.CameraFocusMode.OFF);
        assertEquals(Camera.Parameters.FOCUS_MODE_INFINITY, device.getParameters().getFocusMode());
        assertEquals(CameraSettings.CameraFocusMode.OFF, camera.getFocusMode());
        // The three supported modes come from continuous-video, auto and infinity in the
        // focus-mode-values that addCamera sets.
        assertArrayEquals(new String[]{"CONTINUOUS", "ONCE", "OFF"}, camera.getSupportedFocusModes());
        camera.destroyCamera();
    }

    private static ShadowAndroidCameraInterface engine(final LegacyCamera camera) {
        // The shadow attached to the private cameraInterface field counts the calls LegacyCamera
        // makes into the engine.
        return Shadow.extract(ReflectionHelpers.getField(camera, "cameraInterface"));
    }

    /**
     * Gives the camera shadow a camera with view angles, zoom steps, focus and antibanding modes.
     */
    static void addCamera(final int id, final int facing, final int orientation) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // The camera is opened only to write parameters through the shadow and is then released;
        // the view angle, zoom steps and modes that the tests assert match the values set here.
        final Camera camera = Camera.open(id);
        final Camera.Parameters parameters = camera.getParameters();
        parameters.set("horizontal-view-angle", "60");
        parameters.set("vertical-view-angle", "45");
        parameters.set("zoom-supported", "true");
        parameters.set("zoom-ratios", "100,150,200,300");
        parameters.set("max-zoom", "3");
        parameters.set("zoom", "0");
        parameters.set("focus-mode-values", "continuous-video,auto,infinity");
        parameters.set("antibanding-values", "auto,off");
        camera.setParameters(parameters);
        camera.release();
    }
}
