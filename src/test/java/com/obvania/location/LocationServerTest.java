/*
 * Drives LocationServer under Robolectric. Most tests build options with one area and a set of
 * beacons, start the server, feed scan packets through the callback the shadow Bluetooth adapter
 * captured, and poll what the listener collected. Listener state uses thread-safe collections and
 * a volatile flag because callbacks arrive on the server's threads while the test thread reads
 * them. The rest check area lookup, neighbour sorting and scaling, refused input, a quick restart,
 * and unknown serials.
 */
package com.obvania.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.obvania.location.LocationOptions.LocationMode;
import com.obvania.location.Model.Area;
import com.obvania.location.Model.BTS;
import com.obvania.location.Model.Location;
import com.obvania.location.Model.Point;
import com.obvania.location.Utils.CalculateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LocationServerTest {
    /**
     * advertise turns the last two characters of a serial into the last MAC byte, so each serial
     * always maps to the same device.
     */
    private static final String A = "TZ0000000001", B = "TZ0000000002", C = "TZ0000000003";
    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
    /**
     * CopyOnWriteArrayList lets the test thread index and stream the list while callbacks append
     * to it, without a ConcurrentModificationException.
     */
    private final List<Location> locations = new CopyOnWriteArrayList<Location>();
    private final List<Integer> headings = new CopyOnWriteArrayList<Integer>();
    /**
     * Holds every thread that delivered a location callback, which the restart test counts.
     */
    private final Set<Thread> senders = ConcurrentHashMap.newKeySet();
    private volatile boolean moving;
    private BluetoothAdapter.LeScanCallback scan;
    private LocationServer server;

    private final LocationListener listener = new LocationListener() {
        public void onReceiveLocation(Location location) {
            // The thread is recorded before the null check, so a thread that delivers only null
            // locations still counts.
            senders.add(Thread.currentThread());
            if (location != null)
                locations.add(location);
        }

        public void onReceiveSensorIsMove(boolean isMove) {
            // OR-ing keeps the flag true once any callback reported movement; a later false does
            // not clear it.
            moving |= isMove;
        }

        public void onReceiveSensorDirection(int angle) {
            headings.add(angle);
        }
    };

    @Before
    public void setUp() {
        shadowOf(adapter).setEnabled(true);
        // These AppBase settings are static and outlive each test, so every test starts from the
        // same values; the sensor test turns scaling back on for itself.
        AppBase.Sys_MaxDistance = 10;
        AppBase.Sys_LocationBufferTime = 100;
        AppBase.Sys_AlgorithmScale = false;
        AppBase.Sys_IsMacAddress = false;
    }

    @After
    public void tearDown() {
        // Runs even when an assertion failed, so a started server does not keep running into later
        // tests.
        if (server != null)
            server.Stop();
    }

    /**
     * The single area 7 at (3,3) with radius 5 holds all three triangle beacons, each about 4.24
     * from its centre. The server is kept in the field so tearDown stops it.
     */
    private LocationServer server(LocationMode mode, double scale, long interval, BTS... beacons) throws Exception {
        List<Area> areas = Arrays.asList(new Area(7, "Hall", new Point(3, 3), 5));
        server = new LocationServer(new LocationOptions(context, mode, areas, Arrays.asList(beacons), scale, interval), listener);
        return server;
    }

    private void start() throws Exception {
        assertTrue(server.Start());
        // Packets can only be fed once the server's scan callback is registered on the shadow
        // adapter, so start waits for it.
        scan = LocationExample.AwaitScan(adapter);
    }

    private void advertise(String sn, int rssi) {
        // "TZ0000000002".substring(10) is "02", which gives C1:00:00:00:00:02. Every packet claims
        // -59 at 1 m.
        scan.onLeScan(adapter.getRemoteDevice("C1:00:00:00:00:" + sn.substring(10)), rssi, LocationExample.ScanRecord(sn, -59));
    }

    /** Runs tick every 100 ms until done holds or the time is up. */
    private static boolean until(BooleanSupplier done, long millis, Runnable tick) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // done is checked before each tick, so an already-true condition returns without ticking.
        // The final check after the deadline gives the result.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            tick.run();
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }

    private BTS[] triangle() {
        return new BTS[]{new BTS(A, new Point(0, 0)), new BTS(B, new Point(6, 0)), new BTS(C, new Point(0, 6))};
    }

    /** 2.8 m from A and 4.29 m from B and C, against -59 at 1 m. */
    private void advertiseTriangle() {
        // Sent on every tick, so each buffer window holds readings from all three beacons.
        advertise(A, -68);
        advertise(B, -72);
        advertise(C, -72);
    }

    @Test
    public void hightModeFixesFromThreeBeacons() throws Exception {
        server(LocationMode.Hight, 1, 1000, triangle());
        start();
        assertTrue(until(() -> !locations.isEmpty(), 8000, this::advertiseTriangle));
        Location location = locations.get(0);
        assertEquals(7, location.getAreaID());
        assertEquals(4, location.getAccuracy(), 0);
        // IsAreaIn is the strict box around the anchors (see CalculateHelperTest), so the fix must
        // lie inside the triangle's bounding box.
        assertTrue(CalculateHelper.IsAreaIn(new Point(0, 0), new Point(6, 0), new Point(0, 6), location));
        // Each pair of circles meets, nearest the third beacon, at (2.12,1.83), (1.83,2.12) and
        // (2.55,2.55), and the fix is their mean.
        assertEquals(2.1666, location.getX(), 1e-4);
        assertEquals(2.1666, location.getY(), 1e-4);
    }

    @Test
    public void defaultModeFixesOnTheLineBetweenTwoBeacons() throws Exception {
        server(LocationMode.Default, 1, 1000, new BTS(A, new Point(0, 0)), new BTS(B, new Point(8, 0)));
        start();
        assertTrue(until(() -> !locations.isEmpty(), 8000, () -> {
            // Against -59, -66 is 2.25 m and -74 is 5.27 m, the same readings BTSExtensionsTest
            // turns into distances.
            advertise(A, -66);
            advertise(B, -74);
        }));
        // 2.25 m from A, the nearer one, toward B.
        assertEquals(2.25, locations.get(0).getX(), 1e-9);
        assertEquals(0, locations.get(0).getY(), 1e-9);
    }

    @Test
    public void sensorsGiveMovementHeadingAndDeadReckoning() throws Exception {
        SensorManager sensors = context.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        // Both sensors are registered before server() builds and starts the server.
        shadowOf(sensors).addSensor(magnetic);
        // The scale algorithm gives every fix from the same RSSI the same point, so a move is
        // dead reckoning.
        AppBase.Sys_AlgorithmScale = true;
        server(LocationMode.Hight, 1, 2000, triangle());
        start();
        // Lying flat with the field toward -x heads east, toward +y north; 7 m/s² is a step's dip.
        float[] east = {-30, 0, -30}, north = {0, 30, -30};
        // Done needs reported movement, a heading of 90 before a later 0 (east, then north), and
        // some fix more than 0.5 m from the first one.
        boolean done = until(() -> moving && headings.contains(90) && headings.indexOf(0) > headings.indexOf(90)
                && locations.stream().anyMatch(l -> CalculateHelper.GetLineDistance(l, locations.get(0)) > 0.5), 10000, () -> {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 7}).build(), accelerometer);
            // The field turns north only after 90 has been reported, which orders the headings the
            // done condition looks for.
            float[] field = headings.contains(90) ? north : east;
            // clone gives each event its own values array, so no two events share one.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, field.clone()).build(), magnetic);
            advertiseTriangle();
        });
        // The message shows which part of the condition was still missing when time ran out.
        assertTrue("moving " + moving + ", headings " + headings + ", locations " + locations.size(), done);
        assertTrue(server.getTotalStep() >= 3);
    }

    @Test
    public void areasHoldTheBeaconsWithinTheirRadius() throws Exception {
        BTS a = new BTS(A, new Point(0, 0)), b = new BTS(B, new Point(3, 4)), c = new BTS(C, new Point(6, 8));
        Area hall = new Area(1, "Hall", new Point(0, 0), 5), spot = new Area(2, "Spot", new Point(6, 8), 0);
        // B at (3,4) lies exactly 5 from the hall's centre and is inside, so the radius is
        // inclusive; C lies 10 away and is not. Spot, with radius 0, holds only C at its centre.
        assertEquals(Arrays.asList(a, b), hall.GetAreaInBTS(Arrays.asList(a, b, c)));
        assertEquals(Arrays.asList(c), spot.GetAreaInBTS(Arrays.asList(a, b, c)));
        // An empty beacon list gives null, not an empty list.
        assertNull(hall.GetAreaInBTS(new ArrayList<BTS>()));
        LocationServer server = new LocationServer(new LocationOptions(context, LocationMode.Default,
                Arrays.asList(hall, spot), Arrays.asList(a, b, c), 1, 1000), null);
        // The server is never started here; only its area lookup by serial is used.
        assertEquals(Arrays.asList(hall), server.getArea(B));
        assertEquals(Arrays.asList(spot), server.getArea(C));
        // An unknown serial gives an empty list rather than null.
        assertTrue(server.getArea("TZ0000000009").isEmpty());
    }

    @Test
    public void neighboursSortByTheirScaledDistance() throws Exception {
        BTS a = new BTS(A, new Point(0, 0)), b = new BTS(B, new Point(10, 0)), c = new BTS(C, new Point(5, 3)),
                d = new BTS("TZ0000000004", new Point(-2, 0));
        // Scale 0.5: toScale doubles and fromScale halves (2 to 4 and back), so reported distances
        // are half the map distances.
        LocationServer server = server(LocationMode.Default, 0.5, 1000, a, b, c, d);
        // A is left out of its own neighbours. The other three come nearest first: D at 2 gives 1,
        // C at sqrt(34) gives about 2.92, and B at 10 gives 5.
        List<BTS> near = server.getNearBTSSort(a);
        assertEquals(3, near.size());
        assertEquals(d.getID(), near.get(0).getID());
        assertEquals(c.getID(), near.get(1).getID());
        assertEquals(b.getID(), near.get(2).getID());
        assertEquals(1, near.get(0).getDistance(), 1e-9);
        assertEquals(5, near.get(2).getDistance(), 1e-9);
        // D lies beyond A, so only C is between A and B.
        List<BTS> between = server.getBetweenTwoLine(a, b);
        assertEquals(1, between.size());
        assertEquals(c.getID(), between.get(0).getID());
        // C's distance is measured from the first argument, A, and then scaled by 0.5.
        assertEquals(Math.sqrt(34) * 0.5, between.get(0).getDistance(), 1e-9);
        assertEquals(4, server.toScale(2), 0);
        assertEquals(2, server.fromScale(4), 0);
    }

    @Test
    public void refusesWhatItCannotUse() throws Exception {
        // Null areas together with an empty beacon list make the constructor throw.
        assertThrows(Exception.class, () -> new LocationServer(new LocationOptions(context, LocationMode.Default,
                null, new ArrayList<BTS>(), 1, 1000), listener));
        shadowOf(adapter).setEnabled(false);
        // With Bluetooth disabled, Start returns false rather than throwing.
        assertFalse(server(LocationMode.Default, 1, 1000, triangle()).Start());
    }

    @Test
    public void aQuickRestartLeavesOneThreadSendingLocations() throws Exception {
        server(LocationMode.Default, 1, 1000, triangle());
        assertTrue(server.Start());
        // Stop followed at once by Start must not leave the first run's sender thread alive next
        // to the new one.
        server.Stop();
        assertTrue(server.Start());
        Thread.sleep(100);
        // The 100 ms wait lets callbacks already under way from the stopped run finish before the
        // set is cleared.
        senders.clear();
        Thread.sleep(2500);
        assertEquals(1, senders.size());
    }

    @Test
    public void packetsOfUnknownSerialsChangeNothing() throws Exception {
        server(LocationMode.Default, 1, 1000, new BTS(A, new Point(0, 0)), new BTS(B, new Point(8, 0)));
        start();
        // assertFalse expects the wait to time out: 3 s of packets from a serial that matches no
        // configured beacon give no fix.
        assertFalse(until(() -> !locations.isEmpty(), 3000, () -> advertise("TZ0000000009", -66)));
    }
}
