/*
 * Static helpers that turn configured camera settings into concrete values: a preview size matched
 * against what the camera reports, a field of view in degrees, a camera id for a front, back or
 * default position, and capability checks. Resolution lookup goes through Camera2's CameraManager
 * when the API level is 22 or higher and the caller asks for it. Otherwise it goes through the
 * legacy Camera API, which opens each camera in turn and caches the chosen sizes in static state
 * shared by every caller. getHorizontalFieldOfView chains resolution lookup, sensor geometry and
 * computeFieldOfView. The failures that are caught are logged or swallowed and surface as null,
 * false or 0.
 */
package com.evvivo.common.camera.internal;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CameraUtils {

    /**
     * These equal the facing values android.hardware.Camera.CameraInfo reports for back (0) and
     * front (1); getCameraId and LegacyCamera also use FACING_BACK as camera id 0.
     */
    static final int FACING_BACK = 0;
    static final int FACING_FRONT = 1;
    /**
     * computeFieldOfView takes DEFAULT_HORIZONTAL_FOV as its horizontal fallback and derives the
     * vertical fallback from it and the preview aspect rather than from DEFAULT_VERTICAL_FOV.
     */
    static final float DEFAULT_HORIZONTAL_FOV = 54f;
    static final float DEFAULT_VERTICAL_FOV = 42f;
    /**
     * Inclusive bounds: a reported angle below 1° or above 179° makes computeFieldOfView fall back
     * to the defaults.
     */
    private static final float MIN_HORIZONTAL_FOV = 1f;
    private static final float MAX_HORIZONTAL_FOV = 179f;
    private static final float MIN_VERTICAL_FOV = 1f;
    private static final float MAX_VERTICAL_FOV = 179f;

    /**
     * Legacy-path cache of the resolved size per camera position. It is valid only for the
     * resolution in cachedResolution, and resolveCameraResolution fills it for every position in
     * one pass.
     */
    private static Map<CameraSettings.CameraPosition, CameraSize> sizeCache = new HashMap<>();
    private static CameraSettings.CameraResolution cachedResolution = null;

    /**
     * Compute device orientation based on width and height and display properties
     *
     * @param context The context to use, depending on which android resources are retrieved
     * @return Returns true, when the natural orientation of the device is landscape
     */
    public static boolean isDeviceLandscape(final Context context) {
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final DisplayMetrics dm = new DisplayMetrics();
        final int rotation = display.getRotation();
        display.getMetrics(dm);
        final boolean isRotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;

        // The current aspect is flipped back when the display is turned a quarter. A phone upright
        // at ROTATION_0 showing 1080x1920 gives false != false, so false. A tablet at ROTATION_90
        // showing 800x1280 gives true != false, so true.
        return isRotated != (dm.widthPixels > dm.heightPixels);
    }

    /**
     *
     * @param fovHorizontal The horizontal field of view reported by the camera
     * @param fovVertical The vertical field of view reported by the camera
     * @param distance The distance for the angle correction or a non-positive number if not used
     * @param previewSize The size of the camera preview
     * @param pictureSize The size of the camera picture
     * @return The corrected horizontal and vertical field of view or the default field of view
     */
    static float[] computeFieldOfView(float fovHorizontal, float fovVertical, final float distance,
                                                  final CameraSize previewSize, final CameraSize pictureSize) {
        // Three stages run in order: optional distance scaling, a range check with fallback to
        // defaults, then an aspect adjustment when the picture is wider than the preview. Only the
        // horizontal value is touched by the last stage.
        float finalFovHorizontal = fovHorizontal;
        float finalFovVertical = fovVertical;
        // -1 marks a distance-based value that was never computed; it stays -1 only if the
        // calculation throws, and that forces the default fallback below.
        float distanceBasedFovHorizontal = -1;
        float distanceBasedFovVertical = -1;
        if (distance > 0) {
            /* try to calculate the corrected fov using the distance */
            try {
                // calculate using the distance between camera and object
                final float augmentationObjectHalfWidth = 100;
                final float augmentationObjectHalfHeight = 100;
                // The angle is rescaled as if a 100-unit half-width object were seen from
                // distance: 2·atan(100·tan(fov/2)/distance). At distance 100 the angle is
                // unchanged; at 200 a 60° input gives 2·atan(0.2887) ≈ 32.2°.
                distanceBasedFovHorizontal = (float) Math.toDegrees(2 * Math.atan((augmentationObjectHalfWidth * Math.tan(Math.toRadians(fovHorizontal) / 2f)) / distance));
                distanceBasedFovVertical = (float) Math.toDegrees(2 * Math.atan((augmentationObjectHalfHeight * Math.tan(Math.toRadians(fovVertical) / 2f)) / distance));
            } catch (final Exception e) {
                // do nothing
            }
        } else {
            // A non-positive distance skips scaling and keeps the reported angles.
            distanceBasedFovHorizontal = fovHorizontal;
            distanceBasedFovVertical = fovVertical;
        }

        /* fall back to the default field of view when the values are out of range */
        if (fovHorizontal < MIN_HORIZONTAL_FOV || fovHorizontal > MAX_HORIZONTAL_FOV
                || fovVertical < MIN_VERTICAL_FOV || fovVertical > MAX_VERTICAL_FOV
                || distanceBasedFovHorizontal == -1 || distanceBasedFovVertical == -1) {

            finalFovHorizontal = DEFAULT_HORIZONTAL_FOV;
            // The vertical default follows the preview aspect: a 640x480 preview gives 54·480/640
            // = 40.5°. The float constant makes the product a float, so no integer truncation
            // occurs.
            finalFovVertical = DEFAULT_HORIZONTAL_FOV * previewSize.getHeight() / previewSize.getWidth();
        } else {
            finalFovHorizontal = distanceBasedFovHorizontal;
            finalFovVertical = distanceBasedFovVertical;
        }

        // Both ratios are width over height in float arithmetic, so a zero height yields infinity
        // or NaN instead of throwing.
        final float aspectRatioCamera = (float) pictureSize.getWidth() / pictureSize.getHeight();
        final float aspectRatioScreen = (float) previewSize.getWidth() / previewSize.getHeight();
        // Only a picture wider than the preview is adjusted, e.g. 16:9 pictures (1.778) against a
        // 4:3 preview (1.333).
        if (aspectRatioCamera > aspectRatioScreen) {
            boolean applyAspectCorrection;
            try {
                final Properties prop = new Properties();
                // The properties resource is read through the class loader; a missing resource or
                // missing build.hardware key throws, and the catch then turns the correction on.
                try (InputStream stream = CameraUtils.class
                        .getClassLoader()
                        .getResourceAsStream("assets/sdk.properties")) {
                    prop.load(stream);
                }
                // Either of the two hardware values named here disables the correction; any other
                // value enables it.
                applyAspectCorrection = !prop.getProperty("build.hardware").equals("epson")
                        && !prop.getProperty("build.hardware").equals("odg");
            } catch (final Exception e) {
                applyAspectCorrection = true;
            }

            if (applyAspectCorrection) {
                // compute the FOV based on the "horizontal" FOV and the aspect ratios of camera and screen
                final double angleHorizontalInRadians = ((finalFovHorizontal / 2.0f) * Math.PI) / 180.0;
                final double horizontalTangent = Math.tan(angleHorizontalInRadians);
                final double horizontalTangentProjected = aspectRatioCamera * horizontalTangent; // get horizontal projected by using aspect ratio from cam

                final double verticalAngleRadians = Math.atan(aspectRatioScreen / horizontalTangentProjected);
                final float verticalAngleDegrees = (float) ((verticalAngleRadians * 180.0) / Math.PI);
                finalFovHorizontal = verticalAngleDegrees;
            }
        }

        // Index 0 is the horizontal angle and index 1 the vertical, both in degrees.
        return new float[]{finalFovHorizontal, finalFovVertical};
    }

    /**
     * Pinhole view angle from a sensor length and a focal length in the same unit: a 4.8 mm wide
     * sensor behind a 4 mm lens gives 2·atan(0.6) ≈ 61.9°.
     */
    static float computeViewAngle(final float length, final float focalLength) {
        return (float) Math.toDegrees(2f * Math.atan((0.5d * length) / focalLength));
    }

    /**
     *
     * @param desiredLevel {@link CameraCharacteristics#INFO_SUPPORTED_HARDWARE_LEVEL}
     * @param characteristics the characteristics to check
     * @return true if the queried {@link CameraCharacteristics} meet the required {@code desiredLevel}
     */
    static boolean isHardwareLevelSupported(final int desiredLevel, final CameraCharacteristics characteristics) {
        // Unboxing the Integer throws NullPointerException if the key is absent;
        // isManualFocusAvailable catches that.
        int deviceLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // LEGACY's constant is numerically above LIMITED and FULL although it is the least capable
        // level, so a LEGACY device satisfies only a request for LEGACY itself.
        if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
            return desiredLevel == deviceLevel;
        return desiredLevel <= deviceLevel; // Higher deviceLevel values are better
    }

    /**
     * Returns true only on API 22 or higher with Camera2 requested and a camera at this position
     * whose level passes isHardwareLevelSupported for FULL. Every other path, including a caught
     * lookup failure, gives false.
     */
    public static boolean isManualFocusAvailable(final Context context,
                                                 final CameraSettings.CameraPosition currentPosition,
                                                 final boolean useCamera2On21) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && useCamera2On21) {
            final CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                final String cameraId = CameraUtils.getCameraIdForPosition(manager, currentPosition);
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                return CameraUtils.isHardwareLevelSupported(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, characteristics);
            } catch (CameraAccessException | NullPointerException e) {
                Log.e("CameraUtils", "isCameraManualFocusAvailable: ", e);
            }
        }
        return false;
    }

    /**
     * @param context only used when the Camera2 API is used
     * @param resolution resolution to be found
     * @param cameraPosition pass the {@link CameraSettings.CameraPosition} of the camera you are querying
     * @param useCamera2On21 whether Camera2 API should be used or not
     * @return resolution nearest to the param resolution if possible
     */
    public static CameraSize resolveCameraResolution(final Context context,
                                                     final CameraSettings.CameraResolution resolution,
                                                     final CameraSettings.CameraPosition cameraPosition,
                                                     final boolean useCamera2On21) {

        // Restrict camera size on 32-bit devices
        String abi = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? Build.CPU_ABI : Build.SUPPORTED_ABIS[0];
        // Only an arm64-v8a primary ABI keeps the requested resolution; every other ABI is forced
        // to 640x480.
        boolean is64Bit = abi.equals("arm64-v8a");
        CameraSettings.CameraResolution finalResolution = is64Bit ? resolution : CameraSettings.CameraResolution.SD_640x480;
        CameraSize finalSize = null;

        // AUTO is treated as 1920x1080; the resolved target is then matched against the sizes the
        // camera offers.
        switch (finalResolution) {
            case SD_640x480:
                finalSize = new CameraSize(640, 480);
                break;
            case HD_1280x720:
                finalSize = new CameraSize(1280, 720);
                break;
            case FULL_HD_1920x1080:
                finalSize = new CameraSize(1920, 1080);
                break;
            case AUTO: {
                finalSize = new CameraSize(1920, 1080);
                break;
            }
            default: {
                // in case the resolution was not explicitly set we fall back to SD resolution
                finalSize = new CameraSize(640, 480);
            }
        }

        CameraSize finalResult = null;
        // On the Camera2 path there is no cache: each call queries the YUV_420_888 output sizes of
        // the camera at this position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && useCamera2On21) {
            final CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                final String cameraId = CameraUtils.getCameraIdForPosition(manager, cameraPosition);
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                StreamConfigurationMap configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (configurationMap == null)
                    throw new NullPointerException("StreamConfigurationMap is not available.");
                CameraSize closerSize = null;
                // An exact match wins immediately; otherwise closerSize keeps the nearest size
                // seen so far. E.g. target 1280x720 with 1440x1080 (diff 160+360 = 520) and
                // 1024x768 (256+48 = 304) picks 1024x768.
                for (final Size size : configurationMap.getOutputSizes(ImageFormat.YUV_420_888)) {
                    if(size.getWidth() == finalSize.getWidth() && size.getHeight() == finalSize.getHeight()) {
                        finalResult = finalSize;
                        break;
                    }
                    if (closerSize == null)
                        closerSize = new CameraSize(size.getWidth(), size.getHeight());
                    else
                        closerSize = closerSize(closerSize, finalSize, new CameraSize(size.getWidth(), size.getHeight()));
                }
                if (finalResult == null)
                    finalResult = closerSize;
            } catch (CameraAccessException | NullPointerException e) {
                // On a caught failure finalResult is still null, and null is returned.
                Log.e("CameraUtils", "resolveCameraResolution: ", e);
            }
        } else {
            // check for cached values
            if (!sizeCache.isEmpty() &&
                    sizeCache.get(cameraPosition) != null &&
                    cachedResolution == resolution) {
                    finalResult = sizeCache.get(cameraPosition);
            } else {
                Camera camera = null;
                try {
                    // Cleared, with its resolution, before refilling so a failure partway leaves
                    // no entries that pass for an older resolution.
                    sizeCache.clear();
                    cachedResolution = null;
                    // Every position is probed in one pass so later calls for other positions hit
                    // the cache; this opens each camera in turn and fails if any of them is busy.
                    for (CameraSettings.CameraPosition position : CameraSettings.CameraPosition.values()) {
                        // Camera.open fails when the camera is already in use.
                        camera = Camera.open(getCameraId(position));
                        CameraSize closerSize = null;
                        // Legacy matching uses preview sizes, with the same exact-match and
                        // closest-size rules as the Camera2 path; a null list caches null for that
                        // position.
                        final List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
                        if (sizes != null) {
                            for (final Camera.Size size : sizes) {
                                if (size.width == finalSize.getWidth() && size.height == finalSize.getHeight()) {
                                    camera.release();
                                    closerSize = finalSize;
                                    break;
                                }
                                if (closerSize == null)
                                    closerSize = new CameraSize(size.width, size.height);
                                else
                                    closerSize = closerSize(closerSize, finalSize, new CameraSize(size.width, size.height));
                            }
                        }
                        sizeCache.put(position, closerSize);
                        camera.release();
                    }
                    // cachedResolution is set only after every position has been stored, so an
                    // aborted pass leaves the cache empty and the next call retries.
                    cachedResolution = resolution;
                    finalResult = sizeCache.get(cameraPosition);
                } catch (RuntimeException e) {
                    // Releases the camera that was open when the failure happened; the method then
                    // returns null.
                    if (camera != null) {
                        camera.release();
                    }
                    Log.e("CameraUtil", "resolveCameraResolution: This method may not be called when the camera is already running.", e);
                }
            }
        }

        return finalResult;
    }

    /**
     * Distance is the sum of the absolute width and height differences. Ties keep the earlier
     * candidate because only a strictly smaller sum replaces it.
     */
    private static CameraSize closerSize(final CameraSize closerSize, final CameraSize finalSize, final CameraSize size) {
        final int diffWidth = Math.abs(size.getWidth() - finalSize.getWidth());
        final int diffHeight = Math.abs(size.getHeight() - finalSize.getHeight());
        final int oldDiffWidth = Math.abs(closerSize.getWidth() - finalSize.getWidth());
        final int oldDiffHeight = Math.abs(closerSize.getHeight() - finalSize.getHeight());

        if ((diffWidth + diffHeight) < (oldDiffWidth + oldDiffHeight))
            return new CameraSize(size.getWidth(), size.getHeight());
        return closerSize;
    }

    /**
     * DEFAULT or a single-camera device gives id 0; otherwise the first camera with the wanted
     * facing is chosen, or 0 if none matches.
     */
    private static int getCameraId(CameraSettings.CameraPosition position) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int desiredFacing = position == CameraSettings.CameraPosition.DEFAULT ? FACING_BACK : (position == CameraSettings.CameraPosition.BACK ? FACING_BACK : FACING_FRONT);
        int cameraId = 0;
        int numberOfCameras = Camera.getNumberOfCameras();

        if (position != CameraSettings.CameraPosition.DEFAULT && numberOfCameras > 1) {
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == desiredFacing) {
                    cameraId = i;
                    break;
                }
            }
        } else {
            cameraId = FACING_BACK;
        }

        return cameraId;
    }

    /**
     * Returns the first id in CameraManager order whose LENS_FACING matches, or simply the first
     * id for DEFAULT. It returns null when nothing matches or the list is empty.
     */
    static String getCameraIdForPosition(final CameraManager manager,
                                         final CameraSettings.CameraPosition currentPosition) throws CameraAccessException{
        for (final String cameraID : manager.getCameraIdList()) {
            final CameraCharacteristics chars = manager.getCameraCharacteristics(cameraID);
            if (currentPosition == CameraSettings.CameraPosition.BACK) {
                // LENS_FACING is an Integer compared with an int, so an absent value fails with a
                // NullPointerException when unboxed.
                if (chars.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK)
                    return cameraID;
            } else if (currentPosition == CameraSettings.CameraPosition.FRONT) {
                if (chars.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT)
                    return cameraID;
            } else if (currentPosition == CameraSettings.CameraPosition.DEFAULT)
                return cameraID;
        }
        return null;
    }

    /**
     * Gets the horizontal field of view for the back camera and the given resolution.
     * This value is depicted in degrees.
     * @return Returns the horizontal field of view, or 0 if it can not be determined.
     */
   public static float getHorizontalFieldOfView(Context context, CameraSettings.CameraResolution cameraResolution) {

       // On API 21, resolveCameraResolution still takes its legacy branch, because its Camera2
       // branch needs API 22.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           try {
               final CameraSize cameraSize = resolveCameraResolution(context, cameraResolution, CameraSettings.CameraPosition.BACK, true);
               final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
               final CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(CameraUtils.getCameraIdForPosition(cameraManager, CameraSettings.CameraPosition.BACK));
               SizeF sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
               float[] arrayOfFocalLenghts = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
               // Both angles come from the physical sensor size and the first listed focal length.
               float viewAngleHorizontal = computeViewAngle(sensorSize.getWidth(), arrayOfFocalLenghts[0]);
               float viewAngleVertical = computeViewAngle(sensorSize.getHeight(), arrayOfFocalLenghts[0]);

               // The first YUV_420_888 output size stands for the picture size; a distance of 0
               // skips distance scaling in computeFieldOfView.
               Size pictureSize = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.YUV_420_888)[0];
               final float[] fieldOfView = computeFieldOfView(viewAngleHorizontal, viewAngleVertical, 0,
                       cameraSize, new CameraSize(pictureSize.getWidth(), pictureSize.getHeight()));
               return fieldOfView[0];
           }
           catch (Exception e) {
               // Any exception, including a null resolved size or a missing characteristic, yields
               // 0.
               return 0.0f;
           }
       }
       else
           return 0.0f;
    }

}
