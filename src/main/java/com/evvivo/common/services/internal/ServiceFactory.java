package com.evvivo.common.services.internal;

import android.content.Context;

import com.evvivo.common.PlatformService;
import com.evvivo.common.services.sensors.internal.SensorService;
import com.evvivo.common.services.sensors.internal.SensorServiceListener;

/**
 * Creates the platform services by name.
 */
public class ServiceFactory {

    private final Context context;
    /**
     * May be null; it is passed to each SensorService unchanged.
     */
    private final SensorServiceListener sensorServiceListener;

    /**
     * @param sensorServiceListener hears the sensor service start and stop; may be null
     */
    public ServiceFactory(final Context context, final SensorServiceListener sensorServiceListener) {
        this.context = context;
        this.sensorServiceListener = sensorServiceListener;
    }

    /**
     * @return a new service for the given name, or null if there is no service of that name
     */
    public PlatformService createService(final String name) {
        // The constant is the receiver of equals, so a null name returns null instead of throwing.
        if (SensorService.DEVICE_MOTION_SERVICE.equals(name)) {
            // Every call builds a new SensorService, so callers must keep the instance they get.
            return new SensorService(context, sensorServiceListener);
        }
        return null;
    }
}
