/*
 * Checks how ServiceManagerInternal handles services by name, using a ServiceFactory that builds
 * the device motion sensor service with a listener that records start and stop. initService
 * creates a service, startService and stopService start and stop it by name, and teardownService
 * removes it only once it is stopped. An unknown name gives 0 from init, false from start, null
 * from get, and no listener calls.
 */
package com.evvivo.common.services.internal;

import com.evvivo.common.PlatformService;
import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.services.sensors.internal.SensorService;
import com.evvivo.common.services.sensors.internal.SensorServiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerInternalTest {

    private static final String MOTION = SensorService.DEVICE_MOTION_SERVICE;

    private final List<String> heard = new ArrayList<>();
    private final ServiceManagerInternal manager = new ServiceManagerInternal(new ServiceFactory(RuntimeEnvironment.getApplication(), new SensorServiceListener() {
        @Override
        public void onSensorServiceStarted() {
            heard.add("started");
        }

        @Override
        public void onSensorServiceStopped() {
            heard.add("stopped");
        }
    }));

    @Test
    public void deviceMotionServiceRunsThroughItsLifeCycle() {
        // A non-zero return means the service was created.
        assertNotEquals(0, manager.initService(MOTION, 7));
        assertTrue(manager.startService(MOTION));
        assertTrue(manager.getService(MOTION).isStarted());

        manager.stopService(MOTION);

        assertFalse(manager.getService(MOTION).isStarted());
        assertEquals(List.of("started", "stopped"), heard);
    }

    @Test
    public void unknownNameGivesNoService() {
        assertEquals(0, manager.initService("unknown", 7));
        assertFalse(manager.startService("unknown"));
        manager.stopService("unknown");
        manager.teardownService("unknown");

        assertNull(manager.getService("unknown"));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void startedServiceDoesNotStartTwice() {
        manager.initService(MOTION, 7);
        manager.startService(MOTION);

        // A second start reports false and does not notify the listener again.
        assertFalse(manager.startService(MOTION));
        assertEquals(List.of("started"), heard);
        // Stopped so the sensor service does not outlive the test.
        manager.stopService(MOTION);
    }

    @Test
    public void onlyStoppedServiceIsTornDown() {
        manager.initService(MOTION, 7);
        final PlatformService service = manager.getService(MOTION);
        // Read before teardown, which is expected to drop the service and set this binding's
        // native pointer to 0.
        final NativeBinding engine = ReflectionHelpers.getField(service, "motionInterface");
        manager.startService(MOTION);
        manager.teardownService(MOTION);
        // Tearing down a started service leaves it in place.
        assertSame(service, manager.getService(MOTION));

        manager.stopService(MOTION);
        manager.teardownService(MOTION);
        assertNull(manager.getService(MOTION));
        assertEquals(0, engine.getNativePtr());
    }
}
