/*
 * Checks DeviceSensorsService under Robolectric. GetDirection gives four distinct quarter names,
 * and angles just below 360 and below 0 fall back to north. A run of accelerometer dips marks the
 * device as moving at a bounded speed, and Destroy ends the timer thread the service starts.
 */
package com.obvania.location.Sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeviceSensorsServiceTest {

    @Test
    public void compassTextNamesFourQuarters() {
        DeviceSensorsService service = new DeviceSensorsService(RuntimeEnvironment.getApplication(), null);
        String north = service.GetDirection(0);
        // Only distinctness is asserted, not the text, so the names themselves are free to change.
        assertEquals(4, new HashSet<String>(Arrays.asList(north, service.GetDirection(90),
                service.GetDirection(180), service.GetDirection(270))).size());
        // 350 and -10 both give north, so the north quarter spans both sides of 0, while 45
        // already gives a different name.
        assertEquals(north, service.GetDirection(350));
        assertEquals(north, service.GetDirection(-10));
        assertNotEquals(north, service.GetDirection(45));
        service.Destroy();
    }

    @Test
    public void steadyStepsKeepASteadySpeedAndDestroyEndsTheTimer() throws Exception {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Taking a snapshot before construction lets the new timer thread be found by difference.
        // java.util.Timer threads are named "Timer-" plus a number by default.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        DeviceSensorsService service = new DeviceSensorsService(RuntimeEnvironment.getApplication(), null);
        Thread timer = null;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread) && thread.getName().startsWith("Timer"))
                timer = thread;
        // Waits until IsRuning is set, so no step is sent before the service is listening.
        while (!service.IsRuning)
            Thread.sleep(10);
        // Eight steps at least 300 ms apart: never more than 1 / 0.3 steps a second.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(300);
            // Each event is one 7 m/s² dip on z, the same value LocationServerTest uses for a
            // step.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 7}).build(), accelerometer);
        }
        assertTrue(service.IsMoving);
        // 3.4 sits just above 1 / 0.3 ≈ 3.33, which leaves room for timing jitter in the 300 ms
        // spacing.
        assertTrue("speed " + service.Speed, service.Speed > 0 && service.Speed <= 3.4);
        service.Destroy();
        // The 2 s limit makes a timer that never ends fail the next assertion instead of hanging
        // the run. If no timer thread was found, timer is null and join throws.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }
}
