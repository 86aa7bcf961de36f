/*
 * Runs the deprecated android.hardware.Camera API behind the camera bridge used by the native
 * renderer. createNativeCamera builds the AndroidCameraInterface, startCamera opens the device on
 * the activity's UI thread and blocks until that finishes, and stopCamera and destroyCamera tear
 * it down. createNativeCamera must run before startCamera and destroyCamera, which use the
 * interface it stores. Torch, zoom and focus calls go to CameraSettingsStore along with the
 * current Camera, which is null while closed. The preview size lives in CameraSizeHolder and is
 * resolved again through CameraUtils on every open; zoom and orientation changes push a new
 * horizontal field of view to the native side.
 */
package com.evvivo.common.camera.internal;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.orientation.internal.OrientationListener;
import com.evvivo.common.startup.StartupConfiguration;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class LegacyCamera implements Camera.ErrorCallback, CameraNativeBridge, CameraSettingsAccess, OrientationListener {

    private static String TAG = "DeviceCamera";

    private Context activityContext;
    private Camera camera = null;
    /**
     * Holds the Camera from the last successful open; openCamera reuses it if set. It is cleared
     * together with camera on stop or on a failed open.
     */
    private Camera backupCamera = null;
    /**
     * Stays -1 until the first orientation event, which always triggers a field-of-view update.
     */
    private int lastOrientation = -1;

    private CameraSettingsStore settingsStore;
    private CameraSizeHolder sizeHolder;

    // set once startCamera() was requested, reset when the camera is stopped
    private boolean isOpen = false;

    private final StartupConfiguration configuration;
    private CameraStateListener stateListener;
    private final int textureId;
    private AndroidCameraInterface cameraInterface;

    public LegacyCamera(Context context, StartupConfiguration configuration, CameraStateListener listener, int textureId) {
        this.activityContext = context;
        this.settingsStore = new CameraSettingsStore(configuration.getCameraPosition());
        this.sizeHolder = new CameraSizeHolder();
        // The size is resolved once here through the legacy path, so sizeHolder has a value before
        // any camera is opened.
        this.sizeHolder.setSize(CameraUtils.resolveCameraResolution(activityContext, configuration.getCameraResolution(), configuration.getCameraPosition(), false));
        this.stateListener = listener;
        this.textureId = textureId;
        this.configuration = configuration;
    }

    @Override
    public long createNativeCamera(long renderer) {
        // The open task and destroyCamera both use the interface stored here. The returned pointer
        // is what the native renderer keeps.
        cameraInterface = new AndroidCameraInterface(renderer);
        cameraInterface.setTargetTextureId(textureId);
        sizeHolder.setCameraInterface(cameraInterface);
        return cameraInterface.getNativePtr();
    }

    @Override
    public boolean startCamera() {

        // If a camera is already open, this call does nothing and returns false.
        if (camera != null) {
            return false;
        }

        // runOnUiThread below requires an Activity.
        if (! (activityContext instanceof Activity)) {
            Log.e(TAG, "startCamera: mActivityContext is not an activity context.");
            return false;
        }

        // Set before the outcome is known, so a failed open still counts as requested for
        // setCameraPosition and destroyCamera.
        isOpen = true;

        // Atomic flags carry the result back from the UI thread: opened ends the wait, and success
        // is the return value.
        AtomicBoolean opened = new AtomicBoolean(false);
        AtomicBoolean success = new AtomicBoolean(false);
        Runnable openTask = new Runnable() {
            @Override
            public void run() {
                // Inside the anonymous class, this is the Runnable itself, the same object
                // startCamera waits on, so notifyAll here wakes that wait.
                synchronized (this) {
                    try {
                        //change size if configuration changes
                        sizeHolder.setSize(CameraUtils.resolveCameraResolution(activityContext, configuration.getCameraResolution(), settingsStore.getPosition(), false));
                        camera = openCamera();

                        backupCamera = null;
                        if (camera != null) {
                            camera.setErrorCallback(LegacyCamera.this);

                            sizeHolder.attachCamera(camera);
                            backupCamera = camera;
                            // Automatic anti-banding is set only when the camera lists it.
                            final Camera.Parameters parameters = camera.getParameters();
                            final List<String> antibandingModes = parameters.getSupportedAntibanding();
                            if (antibandingModes != null && antibandingModes.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
                                parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                                camera.setParameters(parameters);
                            }
                            // These steps need cameraInterface; if createNativeCamera has not run,
                            // the NullPointerException lands in the catch below and the open
                            // fails.
                            updateFieldOfView();
                            cameraInterface.setCoreRendering(true);
                            cameraInterface.setCameraLandscape(CameraUtils.isDeviceLandscape(activityContext));
                            // Only the front camera is mirrored.
                            cameraInterface.setCameraMirrored(settingsStore.getPosition() == CameraSettings.CameraPosition.FRONT);
                            configureSensorPositioning();

                            LegacyCamera.this.setFocusMode(configuration.getCameraFocusMode());
                            LegacyCamera.this.setFocusDistance(configuration.getCameraManualFocusDistance());

                            stateListener.onCameraOpen();
                            opened.set(true);
                            success.set(true);
                            this.notifyAll();
                        } else {
                            Log.e(TAG, "startCamera: opened camera is null.");
                            opened.set(true);
                            success.set(false);
                            this.notifyAll();
                        }

                    } catch (Exception e) {
                        // Any failure after the open releases the camera and clears both
                        // references, so the next start opens afresh.
                        if (camera != null) {
                            camera.release();
                        }
                        camera = null;
                        backupCamera = null;

                        Log.e(TAG, "startCamera: Exception while up Camera: " + e.getMessage() + ".");
                        opened.set(true);
                        success.set(false);
                        this.notifyAll();
                    }
                }
            }
        };

        ((Activity) activityContext).runOnUiThread(openTask);

        // If startCamera is itself called on the UI thread, runOnUiThread runs the task at once,
        // so opened is already set and the wait below is skipped.
        boolean interrupted = false;
        // opened is checked while holding the monitor, so a task that finished before the wait
        // began is not missed.
        synchronized (openTask) {
            while (!opened.get()) {
                try {
                    openTask.wait();
                } catch (InterruptedException e) {
                    // The wait goes on until the task reports back, whose result stands; the
                    // interrupt is kept for the caller.
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        // On any failure the task reported, the abort callback fires on this thread once the wait
        // is over.
        if (!success.get()) {
            stateListener.onCameraOpenAbort();
        }
        return success.get();
    }

    @Override
    public void stopCamera() {

        // Only a held camera is torn down. The size holder is detached before release, and the
        // listener is told before the native side stops.
        if (camera != null) {
            sizeHolder.detachCamera(camera);
            camera.release();
            backupCamera = null;
            camera = null;
            isOpen = false;
            stateListener.onCameraReleased();
            cameraInterface.stopCamera();
        }
    }

    @Override
    public void destroyCamera() {
        // isOpen is true after any startCamera attempt that passed its checks, even a failed one;
        // in that case stopCamera does nothing because camera is null.
        if (isOpen) {
            stopCamera();
        }

        cameraInterface.destroyNative();
    }

    @Override
    public void setTorchEnabled(boolean enabled) {
        settingsStore.setTorchEnabled(camera, enabled);
    }

    @Override
    public boolean isTorchEnabled() {
        return settingsStore.isTorchEnabled(camera);
    }

    @Override
    public void setZoom(float zoom) {
        settingsStore.setZoom(camera, zoom);
        // Zoom changes the distance fed to computeFieldOfView, so the field of view is recomputed.
        updateFieldOfView();
    }

    @Override
    public float getZoom() {
        return settingsStore.getZoom(camera);
    }

    @Override
    public float getMaxZoom() {
        return settingsStore.getMaxZoom(camera);
    }

    @Override
    public void setCameraPosition(CameraSettings.CameraPosition position) {
        // Restarts when a concrete position different from the stored one is requested, or when
        // the stored and opened positions differ, e.g. after an earlier request could not be met.
        // Asking for DEFAULT changes nothing while the two agree.
        if ((settingsStore.getPosition() != position && position != CameraSettings.CameraPosition.DEFAULT)
                || settingsStore.getPosition() != settingsStore.getOpenedPosition()) {
            settingsStore.setPosition(position);
            if (isOpen) { // a previous call to startCamera() was made
                stopCamera();
                startCamera();
            }
        }
    }

    @Override
    public String[] getSupportedPositions() {
        return settingsStore.getSupportedPositions();
    }

    @Override
    public CameraSettings.CameraPosition getCameraPosition() {
        return settingsStore.getPosition();
    }

    @Override
    public void setFocusMode(CameraSettings.CameraFocusMode mode) {
        settingsStore.setFocusMode(camera, mode);
    }

    @Override
    public float getFocusDistance() {
        // The legacy API offers no manual focus distance, so this reports 0.
        Log.i(TAG, "Only Camera2 supports setting the camera focus distance manually.");
        return 0.f;
    }

    @Override
    public void setFocusDistance(float focusDistance) {
        Log.i(TAG, "Only Camera2 supports setting the camera focus distance manually.");
    }

    @Override
    public CameraSettings.CameraFocusMode getFocusMode() {
        return settingsStore.getFocusMode(camera);
    }

    @Override
    public String[] getSupportedFocusModes() {
        return settingsStore.getSupportedFocusModes(camera);
    }

    @Override
    public void setTargetTextureId2(int textureId) {
        // Before createNativeCamera there is no interface, and the id is ignored.
        if (cameraInterface != null) {
            cameraInterface.setTargetTextureId(textureId);
        }
    }

    @Override
    public void onError(int error, Camera camera) {
        // Stops the camera as stopCamera does: it is released, backupCamera is cleared so the next
        // start opens a new one, and the listener and the engine hear that it stopped.
        stopCamera();
    }

    private Camera openCamera() {

        // Reuses the Camera held in backupCamera, if any, instead of opening another.
        if (backupCamera != null) {
            return backupCamera;
        }
        return openCameraForPosition();
    }

    private Camera openCameraForPosition() {
        int id = 0;
        CameraSettings.CameraPosition position = settingsStore.getPosition();
        int numberOfCameras = Camera.getNumberOfCameras();

        // get camera id from desired position and version
        if (position != CameraSettings.CameraPosition.DEFAULT && numberOfCameras > 1) {
            int desiredFacing = position == CameraSettings.CameraPosition.BACK ? CameraUtils.FACING_BACK : CameraUtils.FACING_FRONT;
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == desiredFacing) {
                    id = i;
                    break;
                }
            }
        } else {
            id = CameraUtils.FACING_BACK;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);

        // override old desired position if the users choice was not available
        if (info.facing == CameraUtils.FACING_FRONT) {
            settingsStore.setOpenedPosition(CameraSettings.CameraPosition.FRONT);
            settingsStore.setPosition(CameraSettings.CameraPosition.FRONT);
        }
        else {
            settingsStore.setOpenedPosition(CameraSettings.CameraPosition.BACK);
            settingsStore.setPosition(CameraSettings.CameraPosition.BACK);
        }

        // Throws if the camera is in use; the open task catches it.
        return Camera.open(id);
    }

    private void configureSensorPositioning() {
        int numberOfCameras = Camera.getNumberOfCameras();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        boolean backReversed = false;
        boolean frontReversed = false;

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // Flags a back camera mounted at 270° or a front camera mounted at 90°; the native
            // side receives both flags.
            if (cameraInfo.facing == CameraUtils.FACING_BACK && cameraInfo.orientation == 270) {
                backReversed = true;
            }
            if (cameraInfo.facing == CameraUtils.FACING_FRONT && cameraInfo.orientation == 90) {
                frontReversed = true;
            }
        }

        cameraInterface.setSensorPositioning(backReversed, frontReversed);
    }

    private void updateFieldOfView() {
        if (cameraInterface == null) return;
        if (camera == null) return;

        // fall back to the preview size when no picture sizes are reported
        CameraSize pictureSize;
        // The first supported picture size stands for the picture size.
        if (camera.getParameters().getSupportedPictureSizes() == null) {
            pictureSize = sizeHolder.getSize();
        } else {
            Camera.Size size = camera.getParameters().getSupportedPictureSizes().get(0);
            pictureSize = new CameraSize(size.width, size.height);
        }

        // The distance is zoom × 100, so a zoom of 1 leaves the reported angles unchanged, while 2
        // narrows a 60° angle to about 32.2°. Only the horizontal result is sent.
        final float[] fov = CameraUtils.computeFieldOfView(camera.getParameters().getHorizontalViewAngle(),
                camera.getParameters().getVerticalViewAngle(), getZoom() * 100,
                sizeHolder.getSize(), pictureSize);

        cameraInterface.updateCameraFieldOfView(fov[0]);
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // Recomputes on the first event and whenever the value changes by an odd amount (0 to 1 or
        // 3, but not 0 to 2). In Java a negative odd difference leaves a remainder of -1, which is
        // still non-zero. lastOrientation moves only when the update runs.
        if (lastOrientation == -1
                || (newOrientation - lastOrientation) % 2 != 0) {
            this.lastOrientation = newOrientation;
            updateFieldOfView();
        }
    }

    @Override
    public boolean isManualFocusAvailable() {
        // Manual focus needs Camera2, so the legacy camera reports false.
        return false;
    }
}
