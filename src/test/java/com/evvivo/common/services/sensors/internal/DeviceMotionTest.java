/*
 * Exercises SensorService against Robolectric's shadowed SensorManager. Tests add sensors, init
 * and start the service, feed sensor events, then wait for the orientation a background worker
 * computes and passes to the engine shadow and to listeners. With a gyroscope the rotation vector
 * is used; without one, accelerometer and magnetometer readings are combined. Accuracy changes are
 * forwarded only when the value changes, removed listeners stop hearing updates, and stopping must
 * end the worker and unregister every sensor listener. LowPassFilter's limits and smoothing are
 * checked on their own.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceMotionTest {

    /**
     * sin(45°) is about 0.7071 and equals cos(45°), so one constant serves as both the z part and
     * the scalar part of a half-angle rotation vector.
     */
    private static final float HALF = (float) Math.sin(Math.PI / 4);

    private ShadowSensorManager sensorManager;
    /**
     * Built with a null second argument; sensors come from the application's SensorManager.
     */
    private final SensorService service = new SensorService(RuntimeEnvironment.getApplication(), null);
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() {
        sensorManager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
    }

    @Test
    public void rotationVectorReachesEngineAndListeners() throws InterruptedException {
        final Sensor rotationVector = addSensor(Sensor.TYPE_ROTATION_VECTOR, true);
        // Every test adds its sensors before calling init.
        service.init(0);
        service.start();
        service.addListener(listener);

        // a quarter turn about z
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotationVector, new float[]{0, 0, HALF, HALF}).build());

        // The worker publishes asynchronously, so the test polls until entry 1 reads -1.
        awaitOrientation(1, -1);
        final ShadowAndroidDeviceMotionInterface engine = Shadow.extract(ReflectionHelpers.getField(service, "motionInterface"));
        // The engine shadow's copy holds the same value, and entry 8 is also -1.
        assertEquals(-1, engine.orientation[1], 1e-5);
        assertEquals(-1, engine.orientation[8], 1e-5);
        stopAndCheckWorkerEnds();
    }

    @Test
    public void listenerAddedBeforeStartHearsEachUpdateOnce() throws InterruptedException {
        final Sensor rotationVector = addSensor(Sensor.TYPE_ROTATION_VECTOR, true);
        service.init(0);
        // Registered before start, the listener must not be attached twice, so its update count
        // has to equal the engine's.
        service.addListener(listener);
        service.start();

        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotationVector, new float[]{0, 0, HALF, HALF}).build());

        awaitOrientation(1, -1);
        stopAndCheckWorkerEnds();
        final ShadowAndroidDeviceMotionInterface engine = Shadow.extract(ReflectionHelpers.getField(service, "motionInterface"));
        // Compared after stop, when no further updates can arrive.
        assertEquals(engine.orientationUpdates, listener.updates);
    }

    @Test
    public void withoutGyroscopeAccelerometerAndMagnetometerAreCombined() throws InterruptedException {
        final Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER, false);
        final Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD, false);
        service.init(0);
        service.start();
        service.addListener(listener);

        // lying flat, facing north
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build(), accelerometer);
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{0, 30, -40}).build(), magnetometer);

        // Waits for entry 6 to reach 1.
        awaitOrientation(6, 1);
        assertEquals(-1, listener.orientation[9], 1e-5);
        stopAndCheckWorkerEnds();
    }

    @Test
    public void accuracyChangesArePassedOnOnce() {
        final Sensor rotationVector = addSensor(Sensor.TYPE_ROTATION_VECTOR, true);
        service.init(0);
        service.start();
        service.addListener(listener);

        // Sends LOW twice and then HIGH straight to every registered sensor listener; the repeated
        // LOW is expected to be dropped.
        for (int accuracy : new int[]{SensorManager.SENSOR_STATUS_ACCURACY_LOW, SensorManager.SENSOR_STATUS_ACCURACY_LOW, SensorManager.SENSOR_STATUS_ACCURACY_HIGH}) {
            for (android.hardware.SensorEventListener registered : sensorManager.getListeners()) {
                registered.onAccuracyChanged(rotationVector, accuracy);
            }
        }

        assertEquals(List.of(SensorManager.SENSOR_STATUS_ACCURACY_LOW, SensorManager.SENSOR_STATUS_ACCURACY_HIGH), listener.accuracies);
        service.stop();
    }

    @Test
    public void removedListenerHearsNoMore() throws InterruptedException {
        addSensor(Sensor.TYPE_ROTATION_VECTOR, true);
        service.init(0);
        service.start();
        service.addListener(listener);
        // No event is sent, yet the test waits for entry 0 to read 1, so an orientation is
        // expected to arrive without one.
        awaitOrientation(0, 1);

        service.removeListener(listener);
        final int heard = listener.updates;
        // Gives the worker time to deliver any update the removed listener might still receive.
        Thread.sleep(100);

        assertEquals(heard, listener.updates);
        service.stop();
    }

    @Test
    public void lowPassFilterCopiesLargeJumpsAndSmoothsSmallOnes() {
        assertThrows(IllegalArgumentException.class, () -> new LowPassFilter(0));
        // 0 and 361 are rejected, while 360 is accepted.
        assertThrows(IllegalArgumentException.class, () -> new LowPassFilter(361));
        new LowPassFilter(360);
        final float[] output = {0, 0};

        // With limit 25 and previous output {0, 0}: 5 is within 25 of 0, so the output moves only
        // to 1, while 30 is more than 25 away and is copied as is.
        new LowPassFilter(25).applyLowPass(new float[]{5, 30}, output);

        assertArrayEquals(new float[]{1, 30}, output, 1e-6f);
    }

    private Sensor addSensor(final int type, final boolean gyroscope) {
        // The gyroscope feature flag is set before the sensor is added; tests pass false when they
        // want the accelerometer and magnetometer path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, gyroscope);
        final Sensor sensor = ShadowSensor.newInstance(type);
        sensorManager.addSensor(sensor);
        return sensor;
    }

    private void awaitOrientation(final int index, final float value) throws InterruptedException {
        // Polls up to 200 times, 10 ms apart (about two seconds), waiting for an update from the
        // worker thread.
        for (int i = 0; i < 200 && (listener.orientation == null || Math.abs(listener.orientation[index] - value) > 1e-5); i++) {
            Thread.sleep(10);
        }
        assertEquals(value, listener.orientation[index], 1e-5);
    }

    private void stopAndCheckWorkerEnds() {
        final SensorInstanceManager sensors = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "orientationManager"), "sensorInstance");
        // Captured before stop, because stop clears the field.
        final Thread worker = sensors.worker;

        service.stop();

        // By the time it returns, stop must have ended the worker thread, cleared the field and
        // unregistered every sensor listener.
        assertFalse(worker.isAlive());
        assertNull(sensors.worker);
        assertTrue(sensorManager.getListeners().isEmpty());
    }

    /**
     * Fields are volatile because the worker thread writes them while the test thread polls them.
     */
    private static class RecordingListener implements DeviceMotionListener {
        volatile float[] orientation;
        volatile int updates;
        final List<Integer> accuracies = new ArrayList<>();

        @Override
        public void onDeviceOrientationChanged(final float[] orientation) {
            // Copied so that later writes to the passed array do not change the stored
            // orientation.
            this.orientation = orientation.clone();
            updates++;
        }

        @Override
        public void onScreenOrientationChanged(final int screenOrientation) {
            // Accuracy changes arrive through this callback, so the values it receives are kept in
            // accuracies.
            accuracies.add(screenOrientation);
        }

        @Override
        public void onDeviceRotationChanged(final float[] rotationMatrix) {
        }
    }
}
