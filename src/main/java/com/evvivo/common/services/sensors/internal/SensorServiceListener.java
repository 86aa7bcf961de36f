package com.evvivo.common.services.sensors.internal;

/**
 * Hears the {@link SensorService} start and stop.
 */
public interface SensorServiceListener {

    /**
     * Optional: ServiceFactory accepts null in place of a listener.
     */
    void onSensorServiceStarted();

    void onSensorServiceStopped();
}
