/*
 * Pins down CalculateHelper's geometry on anchors at (0,0), (10,0) and (0,10). The tests cover
 * three-circle fixes from exact radii, from the map form and from radii that never meet; the
 * crossing of two circles; the strict bounding box; RSSI to distance and back; the median; and
 * line angle with its inverse.
 */
package com.obvania.location.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvania.location.Model.Point;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

public class CalculateHelperTest {
    private final Point a = new Point(0, 0), b = new Point(10, 0), c = new Point(0, 10);

    @Test
    public void threeBeaconsOnASquaresCornersFixNearTheTruePoint() {
        // The true point (4,3) lies 5, 6.71 and 8.06 from a, b and c.
        double am = 5, bm = Math.sqrt(45), cm = Math.sqrt(65);
        Point truth = new Point(4, 3);
        // With exact radii all three circles pass through (4,3), so the fix must match it to 1e-9.
        assertEquals(0, CalculateHelper.GetLineDistance(truth, CalculateHelper.CalculateCoordinate(a, b, c, am, bm, cm)), 1e-9);
        // Two circles 8 apart with radius 5 meet 3 off the middle on either side, in any direction.
        for (Point to : new Point[]{new Point(8, 0), new Point(0, 8), new Point(-8, 0)}) {
            // up is the midpoint plus 3/8 of the vector turned a quarter: (8,0) gives (4,3), (0,8)
            // gives (-3,4) and (-8,0) gives (-4,-3). Each lies 5 from both centres.
            Point up = new Point(to.getX() / 2 - to.getY() * 3 / 8, to.getY() / 2 + to.getX() * 3 / 8);
            Point met = CalculateHelper.GetTwoCircularPoint(a, 5, to, 5, up);
            assertEquals(0, CalculateHelper.GetLineDistance(up, met), 1e-9);
        }
        // Point defines no equals or hashCode, so the table keys on identity and the three anchors
        // stay three entries.
        Map<Point, Double> distances = new Hashtable<Point, Double>();
        distances.put(a, am);
        distances.put(b, bm);
        distances.put(c, cm);
        Point scaled = CalculateHelper.CalculateCoordinate(distances, true, true);
        // The map form is only required to land within 1 m of the truth, not exactly on it.
        assertTrue(CalculateHelper.GetLineDistance(truth, scaled) < 1);
        // A radius of -1, the value RssiToDistance gives for a zero RSSI, yields null.
        assertNull(CalculateHelper.CalculateCoordinate(a, b, c, -1, bm, cm));
    }

    @Test
    public void circlesThatMeetNoneCentreOnTheFarthestBeacon() {
        // No two radii reach across: the point lies 3 from c, between its rays to a and b.
        Point p = CalculateHelper.CalculateCoordinate(a, b, c, 1, 2, 3);
        assertEquals(3, CalculateHelper.GetLineDistance(c, p), 1e-9);
        assertTrue(CalculateHelper.IsAreaIn(a, b, c, p));
    }

    @Test
    public void areaInIsTheStrictBoxAroundTheAnchors() {
        // (9,9) is inside 0 to 10 on both axes. (5,0) lies on an edge and is out, so edges are
        // excluded. (11,5) lies past the box.
        assertTrue(CalculateHelper.IsAreaIn(a, b, c, new Point(9, 9)));
        assertFalse(CalculateHelper.IsAreaIn(a, b, c, new Point(5, 0)));
        assertFalse(CalculateHelper.IsAreaIn(a, b, c, new Point(11, 5)));
    }

    @Test
    public void rssiAndDistanceConvert() {
        // An RSSI of 0 gives -1. The delta of 0 means distances come back rounded to two decimals:
        // -70 against -59 gives exactly 3.47.
        assertEquals(-1, CalculateHelper.RssiToDistance(0, -59), 0);
        assertEquals(3.47, CalculateHelper.RssiToDistance(-70, -59), 0);
        assertEquals(0.19, CalculateHelper.RssiToDistance(-50, -59), 0);
        assertEquals(-59, CalculateHelper.DistanceToRssi(1, -59), 1e-9);
        // 10 m is 20 below the 1 m power, since -59 − 20·log10(10) = -79.
        assertEquals(-79, CalculateHelper.DistanceToRssi(10, -59), 1e-9);
    }

    @Test
    public void mediumKeepsTheFractionAndTakesTheUpperMiddle() {
        assertEquals(2.5, CalculateHelper.Medium(new ArrayList<Double>(Arrays.asList(3.7, 1.2, 2.5))), 0);
        // With an even count the upper of the two middles wins: 1, 2, 3, 4 gives 3, not the mean
        // 2.5.
        assertEquals(3, CalculateHelper.Medium(new ArrayList<Double>(Arrays.asList(4.0, 1.0, 3.0, 2.0))), 0);
    }

    @Test
    public void lineAngleLeadsBackAlongTheRayInEveryDirection() {
        double[][] cases = {{3, 0, 0}, {-3, 0, 180}, {0, 4, 270}, {0, -4, 90}, {3, 4, 53.13}, {3, -4, 126.87}};
        for (double[] t : cases) {
            Point to = new Point(t[0], t[1]);
            double angle = CalculateHelper.GetLineAngle(a, to);
            // Each expected angle is checked to 0.01, then fed back to GetCircularCoordinate,
            // which must land 10 along the same ray from a.
            assertEquals(t[2], angle, 0.01);
            Point p = CalculateHelper.GetCircularCoordinate(a, 10, angle);
            double length = CalculateHelper.GetLineDistance(a, to);
            assertEquals(10 * t[0] / length, p.getX(), 1e-9);
            assertEquals(10 * t[1] / length, p.getY(), 1e-9);
        }
        // Two equal points have no direction and give -1.
        assertEquals(-1, CalculateHelper.GetLineAngle(a, new Point(0, 0)), 0);
    }
}
