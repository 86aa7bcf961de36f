/*
 * Declares what callers may read and change on a camera: torch, zoom as a ratio and its maximum,
 * back or front position, focus mode and manual focus distance, plus the supported positions and
 * focus modes as string arrays and a target texture id.
 */
package com.evvivo.common.camera.internal;

import com.evvivo.common.camera.CameraSettings;

/**
 * Reads and changes the settings of a camera.
 */
public interface CameraSettingsAccess {

    void setTorchEnabled(final boolean enabled);

    boolean isTorchEnabled();

    /**
     * @param zoom the zoom ratio, 1 meaning no zoom
     */
    void setZoom(final float zoom);

    float getZoom();

    float getMaxZoom();

    void setCameraPosition(final CameraSettings.CameraPosition position);

    String[] getSupportedPositions();

    CameraSettings.CameraPosition getCameraPosition();

    void setFocusMode(final CameraSettings.CameraFocusMode mode);

    float getFocusDistance();

    void setFocusDistance(final float focusDistance);

    CameraSettings.CameraFocusMode getFocusMode();

    String[] getSupportedFocusModes();

    void setTargetTextureId2(final int textureId);

    boolean isManualFocusAvailable();
}
