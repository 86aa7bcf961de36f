package com.evvivo.tools.compatibility;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiCompatibility {

	private static final String LOG_TAG = "CapsuleAPI";

	/**
	 * Built once at class load and keyed by "SimpleName::method" strings, the same form that
	 * getMethodSignatures produces.
	 */
	private static final Map<String, Integer> apiLevels = buildApiLevels();

	/**
	 * Checks whether the Google Glass classes are present on this device.
	 */
	public static boolean isGlassAvailable() {
		try {
			Class.forName("com.google.android.glass.app.Card");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Match camera orientation with screen orientation
	 */
	public static void setCameraDisplayOrientation(Activity act, int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();

		Camera.getCameraInfo(cameraId, info);

		// Worked example: with a sensor orientation of 90 and a display rotated 270, 90 - 270 =
		// -180, which becomes 180 after the wrap below.
		int rotation = info.orientation;
		int displayRotation = act.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (displayRotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			default:
				// An unrecognized rotation leaves degrees at 0, so the sensor orientation is
				// applied as is.
				Log.w("Architect", "Don't know how to handle orientation " + displayRotation);
		}

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera's preview is mirrored, so the display rotation counts the other way.
			rotation = (360 - (rotation + degrees) % 360) % 360;
		} else {
			rotation -= degrees;
		}

		// The result must be in the range 0..359 for setDisplayOrientation, and adding 360 once is
		// enough because both operands are at most 270.
		if (rotation < 0) {
			rotation += 360;
		}

		camera.setDisplayOrientation(rotation);
	}

	/**
	 * Sets the focus mode to continuous video if supported, otherwise to auto if supported.
	 * 
	 * @param params corresponding camera parameters
	 */
	public static void setAutoFocusMode(Camera.Parameters params) {
		// Calls contains on the returned list directly, so a null list from the parameters would
		// throw here.
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
	}

	/**
	 * Create the level conditions data for all APIs to check
	 * 
	 * @return level conditions
	 */
	private static Map<String, Integer> buildApiLevels() {
		Map<String, Integer> levels = new HashMap<String, Integer>();

		levels.put("WebSettings::setMediaPlaybackRequiresUserGesture", android.os.Build.VERSION_CODES.JELLY_BEAN_MR1);

		return levels;
	}

	/**
	 * Check the level condition and return TRUE if API level is OK Return TRUE by default
	 * 
	 * @param possibleMethodNames The method names we can guess or try
	 * @return TRUE If API level is OK, OR the method name is unknown
	 */
	private static boolean isApiAvailable(String[] possibleMethodNames) {
		// The first name found in the table decides, so the order of the candidate names from
		// getMethodSignatures sets which entry takes priority.
		for (String methodName : possibleMethodNames) {
			if (apiLevels.containsKey(methodName)) {

				return android.os.Build.VERSION.SDK_INT >= apiLevels.get(methodName).intValue();
			}
		}

		Log.w(LOG_TAG, "Method " + possibleMethodNames + " not found, return TRUE, please check the API level table.");

		// A method name that is not in the table is treated as available, so only the listed
		// methods are ever gated by SDK level.
		return true;
	}

	public static <T> T invokeMethod(Object object, String methodName, Object... args) {
		String[] possibleMethodNames = getMethodSignatures(object, methodName);

		if (!isApiAvailable(possibleMethodNames)) {
			Log.i(LOG_TAG, "Method " + possibleMethodNames[0] + " not available in this android version");

			return null;
		}

		List<Class<?>> classArgs = new ArrayList<Class<?>>();

		// Maps boxed types to primitives, as invokeVoidMethod does; a null argument throws before
		// the try block.
		for (Object parameter : args) {
			classArgs.add(toPrimitiveType(parameter.getClass()));
		}

		try {
			Method method = object.getClass().getMethod(methodName, classArgs.toArray(new Class<?>[classArgs.size()]));

			// The cast is unchecked, so a mismatched T fails at the caller's assignment and not
			// here.
			@SuppressWarnings("unchecked")
			T result = (T) method.invoke(object, args);

			return result;
		} catch (Exception e) {
			Log.w(LOG_TAG, "could not invoke method " + methodName + " of class " + object.getClass().getCanonicalName());
			return null;
		}

	}

	private static String[] getMethodSignatures(Object object, String methodName) {
		List<String> result = new ArrayList<String>();

		Class<? extends Object> objectClass = object.getClass();

		// Candidate order is the class itself, then its directly declared interfaces, then its
		// superclasses up to Object; interfaces of superclasses are not included.
		result.add(objectClass.getSimpleName() + "::" + methodName);

		for (Class<?> parentInterface : objectClass.getInterfaces()) {
			result.add(parentInterface.getSimpleName() + "::" + methodName);
		}

		Class<?> parentClass = objectClass.getSuperclass();

		while (parentClass != null && !parentClass.equals(Object.class)) {
			result.add(parentClass.getSimpleName() + "::" + methodName);

			parentClass = parentClass.getSuperclass();
		}

		return result.toArray(new String[result.size()]);
	}

	public static void invokeVoidMethod(Object object, String methodName, Object... args) {
		String[] possibleMethodNames = getMethodSignatures(object, methodName);

		if (!isApiAvailable(possibleMethodNames)) {
			Log.i(LOG_TAG, "Method " + possibleMethodNames[0] + " not available in this android version");

			return;
		}

		List<Class<?>> classArgs = new ArrayList<Class<?>>();

		for (Object parameter : args) {
			// Maps boxed types to primitives so that methods such as
			// setMediaPlaybackRequiresUserGesture(boolean) can be found; non-wrapper arguments
			// keep their own class.
			classArgs.add(toPrimitiveType(parameter.getClass()));
		}

		try {
			Method method = object.getClass().getMethod(methodName, classArgs.toArray(new Class<?>[classArgs.size()]));

			method.invoke(object, args);
		} catch (Exception e) {
			Log.w(LOG_TAG, "could not invoke method " + methodName + " of class " + object.getClass().getCanonicalName());
		}

	}

	/**
	 * Convert class into corresponding primitive type
	 * 
	 * @return primitive type
	 */
	private static Class<?> toPrimitiveType(Class<? extends Object> clazz) {
		if (clazz == Boolean.class)
			return Boolean.TYPE;

		if (clazz == Byte.class)
			return Byte.TYPE;

		if (clazz == Character.class)
			return Character.TYPE;

		if (clazz == Double.class)
			return Double.TYPE;

		if (clazz == Float.class)
			return Float.TYPE;

		if (clazz == Integer.class)
			return Integer.TYPE;

		if (clazz == Long.class)
			return Long.TYPE;

		if (clazz == Short.class)
			return Short.TYPE;

		// Any other class, including void wrappers and reference types, is returned unchanged.
		return clazz;
	}

}
