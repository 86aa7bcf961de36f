/*
 * Tests the ApiCompatibility helpers under Robolectric: the camera display orientation worked out
 * from sensor orientation and display rotation, the choice of focus mode from the supported list,
 * reflective calls that take boxed primitive arguments, and calls skipped below an API level. The
 * camera and display are set up through Robolectric shadows. One test changes
 * Build.VERSION.SDK_INT and puts it back in a finally block, so later tests see the raised level
 * again.
 */
package com.evvivo.tools.compatibility;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiCompatibilityTest {

    @Test
    public void cameraDisplayOrientationWrapsAround() {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The display is at 270 degrees and the back sensor at 90, so the expected 180 is (90 -
        // 270 + 360) % 360.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        final Camera camera = Camera.open(0);

        ApiCompatibility.setCameraDisplayOrientation(activity, 0, camera);

        assertEquals(180, shadowOf(camera).getDisplayOrientation());

        // the front camera is mirrored, so the rotation counts the other way: 360 - (90 + 270) % 360
        final Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 90;
        ShadowCamera.addCameraInfo(1, front);
        // The same Camera object is reused and only the id changes, so the new expectation depends
        // on the CameraInfo registered for id 1.
        ApiCompatibility.setCameraDisplayOrientation(activity, 1, camera);
        assertEquals(0, shadowOf(camera).getDisplayOrientation());
        // The default Robolectric device is expected not to report Glass.
        assertFalse(ApiCompatibility.isGlassAvailable());
    }

    @Test
    public void autoFocusPrefersContinuousVideoThenAuto() {
        final Camera.Parameters parameters = Camera.open().getParameters();
        // Camera.Parameters reads its supported focus modes from this comma-separated key, so
        // setting it fakes the device's list.
        parameters.set("focus-mode-values", "auto,continuous-video");
        ApiCompatibility.setAutoFocusMode(parameters);
        // Continuous video wins although auto is listed first, so the choice follows a preference
        // order, not the list order.
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, parameters.getFocusMode());

        parameters.set("focus-mode-values", "macro,auto");
        // Macro is set first so the assertion shows the helper replaces a supported mode with auto
        // when continuous video is absent.
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        ApiCompatibility.setAutoFocusMode(parameters);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
    }

    @Test
    public void reflectiveCallsTakePrimitiveParameters() {
        final StringBuilder text = new StringBuilder("abc");

        // The 2 is boxed to Integer, so the helper has to match it against setLength's int
        // parameter.
        ApiCompatibility.invokeVoidMethod(text, "setLength", 2);
        // charAt returns a char, which comes back boxed as a Character.
        final Character second = ApiCompatibility.invokeMethod(text, "charAt", 1);

        assertEquals("ab", text.toString());
        assertEquals(Character.valueOf('b'), second);
        // An unknown method name gives null instead of throwing.
        assertNull(ApiCompatibility.invokeMethod(text, "noSuchMethod"));
    }

    @Test
    public void listedMethodsWaitForTheirApiLevel() {
        final WebSettings settings = new WebSettings();
        // 16 is expected to be below the level listed for this method, so the call is skipped and
        // the flag stays false.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            ApiCompatibility.invokeVoidMethod(settings, "setMediaPlaybackRequiresUserGesture", true);
            assertFalse(settings.requiresGesture);
        } finally {
            // The level is reset in finally so a failed assertion cannot leave the lowered SDK_INT
            // for other tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }

        // At level 35 the same call is expected to reach the setter.
        ApiCompatibility.invokeVoidMethod(settings, "setMediaPlaybackRequiresUserGesture", true);
        assertTrue(settings.requiresGesture);
    }

    /**
     * Named like the class in the API-level table.
     */
    public static class WebSettings {
        /**
         * Read by the test to tell whether the reflective call reached the setter.
         */
        boolean requiresGesture;

        public void setMediaPlaybackRequiresUserGesture(final boolean require) {
            requiresGesture = require;
        }
    }
}
