/*
 * PlatformService that feeds device motion to native code and to added listeners. init builds the
 * OrientationManager at SENSOR_DELAY_GAME and a native motion interface, seeds the listener set
 * with that interface and returns its native pointer. start and stop move every listener in the
 * set onto or off the OrientationManager, which runs the sensors while any are attached.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.SensorManager;

import com.evvivo.common.PlatformService;

import java.util.HashSet;

public class SensorService implements PlatformService {

    public static final String DEVICE_MOTION_SERVICE = "device_motion";

    private final SensorServiceListener listener;
    private final Context context;
    private OrientationManager orientationManager;
    private AndroidDeviceMotionInterface motionInterface;
    private State state = State.STOPPED;
    /**
     * Holds listeners across stop and start; it is created in init, so addListener and
     * removeListener need init first.
     */
    private HashSet<DeviceMotionListener> listeners;

    public SensorService(final Context context, SensorServiceListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public long init(final long nativePtr) {
        orientationManager = new OrientationManager(context, SensorManager.SENSOR_DELAY_GAME);
        motionInterface = new AndroidDeviceMotionInterface();
        listeners = new HashSet<>();
        listeners.add(motionInterface);
        return motionInterface.getNativePtr();
    }

    @Override
    public boolean start() {
        if (orientationManager != null) {
            state = State.STARTED;
            orientationManager.start();
            // Added after orientationManager.start, so the first addListener finds the manager
            // STARTED with no listeners and starts the sensors.
            for (DeviceMotionListener listener : listeners) orientationManager.addListener(listener);
        }

        if (listener != null) {
            listener.onSensorServiceStarted();
        }

        // Returns true even when init has not run; in that case only the started callback fires.
        return true;
    }

    @Override
    public void stop() {
        if (orientationManager != null) {
            state = State.STOPPED;
            orientationManager.stop();
            // Removed after orientationManager.stop has set it to STOPPED, so removing the last
            // listener does not stop the backend a second time.
            for (DeviceMotionListener listener : listeners) orientationManager.removeListener(listener);
        }

        if (listener != null) {
            listener.onSensorServiceStopped();
        }
    }

    @Override
    public void teardown() {
        if (orientationManager != null) {
            orientationManager.destroy();
            motionInterface.destroyNative();
        }
    }

    @Override
    public boolean isStarted() {
        return state.equals(PlatformService.State.STARTED);
    }

    public void addListener(final DeviceMotionListener listener) {
        listeners.add(listener);
        // start hands the whole set over, so the listener goes on now only while started.
        if (isStarted()) orientationManager.addListener(listener);
    }

    public void removeListener(final DeviceMotionListener listener) {
        listeners.remove(listener);
        orientationManager.removeListener(listener);
    }
}
