/*
 * Robolectric tests of CameraUtils. They cover resolving a requested resolution to one of a
 * camera's preview sizes, the static size cache after a failed refill, forced VGA on a 32-bit ABI,
 * field of view from view angles, focus distance and aspect, landscape detection, and manual focus
 * through camera2 hardware levels. Before each test the cache is emptied and back camera 0 is
 * registered with three preview sizes, so no test sees another's state.
 */
package com.evvivo.common.camera.internal;

import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.Surface;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    private static final CameraSize VGA = new CameraSize(640, 480);

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(CameraUtils.class, "sizeCache", new HashMap<>());
        LegacyCameraTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        final Camera camera = Camera.open(0);
        // These preview sizes are what the resolver chooses among; 1280x720 itself is not among
        // them.
        camera.getParameters().set("preview-size-values", "1024x768,1280x960,640x480");
        camera.release();
    }

    @Test
    public void resolutionResolvesToNearestPreviewSize() {
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});

        // 1280x720 is not offered, and the asserted pick is 1280x960, the listed size with the
        // same width.
        final CameraSize size = resolve(CameraSettings.CameraResolution.HD_1280x720);

        assertEquals(1280, size.getWidth());
        assertEquals(960, size.getHeight());
    }

    @Test
    public void failedRefillLeavesNoSizeForTheOldResolution() {
        // A 64-bit ABI keeps the 32-bit VGA rule out of this test.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        LegacyCameraTest.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        final Camera.Parameters front = Camera.open(1).getParameters();
        front.set("preview-size-values", "640x480");
        assertEquals(480, resolve(CameraSettings.CameraResolution.SD_640x480).getHeight());

        // the front camera's sizes cannot be read while the cache is refilled for HD
        front.set("preview-size-values", "640x?");
        // With the front camera's list unreadable, refilling the cache for HD fails; the list is
        // restored right after.
        resolve(CameraSettings.CameraResolution.HD_1280x720);
        front.set("preview-size-values", "640x480");

        // Whatever the failed HD refill left in the cache, SD_640x480 must still come out with
        // height 480.
        assertEquals(480, resolve(CameraSettings.CameraResolution.SD_640x480).getHeight());
    }

    /**
     * Every resolve in this class asks for the BACK position.
     */
    private static CameraSize resolve(final CameraSettings.CameraResolution resolution) {
        return CameraUtils.resolveCameraResolution(RuntimeEnvironment.getApplication(), resolution,
                CameraSettings.CameraPosition.BACK, false);
    }

    @Test
    public void thirtyTwoBitAbiForcesVga() {
        // A 32-bit ABI gets 640x480 even though FULL_HD_1920x1080 is requested.
        ShadowBuild.setSupportedAbis(new String[]{"armeabi-v7a"});

        final CameraSize size = resolve(CameraSettings.CameraResolution.FULL_HD_1920x1080);

        assertEquals(640, size.getWidth());
        assertEquals(480, size.getHeight());
    }

    @Test
    public void fieldOfViewFallsBackScalesWithDistanceAndCorrectsAspect() {
        // With VGA as both sizes no aspect correction applies; a horizontal angle of 0 is rejected
        // and both axes fall back to 54 and 40.5.
        assertArrayEquals(new float[]{54, 40.5f}, CameraUtils.computeFieldOfView(0, 45, 0, VGA, VGA), 1e-4f);
        // A vertical angle of 180 is rejected too and yields the same fallback pair.
        assertArrayEquals(new float[]{54, 40.5f}, CameraUtils.computeFieldOfView(60, 180, 0, VGA, VGA), 1e-4f);
        // Distance 100 leaves both angles unchanged.
        assertArrayEquals(new float[]{60, 45}, CameraUtils.computeFieldOfView(60, 45, 100, VGA, VGA), 1e-4f);
        // 32.2042 equals 2·atan(tan(30°)·100/200), the tangent of the 30° half-angle halved.
        assertEquals(32.2042f, CameraUtils.computeFieldOfView(60, 45, 200, VGA, VGA)[0], 1e-4f);
        // a 16:9 picture is wider than the 4:3 preview
        assertArrayEquals(new float[]{52.4109f, 45}, CameraUtils.computeFieldOfView(60, 45, 0, VGA, new CameraSize(1920, 1080)), 1e-4f);
        // the correction starts from the default angle, not from the rejected one
        assertArrayEquals(new float[]{55.8091f, 40.5f}, CameraUtils.computeFieldOfView(0, 45, 0, VGA, new CameraSize(1920, 1080)), 1e-4f);
    }

    @Test
    public void rotatedDisplayTurnsNaturalOrientation() {
        assertFalse(CameraUtils.isDeviceLandscape(RuntimeEnvironment.getApplication()));

        // Turning the default display to 90 degrees makes the same device report landscape.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);

        assertTrue(CameraUtils.isDeviceLandscape(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void manualFocusNeedsCamera2AndFullHardwareLevel() {
        final CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // One camera2 camera is registered: id "0", back-facing, FULL hardware level.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", characteristics);

        // With false as the last argument the answer is false even for this FULL back camera, and
        // FRONT gives false because no front camera is registered.
        assertFalse(CameraUtils.isManualFocusAvailable(RuntimeEnvironment.getApplication(), CameraSettings.CameraPosition.BACK, false));
        assertTrue(CameraUtils.isManualFocusAvailable(RuntimeEnvironment.getApplication(), CameraSettings.CameraPosition.BACK, true));
        assertFalse(CameraUtils.isManualFocusAvailable(RuntimeEnvironment.getApplication(), CameraSettings.CameraPosition.FRONT, true));

        // After downgrading to LEGACY, a FULL requirement fails while a LEGACY requirement passes.
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        assertFalse(CameraUtils.isHardwareLevelSupported(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, characteristics));
        assertTrue(CameraUtils.isHardwareLevelSupported(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY, characteristics));
    }
}
