package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.opengl.Matrix;
import android.util.Log;

import com.evvivo.common.camera.internal.CameraUtils;
import com.evvivo.common.rendering.internal.GlobalTicker;

/**
 * The worker exists only between start and stop.
 */
abstract class SensorInstanceManager {
    final OrientationManager orientationManager;
    protected final Context context;
    SensorWorker worker;

    SensorInstanceManager(final Context context, final OrientationManager orientationManager) {
        this.context = context;
        this.orientationManager = orientationManager;
    }

    /**
     * The worker starts before the sensors are registered, so no event finds worker null once it
     * is running. A second start without stop replaces the worker while the old thread keeps
     * running.
     */
    void start() {
        this.worker = createWorker(context, orientationManager);
        this.worker.start();
        registerSensors();
    }

    void stop() {
        // Unregistering first means no new events reach the worker while it is shutting down.
        unregisterSensors();

        if (worker != null) {
            worker.interrupt();

            try {
                worker.join();
            } catch (InterruptedException e) {
                Log.e("SensorInstanceManager", "Stopping the SensorWorker was interrupted.", e);
                Thread.currentThread().interrupt();
            }

            worker = null;
        }
    }

    protected abstract SensorWorker createWorker(final Context context, final OrientationManager orientationManager);

    protected abstract void registerSensors();

    protected abstract void unregisterSensors();

    /**
     * Produces two matrices per loop: one tilted 90 degrees about x for orientation, and one
     * flipped 180 degrees about x, plus -90 degrees about z in portrait, for rotation.
     */
    public static abstract class SensorWorker extends Thread {
        private final Context context;
        private final OrientationManager orientationManager;
        float[] rotationMatrix = new float[16];
        private float[] tempMatrix = new float[16];
        private float[] resultMatrix = new float[16];
        private float[] operandMatrix = new float[16];
        private volatile boolean stopRequested = false;

        SensorWorker(final Context context, final OrientationManager orientationManager) {
            super("SensorEventProcessor");
            this.context = context;
            this.orientationManager = orientationManager;
        }

        /**
         * Setting stopRequested is what ends the run loop.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            this.stopRequested = true;
        }

        abstract void readSensors();

        @Override
        public void run() {
            // The loop does not sleep between passes, so its pace depends only on GlobalTicker.
            while (!stopRequested) {
                readSensors();

                Matrix.setRotateM(tempMatrix, 0, 90, 1, 0, 0);
                // The result is the rotation matrix multiplied on the right by the x rotation, and
                // the same array is passed on to every listener.
                Matrix.multiplyMM(resultMatrix, 0, rotationMatrix, 0, tempMatrix, 0);
                orientationManager.notifyOrientationChanged(resultMatrix);

                Matrix.setRotateM(tempMatrix, 0, 180, 1, 0, 0);
                Matrix.multiplyMM(resultMatrix, 0, tempMatrix, 0, rotationMatrix, 0);

                // Additional rotation around z when the device is not in landscape
                if (!CameraUtils.isDeviceLandscape(context)) {
                    Matrix.setRotateM(tempMatrix, 0, -90, 0, 0, 1);
                    // The result must not overlap an operand, so the right one is a copy.
                    System.arraycopy(resultMatrix, 0, operandMatrix, 0, 16);
                    Matrix.multiplyMM(resultMatrix, 0, tempMatrix, 0, operandMatrix, 0);
                }
                orientationManager.notifyRotationChanged(resultMatrix);

                // When the ticker returns false, the worker stops on its own even if no stop was
                // requested.
                if (!GlobalTicker.INSTANCE.tick()) {
                    break;
                }
            }
        }
    }
}
