/*
 * Sensor backend that builds the device rotation from the magnetic field and accelerometer
 * sensors. Each sensor event is low-pass filtered into the running worker's geomagnetic or gravity
 * array, and on every loop pass the worker thread combines the two into a rotation matrix with
 * SensorManager.getRotationMatrix. Both listeners register at orientationManager.sensorDelay and
 * unregister together; events that arrive while no worker exists are logged and dropped.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

final class CompassAccelerometerManager extends SensorInstanceManager {

    CompassAccelerometerManager(final Context context, final OrientationManager orientationManager) {
        super(context, orientationManager);
    }

    @Override
    protected SensorWorker createWorker(Context context, OrientationManager orientationManager) {
        return new CompassWorker(context, orientationManager);
    }

    @Override
    protected void registerSensors() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // If no SensorManager is available, nothing is registered and the worker runs without new
        // readings.
        if (sensorManager != null) {
            sensorManager.registerListener(magneticListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), orientationManager.sensorDelay);
            sensorManager.registerListener(accelerometerListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), orientationManager.sensorDelay);
        }
    }

    @Override
    protected void unregisterSensors() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            sensorManager.unregisterListener(magneticListener);
            sensorManager.unregisterListener(accelerometerListener);
        }
    }

    private static final String LOG_TAG = "CompassAccelerometerMng";

    private int lastAccuracy = -1;

    private SensorEventListener magneticListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // worker is non-null only between start and stop; createWorker here always makes a
            // CompassWorker, which the cast relies on.
            if (worker != null) {
                ((CompassWorker) worker).updateGeomagnetic(sensorEvent.values);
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

    private SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (worker != null) {
                ((CompassWorker) worker).updateGravity(sensorEvent.values);
            } else {
                Log.w(LOG_TAG, "Sensor Worker is not available.");
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
           /*Empty Implementation*/
        }
    };

    static class CompassWorker extends SensorWorker {
        /**
         * Static and shared by all workers, but it holds only the fixed alpha, so no per-sample
         * state is shared; alpha 25 means a change of 25 units or more is taken as is.
         */
        private static final LowPassFilter lowPassFilter = new LowPassFilter(25);

        /**
         * The inclination matrix is otherwise unused.
         */
        private final float[] inclinationMatrix = new float[16];

        /**
         * Filtered state, starting at zero: readings are blended in, not copied, unless a jump
         * reaches the filter's alpha.
         */
        private float[] gravity = new float[3];
        private float[] geomagnetic = new float[3];

        CompassWorker(final Context context, final OrientationManager orientationManager) {
            super(context, orientationManager);
        }

        @Override
        void readSensors() {
            // On failure, such as free fall, getRotationMatrix leaves rotationMatrix unchanged, so
            // the worker republishes the last matrix; the 16-entry array makes it fill a 4x4
            // matrix.
            SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);
        }

        void updateGravity(final float[] gravity) {
            lowPassFilter.applyLowPass(gravity, this.gravity);
        }

        void updateGeomagnetic(final float[] geomagnetic) {
            lowPassFilter.applyLowPass(geomagnetic, this.geomagnetic);
        }
    }
}
