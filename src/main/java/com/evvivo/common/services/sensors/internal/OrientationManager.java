/*
 * Fans device-motion updates out to listeners and keeps the chosen sensor backend running only
 * while the manager is STARTED and has at least one listener. start and stop set the state and
 * switch the backend only when listeners exist; adding the first listener or removing the last one
 * while STARTED switches it too.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class OrientationManager {
    final int sensorDelay;
    /**
     * Copy-on-write, so the sensor worker thread can iterate in the notify methods while listeners
     * are added or removed on other threads.
     */
    private final List<DeviceMotionListener> listeners = new CopyOnWriteArrayList<>();
    private final SensorInstanceManager sensorInstance;
    private State state;

    /**
     * The sensorDelay value is used as the sensor sampling delay when listeners are registered.
     */
    OrientationManager(Context context, int sensorDelay) {
        this.state = State.INITIALIZED;
        this.sensorDelay = sensorDelay;

        // Prefer the rotation vector sensor when a gyroscope is present
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
            sensorInstance = new RotationVectorManager(context, this);
        } else {
            sensorInstance = new CompassAccelerometerManager(context, this);
        }
    }

    void start() {
        state = State.STARTED;

        if (!listeners.isEmpty()) {
            sensorInstance.start();
        }
    }

    void stop() {
        state = State.STOPPED;

        if (!listeners.isEmpty()) {
            sensorInstance.stop();
        }
    }

    void destroy() {
        // Clears listeners without stopping the backend, so a running backend must be stopped
        // before destroy.
        state = State.DESTROYED;

        listeners.clear();
    }

    void addListener(final DeviceMotionListener listener) {
        // Example: SensorService calls start with no listeners, so nothing runs until its first
        // addListener starts the backend here.
        if (listeners.isEmpty() && state == State.STARTED) {
            sensorInstance.start();
        }

        listeners.add(listener);
    }

    void removeListener(final DeviceMotionListener listener) {
        listeners.remove(listener);

        if (listeners.isEmpty() && state == State.STARTED) {
            sensorInstance.stop();
        }
    }

    void notifyOrientationChanged(final float[] orientation) {
        for (DeviceMotionListener listener : listeners) {
            listener.onDeviceOrientationChanged(orientation);
        }
    }

    void notifyScreenOrientationChanged(int screenOrientation) {
        for (DeviceMotionListener listener : listeners) {
            listener.onScreenOrientationChanged(screenOrientation);
        }
    }

    void notifyRotationChanged(float[] rotationMatrix) {
        for (DeviceMotionListener listener : listeners) {
            listener.onDeviceRotationChanged(rotationMatrix);
        }
    }

    enum State {
        INITIALIZED, STARTED, STOPPED, DESTROYED
    }
}
