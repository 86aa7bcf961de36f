/*
 * Keeps platform services by name and walks each through init, start, stop and teardown, with
 * start and stop guarded by the service's own isStarted state.
 */
package com.evvivo.common.services.internal;

import com.evvivo.common.PlatformService;

import java.util.HashMap;
import java.util.Map;

public class ServiceManagerInternal {

    private Map<String, PlatformService> services;
    private final ServiceFactory serviceFactory;

    public ServiceManagerInternal(final ServiceFactory serviceFactory) {
        this.services = new HashMap<>();
        this.serviceFactory = serviceFactory;
    }

    public PlatformService getService(final String name) {
        return services.get(name);
    }

    public long initService(final String name, final long nativePointer) {
        // Replaces any earlier service of this name without stopping or tearing it down; a null
        // from the factory is stored too, and init then returns 0.
        services.put(name, serviceFactory.createService(name));
        PlatformService service = services.get(name);

        return service != null ? service.init(nativePointer) : 0;
    }

    public boolean startService(final String name) {
        PlatformService service = services.get(name);
        // Short-circuits: an unknown or already started service yields false, and start is not
        // called on it again.
        return service != null && !service.isStarted() && service.start();
    }

    public void stopService(final String name) {
        PlatformService service = services.get(name);

        if (service != null && service.isStarted()) {
            service.stop();
        }
    }

    /**
     * Only a service that is not started is torn down and removed. A started service stays in the
     * map; stop it first.
     */
    public void teardownService(final String name) {
        PlatformService service = services.get(name);

        if (service != null && !service.isStarted()) {
            service.teardown();
            services.remove(name);
        }
    }
}
