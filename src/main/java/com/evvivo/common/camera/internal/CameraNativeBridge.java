package com.evvivo.common.camera.internal;

/**
 * The calls through which the native side drives a camera.
 */
public interface CameraNativeBridge {

    /**
     * Creates the native camera on the given native renderer.
     *
     * @return the pointer of the native camera
     */
    long createNativeCamera(final long renderer);

    /**
     * @return true when the camera was opened
     */
    boolean startCamera();

    /**
     * Expected order is createNativeCamera, startCamera, stopCamera, then destroyCamera, as the
     * example runs them.
     */
    void stopCamera();

    void destroyCamera();
}
