/*
 * Simulates a device under Robolectric with the CAMERA permission granted, a gyroscope feature, a
 * rotation vector sensor and one back camera with preset view angles and zoom ratios. It then
 * requests the CAMERA permission and, once the grant is reported, drives three SDK parts in turn:
 * rendering callbacks, the device motion service and the legacy camera. All three work against one
 * NativeRenderer, whose native pointer the motion service and the camera are given, so it is
 * created first and destroyed last. Each part's results are read from the Robolectric shadow of
 * its native peer and printed.
 */
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.evvivo.common.camera.internal.CameraStateListener;
import com.evvivo.common.camera.internal.LegacyCamera;
import com.evvivo.common.camera.internal.ShadowAndroidCameraInterface;
import com.evvivo.common.permission.PermissionManager;
import com.evvivo.common.permission.internal.DefaultPermissionManager;
import com.evvivo.common.rendering.RenderSurfaceView;
import com.evvivo.common.rendering.internal.GLRenderer;
import com.evvivo.common.rendering.internal.NativeRenderer;
import com.evvivo.common.rendering.internal.RenderTimer;
import com.evvivo.common.rendering.internal.ShadowNativeRenderer;
import com.evvivo.common.services.internal.ServiceFactory;
import com.evvivo.common.services.internal.ServiceManagerInternal;
import com.evvivo.common.services.sensors.internal.SensorService;
import com.evvivo.common.services.sensors.internal.ShadowAndroidDeviceMotionInterface;
import com.evvivo.common.startup.StartupConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of an app that joins the SDK's rendering, device motion and camera, run under
 * Robolectric with the engine stand-in of stubs/. Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        // What the device gives: the CAMERA permission, a gyroscope, a rotation vector sensor
        // and a back camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        final SensorManager sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        final Sensor rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // Registering the sensor with the shadow SensorManager lets sendSensorEventToListeners
        // later deliver events to whatever listener the motion service registers on it.
        shadowOf(sensorManager).addSensor(rotationVector);
        final Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        final Camera device = Camera.open(0);
        final Camera.Parameters parameters = device.getParameters();
        // View angles are in degrees; the camera's field of view printed after startCamera is
        // derived from them.
        parameters.set("horizontal-view-angle", "60");
        parameters.set("vertical-view-angle", "45");
        parameters.set("zoom-supported", "true");
        // Zoom ratios are percentages indexed by zoom step: max-zoom 3 is the index of 300, so the
        // maximum ratio is 3.0, and zoom 0 selects 100, meaning no zoom.
        parameters.set("zoom-ratios", "100,150,200,300");
        parameters.set("max-zoom", "3");
        parameters.set("zoom", "0");
        device.setParameters(parameters);
        // The camera is released so that LegacyCamera can open it again in runApp.
        device.release();

        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With CAMERA already granted, the permission manager reports at once through
        // permissionsGranted with request code 1, and that callback is the only path into runApp.
        new DefaultPermissionManager().checkPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1,
                new PermissionManager.PermissionManagerCallback() {
                    @Override
                    public void permissionsGranted(final int requestCode) {
                        System.out.println("camera permission granted");
                        runApp(activity, sensorManager, rotationVector);
                    }

                    @Override
                    public void permissionsDenied(final String[] deniedPermissions) {
                        System.out.println("denied: " + Arrays.toString(deniedPermissions));
                    }

                    @Override
                    public void showPermissionRationale(final int requestCode, final String[] permissions) {
                        System.out.println("rationale: " + Arrays.toString(permissions));
                    }
                });
    }

    private static void runApp(final Activity activity, final SensorManager sensorManager, final Sensor rotationVector) {
        // 1. rendering: the GL thread's part is played here
        final NativeRenderer nativeRenderer = new NativeRenderer(0);
        final GLRenderer renderer = new GLRenderer(nativeRenderer, null, activity, false);
        // The timer runs only around the three hand-driven frames; RenderSurfaceView draws only on
        // request, and a RenderTimer is what requests frames.
        final RenderTimer timer = new RenderTimer(new RenderSurfaceView(activity, renderer), 30);
        timer.start();
        // The GL callbacks are invoked by hand in GLSurfaceView's order (surface created, surface
        // changed to 1280x720, then draws), so their GL arguments are null.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1280, 720);
        for (int i = 0; i < 3; i++) {
            renderer.onDrawFrame(null);
        }
        timer.stop();
        // The shadow attached to the native renderer records what reached the engine: surface size
        // and the counts of frames drawn and logic updates.
        final ShadowNativeRenderer engineRenderer = Shadow.extract(nativeRenderer);
        System.out.println("renderer: surface " + engineRenderer.width + "x" + engineRenderer.height
                + ", frames drawn " + engineRenderer.framesDrawn + ", logic updates " + engineRenderer.updates);

        // 2. device motion
        final ServiceManagerInternal services = new ServiceManagerInternal(new ServiceFactory(activity, null));
        // Follows the PlatformService order init, start, stop, teardown; init receives the
        // renderer's native pointer as the owner of the service.
        services.initService(SensorService.DEVICE_MOTION_SERVICE, nativeRenderer.getNativePtr());
        services.startService(SensorService.DEVICE_MOTION_SERVICE);
        // a quarter turn about the z axis, as a rotation vector
        final float half = (float) Math.sin(Math.PI / 4);
        for (int i = 0; i < 3; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(rotationVector, new float[]{0, 0, half, half}).build());
            // The pause gives the sensor worker time to handle each event before the next one is
            // sent.
            sleep(50);
        }
        // The string must match the private field name in the service object; ReflectionHelpers
        // fails at run time if that field is renamed.
        final ShadowAndroidDeviceMotionInterface engineMotion = Shadow.extract(
                ReflectionHelpers.getField(services.getService(SensorService.DEVICE_MOTION_SERVICE), "motionInterface"));
        services.stopService(SensorService.DEVICE_MOTION_SERVICE);
        services.teardownService(SensorService.DEVICE_MOTION_SERVICE);
        System.out.println("device motion: last orientation " + Arrays.toString(engineMotion.orientation));

        // 3. camera
        final LegacyCamera camera = new LegacyCamera(activity, new StartupConfiguration(), new CameraStateListener() {
            @Override
            public void onCameraOpen() {
                System.out.println("camera open");
            }

            @Override
            public void onCameraOpenAbort() {
                System.out.println("camera open aborted");
            }

            @Override
            public void onCameraReleased() {
                System.out.println("camera released");
            }
        }, 7);
        camera.createNativeCamera(nativeRenderer.getNativePtr());
        camera.startCamera();
        final ShadowAndroidCameraInterface engineCamera = Shadow.extract(ReflectionHelpers.getField(camera, "cameraInterface"));
        System.out.println("camera: field of view " + engineCamera.fieldOfView);
        final Camera androidCamera = ReflectionHelpers.getField(camera, "camera");
        for (int i = 0; i < 3; i++) {
            // 640·480·3/2 = 460800 bytes is one YUV 4:2:0 frame at the default 640x480 resolution:
            // full-size luma plus quarter-size chroma.
            shadowOf(androidCamera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        }
        // With ratios 100,150,200,300, a nearest-ratio search such as CameraSettingsStore.setZoom
        // picks step 2 (ratio 200), so the zoom read back is 2.0.
        camera.setZoom(2);
        System.out.println("camera: " + engineCamera.frames + " frames of " + engineCamera.frameWidth + "x"
                + engineCamera.frameHeight + ", zoom " + camera.getZoom() + ", field of view " + engineCamera.fieldOfView);
        // Shutdown runs in reverse: camera stopped, then destroyed, and only then the renderer
        // whose pointer the camera and motion service were given.
        camera.stopCamera();
        camera.destroyCamera();
        renderer.destroy();
    }

    private static void sleep(final long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared, so the
            // thread still shows the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
