/*
 * Holds a preview size and the native camera peer. attachCamera applies the size, forwards each
 * preview frame with that size to the peer, and starts the preview; detachCamera undoes both. A
 * size must be set before attachCamera.
 */
package com.evvivo.common.camera.internal;

import android.hardware.Camera;

import com.evvivo.common.camera.CameraSize;

/**
 * Holds the preview size and passes every preview frame of an attached camera to the native
 * camera.
 */
final class CameraSizeHolder {

    private CameraSize size;
    private AndroidCameraInterface cameraInterface;

    void setSize(final CameraSize size) {
        this.size = size;
    }

    CameraSize getSize() {
        return size;
    }

    void setCameraInterface(final AndroidCameraInterface cameraInterface) {
        this.cameraInterface = cameraInterface;
    }

    /**
     * Sets the preview size and starts the preview.
     */
    void attachCamera(final Camera camera) {
        // Captured once, so frames keep reporting the size applied to this camera even if setSize
        // is called while it is attached.
        final CameraSize previewSize = size;
        final Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
        camera.setParameters(parameters);

        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, final Camera camera) {
                cameraInterface.onPreviewFrame(data, previewSize.getWidth(), previewSize.getHeight());
            }
        });
        camera.startPreview();
    }

    void detachCamera(final Camera camera) {
        camera.setPreviewCallback(null);
        camera.stopPreview();
    }
}
