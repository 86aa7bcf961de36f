/*
 * Abstracts creating a CaptureRequest builder and submitting the finished request.
 */
package com.evvivo.common.camera.internal;

import android.hardware.camera2.CaptureRequest;

interface CaptureRequestSource {

    CaptureRequest.Builder createRequestBuilder();

    void submitRequest(CaptureRequest request);
}
