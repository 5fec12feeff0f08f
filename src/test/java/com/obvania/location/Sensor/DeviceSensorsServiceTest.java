package com.obvania.location.Sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DeviceSensorsServiceTest {

    @Test
    public void compassTextNamesFourQuarters() {
        DeviceSensorsService service = new DeviceSensorsService(RuntimeEnvironment.getApplication(), null);
        String north = service.GetDirection(0);
        assertEquals(4, new HashSet<String>(Arrays.asList(north, service.GetDirection(90),
                service.GetDirection(180), service.GetDirection(270))).size());
        assertEquals(north, service.GetDirection(350));
        assertEquals(north, service.GetDirection(-10));
        assertNotEquals(north, service.GetDirection(45));
        service.Destroy();
    }
}
