package com.obvania.location;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Environment;

import com.obvania.location.Model.Area;
import com.obvania.location.Model.BTS;
import com.obvania.location.Model.Location;
import com.obvania.location.Model.Point;
import com.obvania.location.Utils.ConvertUtil;
import com.obvania.location.Utils.SNUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The library's start, with Robolectric as the Android host: three beacons, one area and a
 * LocationServer in Hight mode, fed with advertisements for a few seconds.
 * Run it with: mvn -B test -Dtest=LocationExample
 */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {

    /**
     * A scan record as a beacon sends it: flags, the iBeacon frame (4C 00 02 15, UUID, major,
     * minor, 1-metre power), then the serial as service data (a 2-byte UUID and its 12 bytes).
     */
    public static byte[] ScanRecord(String sn, int measuredPower) {
        byte[] frame = new byte[30];
        frame[0] = 0x02;
        frame[1] = 0x01;
        frame[2] = 0x06;
        frame[3] = 0x1A;
        frame[4] = (byte) 0xFF;
        frame[5] = 0x4C;
        frame[7] = 0x02;
        frame[8] = 0x15;
        frame[29] = (byte) measuredPower;
        byte[] serial = ConvertUtil.byteMerger(new byte[]{0x0F, 0x16, 0, 0}, SNUtil.GetSNBytes(sn));
        return ConvertUtil.byteMerger(frame, serial);
    }

    /** The scan callback that the stand-in registered on the adapter, once its scan has started. */
    public static BluetoothAdapter.LeScanCallback AwaitScan(BluetoothAdapter adapter) throws InterruptedException {
        while (true) {
            try {
                return shadowOf(adapter).getSingleLeScanCallback();
            } catch (RuntimeException notYet) {
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new AppBase().InitSys();

        String[] ids = {"TZ0000000001", "TZ0000000002", "TZ0000000003"};
        String[] macs = {"C1:00:00:00:00:01", "C1:00:00:00:00:02", "C1:00:00:00:00:03"};
        int[] rssi = {-68, -72, -72};
        List<BTS> beacons = Arrays.asList(new BTS(ids[0], new Point(0, 0)),
                new BTS(ids[1], new Point(6, 0)), new BTS(ids[2], new Point(0, 6)));
        List<Area> areas = Arrays.asList(new Area(1, "Hall", new Point(3, 3), 5));
        LocationOptions options = new LocationOptions(context, LocationOptions.LocationMode.Hight,
                areas, beacons, 1, 3000);

        LocationServer server = new LocationServer(options, new LocationListener() {
            public void onReceiveLocation(Location location) {
                if (location != null)
                    System.out.printf("location x=%.2f y=%.2f area=%d accuracy=%.0f%n", location.getX(),
                            location.getY(), location.getAreaID(), location.getAccuracy());
            }

            public void onReceiveSensorIsMove(boolean isMove) {
                System.out.println("moving=" + isMove);
            }

            public void onReceiveSensorDirection(int angle) {
                System.out.println("heading=" + angle);
            }
        });
        System.out.println("started=" + server.Start());

        BluetoothAdapter.LeScanCallback scan = AwaitScan(adapter);
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < ids.length; i++)
                scan.onLeScan(adapter.getRemoteDevice(macs[i]), rssi[i], ScanRecord(ids[i], -59));
            Thread.sleep(200);
        }
        server.Stop();
    }
}
