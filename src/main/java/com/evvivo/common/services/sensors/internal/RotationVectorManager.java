/*
 * Sensor backend that reads the rotation vector sensor, which OrientationManager picks when a
 * gyroscope exists. A single listener, registered at orientationManager.sensorDelay, hands each
 * event's values to the running worker. The worker's loop converts the latest vector into a
 * rotation matrix with SensorManager.getRotationMatrixFromVector. Events that arrive while no
 * worker exists are logged and dropped.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

final class RotationVectorManager extends SensorInstanceManager {

    RotationVectorManager(final Context context, final OrientationManager orientationManager) {
        super(context, orientationManager);
    }

    @Override
    protected void registerSensors() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            // Without a SensorManager nothing is registered, and the worker keeps publishing from
            // its initial vector.
            sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), orientationManager.sensorDelay);
        }
    }

    @Override
    protected void unregisterSensors() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }

    @Override
    protected SensorWorker createWorker(Context context, OrientationManager orientationManager) {
        return new RotationVectorWorker(context, orientationManager);
    }

    private static final String LOG_TAG = "RotationVectorManager";

    private int lastAccuracy = -1;

    private SensorEventListener listener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // The cast holds because createWorker here always makes a RotationVectorWorker.
            if (worker != null) {
                ((RotationVectorWorker) worker).setRotationVector(sensorEvent.values);
            } else {
                Log.w(LOG_TAG, "Sensor Worker is not available.");
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (accuracy != lastAccuracy) {
                lastAccuracy = accuracy;
                orientationManager.notifyScreenOrientationChanged(accuracy);
            }
        }
    };

    static class RotationVectorWorker extends SensorWorker {
        private float[] rotationVector;

        private RotationVectorWorker(final Context context, final OrientationManager orientationManager) {
            super(context, orientationManager);
            // Until the first event arrives, this all-zero vector yields the identity matrix from
            // getRotationMatrixFromVector.
            rotationVector = new float[16];
        }

        @Override
        void readSensors() {
            // The 16-entry rotationMatrix makes this fill a 4x4 matrix.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
        }

        void setRotationVector(float[] values){
            // Stores the event's array itself, not a copy; the worker reads it on its next loop
            // pass.
            rotationVector = values;
        }
    }
}
