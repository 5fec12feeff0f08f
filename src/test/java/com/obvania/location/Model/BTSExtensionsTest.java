/*
 * Checks the per-beacon buffer. Readings collect over a Sys_LocationBufferTime window, and the
 * reading that arrives after the window has passed yields the median distance of the whole window
 * and its proximity class. Also checks directly that ProximityUtil picks a class only on a strict
 * majority.
 */
package com.obvania.location.Model;

import static org.junit.Assert.assertEquals;

import com.obvania.location.AppBase;
import com.obvania.location.Utils.ProximityUtil;

import org.junit.Test;

import java.util.Arrays;

public class BTSExtensionsTest {

    private static Ibeacon reading(int rssi) {
        Ibeacon ibeacon = new Ibeacon();
        ibeacon.RSSI = rssi;
        ibeacon.MeasuredPower = -59;
        return ibeacon;
    }

    @Test
    public void eachBufferWindowGivesTheMedianDistanceAndItsRange() throws Exception {
        // The window is static, so it is set before construction, and 50 ms is short enough for
        // the 80 ms sleeps to pass it.
        AppBase.Sys_LocationBufferTime = 50;
        BTSExtensions bts = new BTSExtensions("TZ0000000001", new Point(0, 0));
        bts.ScanAdd(reading(-66));
        bts.ScanAdd(reading(-62));
        // Until a window closes, distance is -1 and the range is Unknown.
        assertEquals(-1, bts.getDistance(), 0);
        assertEquals(Proximity.Unknown, bts.getProximityRange());
        Thread.sleep(80);
        // 2.25, 1.43 and 2.8 m: all near.
        bts.ScanAdd(reading(-68));
        // The sorted window 1.43, 2.25, 2.8 has 2.25 as its median.
        assertEquals(2.25, bts.getDistance(), 0);
        assertEquals(Proximity.Near, bts.getProximityRange());
        // 5.27, 0.49 and 5.83 m: far wins.
        bts.ScanAdd(reading(-74));
        bts.ScanAdd(reading(-55));
        Thread.sleep(80);
        bts.ScanAdd(reading(-75));
        assertEquals(5.27, bts.getDistance(), 0);
        // The median of 0.49, 5.27, 5.83 is 5.27. One Immediate reading against two Far ones makes
        // the range Far.
        assertEquals(Proximity.Far, bts.getProximityRange());
    }

    @Test
    public void onlyAStrictLargestCountDecidesTheRange() {
        assertEquals(Proximity.Immediate, ProximityUtil.GetProximity(Arrays.asList(0.5, 1.0, 2.0)));
        // One against one is a tie, which gives Unknown.
        assertEquals(Proximity.Unknown, ProximityUtil.GetProximity(Arrays.asList(0.5, 2.0)));
        // 11 and 12 m count toward no class here, so the single near reading wins.
        assertEquals(Proximity.Near, ProximityUtil.GetProximity(Arrays.asList(11.0, 12.0, 2.0)));
        assertEquals(Proximity.Unknown, ProximityUtil.GetProximity(null));
    }
}
