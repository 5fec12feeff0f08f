/*
 * Estimates a position in the plane from three base points and a measured distance to each, and
 * also converts between a reading and a distance and computes two list statistics. GetLineAngle
 * and GetCircularCoordinate share one angle convention and undo each other. CalculateCoordinate
 * intersects pairs of distance circles through GetTwoCircularPoint and averages the chosen points,
 * or else steps out from one base along a mean bearing. CalculateCoordinateByScale instead splits
 * each base-to-base segment by the ratio of its two values. The map overload picks one of these
 * two methods and can filter the result through IsAreaIn.
 */
package com.obvania.location.Utils;

import com.obvania.location.Model.Point;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CalculateHelper {

	// 获取两点之间距离
	public static double GetLineDistance(Point pointA, Point pointB) {
		return  Math.abs(Math.sqrt(Math.pow(pointA.getX() - pointB.getX(), 2) + Math.pow(pointA.getY() - pointB.getY(), 2)));
	}
	
	// 计算角度
	public static double GetLineAngle(Point pointA, Point pointB) {
		// Returns degrees in [0,360): with A at (0,0), B at (3,4) gives 53.13 and B at (3,-4)
		// gives 126.87, B at (3,0) gives 0 and B at (0,4) gives 270. Coincident points give -1.
		double ab = GetLineDistance(pointA, pointB);
		// Coincident points have no direction; -1 falls outside every range GetCircularCoordinate
		// handles, so it maps back to the center.
		if(ab == 0)
			return -1;
		Point point_e = new Point(pointB.getX() - pointA.getX(), pointB.getY()-pointA.getY());
		
		// The absolute sine gives an angle in [0,90] from the x axis, which the quadrant tests
		// then place.
		double sinValue = Math.abs(point_e.getY() / ab);
		double angle = Math.asin(sinValue) / Math.PI * 180;
		
		//第一象限
		if (point_e.getX() > 0 && point_e.getY() >= 0)
		{
			return angle;
		}
		//第二象限
		else if (point_e.getX() >= 0 && point_e.getY() < 0)
		{
			return 180 - angle;
		}
		//第三象限
		else if  (point_e.getX() <= 0 && point_e.getY() <= 0)
		{
			return 180 + angle;
		}
		//第四象限
		else if  (point_e.getX() <= 0 && point_e.getY() > 0)
		{
			return 360 - angle;
		}
		return -1;
	}
	
	//获取相对圆心的角度的，圆周点的实际相对坐标
	public static Point GetCircularCoordinate(Point pointA, double radius, double angle)
	{
		// An angle outside [0,360), such as -1, matches no branch and leaves both offsets 0, so
		// the center is returned. Example: center (0,0), radius 5 and angle 126.87 give (3,-4),
		// which undoes GetLineAngle.
		double x = 0;
		double y = 0;	
		//第一象限
		//Xm + r * COS(b)
		//YO + r * sin(b)
		if (angle >= 0 && angle < 90)
		{
			double radian = angle / 180 * Math.PI;
			x = radius * Math.cos(radian);
			y = radius * Math.sin(radian);
		}
		//第二象限
		//Xm + r * COS(180-b)
		//YO - r * sin(180-b)
		else if  (angle >= 90 && angle < 180)
		{
			double radian = (180-angle) / 180 * Math.PI;
			x = radius * Math.cos(radian);
			y = radius * Math.sin(radian) * -1;
		}
		//第三象限
		//Xm - r * COS(b-180)
		//YO - r * sin(b-180)
		else if  (angle >= 180 && angle < 270)
		{
			double radian = (angle-180) / 180 * Math.PI;
			x = radius * Math.cos(radian) * -1;
			y = radius * Math.sin(radian) * -1;
		}
		//第四象限
		//Xm - r * COS(360-b)
		//Y0 + r * sin(360-b)
		else if  (angle >= 270 && angle < 360)
		{
			double radian = (360 - angle) / 180 * Math.PI;
			x = radius * Math.cos(radian) * -1;
			y = radius * Math.sin(radian);
		}
		x = x + pointA.getX();
		y = y + pointA.getY();
		return new Point(x,y);
	}
	
	//计算两个圆的交点
	public static List<Point> GetTwoCircularPoint(Point pointA, double radius1, Point pointB, double radius2)
	{
		double ab = GetLineDistance(pointA, pointB);
		
		// Equal centers have no direction between them, so no point is given.
		if (ab == 0)
		{
			return null;
		}
		else if (ab == radius1 + radius2)
		{
			// Tangent from outside, tested by exact equality: the one point is radius1 from A
			// toward B.
			double angle_bao = GetLineAngle(pointA, pointB);
			List<Point> points = new ArrayList<Point>();
			points.add(GetCircularCoordinate(pointA, radius1,angle_bao));
			return points;
		}
		else if (ab > radius1 + radius2)
		{
			return null;
		}
		else if (ab < radius1 + radius2)
		{
			if (ab < Math.abs(radius1 - radius2))
			{
				return null;
			}
			
			// Law of cosines for the angle at A, turned either way from the line AB, in radians.
			double angle_bam = Math.acos((radius1 * radius1 + ab * ab - radius2 * radius2) / (2 * radius1 * ab));
			// atan2 gives B's bearing in standard radians, unlike GetLineAngle. Example: A (0,0)
			// with r1 5 and B (8,0) with r2 5 give a cosine of 0.8, about 36.87 degrees, so m1 =
			// (4,3) and m2 = (4,-3). When ab equals |radius1 - radius2| the cosine is ±1 and both
			// points coincide.
			double angle_bao = Math.atan2(pointB.getY() - pointA.getY(), pointB.getX() - pointA.getX());
			
			Point m1 = new Point(pointA.getX() + radius1 * Math.cos(angle_bao + angle_bam), pointA.getY() + radius1 * Math.sin(angle_bao + angle_bam));
			Point m2 = new Point(pointA.getX() + radius1 * Math.cos(angle_bao - angle_bam), pointA.getY() + radius1 * Math.sin(angle_bao - angle_bam));
			List<Point> points = new ArrayList<Point>();
			points.add(m1);
			points.add(m2);
			return points;
		}
		return null;
	}
	
	/**
	 * Keeps the intersection nearest pointC. On a tie the first one stays, because only a strictly
	 * shorter distance replaces it.
	 */
	public static Point GetTwoCircularPoint(Point pointA, double radius1, Point pointB, double radius2, Point pointC)
	{
		List<Point> points = GetTwoCircularPoint(pointA, radius1, pointB, radius2);
		if (points != null && points.size() > 0)
		{
			if (points.size() == 1)
			{
				return points.get(0);
			}
			else
			{
				Point output = points.get(0);
				double d = GetLineDistance(points.get(0),pointC);
				
				for(Point item : points)
				{
					double distance = GetLineDistance(item, pointC);
					if (distance < d)
					{
						d = distance;
						output = item;
					}
				}
				return output;
			}
		}
		return null;
	}
	
	
	//计算绝对距离类算法
	public static Point CalculateCoordinate(Point pointA, Point pointB, Point pointC, double am, double bm, double cm)
	{
		if(am < 0 || bm < 0 || cm < 0 )
			return null;

		double ab = GetLineDistance(pointA, pointB);
		double ac = GetLineDistance(pointA, pointC);
		double bc = GetLineDistance(pointB,pointC);
		
		boolean ammb = false;
		boolean ammc = false;
		boolean bmmc = false;
		// A pair is tried only when its values sum past the base separation, so exact tangency
		// alone does not qualify; if no pair qualifies, the fallback branch runs.
		if (am + bm > ab)
		{
			ammb = true;
		}
		
		if (am + cm > ac)
		{
			ammc = true;
		}
		
		if (bm + cm > bc)
		{
			bmmc = true;
		}
		
		if (ammb || ammc || bmmc)
		{
			List<Point> points = new ArrayList<Point>();
			if (ammb)
			{
				// The third base picks between the two intersections, so each pair adds at most
				// one point.
				Point m = GetTwoCircularPoint(pointA, am, pointB, bm, pointC);
				if (m != null)
				{
					points.add(m);
				}
			}
			if (ammc)
			{
				Point m = GetTwoCircularPoint(pointA, am, pointC, cm, pointB);
				if (m != null)
				{
					points.add(m);
				}
			}
			if (bmmc)
			{
				Point m = GetTwoCircularPoint(pointB, bm, pointC, cm, pointA);
				if (m != null)
				{
					points.add(m);
				}
			}
			// If every tried pair failed, for example with one circle inside the other, this is
			// skipped and the method returns null.
			if (points.size() > 0)
			{
				double x_sum = 0;
				double y_sum = 0;
				for (int i = 0; i < points.size(); i++)
				{
					Point point = points.get(i);
					x_sum += point.getX();
					y_sum += point.getY();
				}
				double x = x_sum / points.size();
				double y = y_sum / points.size();
				
				return new Point(x,y);
			}
		}
		else
		{
			// No pair of circles reaches across its base, so the result is placed at the largest
			// value's distance from its base, along the mean of that base's bearings to the other
			// two. Example: A (0,0) with the largest value 6, B (10,0) at 0 degrees and C (10,10)
			// at 45 degrees give a mean of 22.5, which yields about (5.54, 2.30).
			Map<Point, Double> distances = new Hashtable<Point, Double>();
			distances.put(pointA, am);
			distances.put(pointB, bm);
			distances.put(pointC, cm);
			
			//按距离从大到小排序，以距离最远的点为圆心，取其到另外两点角度的平均值
			List<Map.Entry<Point, Double>> dOrder = new ArrayList<Map.Entry<Point, Double>>(distances.entrySet());
			Collections.sort(dOrder, new Comparator<Map.Entry<Point, Double>>() {

				@Override
				public int compare(Map.Entry<Point, Double> lhs,Map.Entry<Point, Double> rhs) {
					return Double.compare(rhs.getValue(), lhs.getValue());
				}
			});
			
			double angle = (CalculateHelper.GetLineAngle(dOrder.get(0).getKey(), dOrder.get(1).getKey()) + CalculateHelper.GetLineAngle(dOrder.get(0).getKey(), dOrder.get(2).getKey())) / 2;
			
			return CalculateHelper.GetCircularCoordinate(dOrder.get(0).getKey(), dOrder.get(0).getValue(), angle);
		}
		return null;
	}
	
	//计算比例类算法
	public static Point CalculateCoordinateByScale(Point pointA, Point pointB, Point pointC, double am, double bm, double cm)
	{
		if(am < 0 || bm < 0 || cm < 0 )
			return null;

		double ab = GetLineDistance(pointA, pointB);
		double ac = GetLineDistance(pointA, pointC);
		double bc = GetLineDistance(pointB,pointC);
		
		// Each estimate divides a base-to-base segment in the ratio of the two values: ab 10, am 2
		// and bm 3 put c_ab 4 from A toward B. Coincident bases give angle -1, and so the estimate
		// is the first base itself.
		Point c_ab = GetCircularCoordinate(pointA, (ab / (am + bm) * am), GetLineAngle(pointA, pointB));
		Point c_ac = GetCircularCoordinate(pointA, (ac / (am + cm) * am), GetLineAngle(pointA, pointC));
		Point c_bc = GetCircularCoordinate(pointB, (bc / (bm + cm) * bm), GetLineAngle(pointB, pointC));
		
		List<Point> points = new ArrayList<Point>();
		if (c_ab != null)
		{
			points.add(c_ab);
		}
		if (c_ac != null)
		{
			points.add(c_ac);
		}
		if (c_bc != null)
		{
			points.add(c_bc);
		}
		if (points.size() > 0)
		{
			double x_sum = 0;
			double y_sum = 0;
			for (int i = 0; i < points.size(); i++)
			{
				Point point = points.get(i);
				x_sum += point.getX();
				y_sum += point.getY();
			}
			double x = x_sum / points.size();
			double y = y_sum / points.size();
			
			return new Point(x,y);
		}
		return null;
	
	}
	
	
	
	/**
	 * A, B and C are the first three entries in the map's iteration order; further entries are
	 * ignored.
	 */
	public static Point CalculateCoordinate(Map<Point, Double> distances, boolean isScale, boolean isAreaIn)
	{
		if (distances.size() < 3)
		{
			return null;
		}
		else
		{
			List<Map.Entry<Point, Double>> entries = new ArrayList<Map.Entry<Point, Double>>(distances.entrySet());
			Point pointA = entries.get(0).getKey();
			double am = entries.get(0).getValue();
			Point pointB = entries.get(1).getKey();
			double bm = entries.get(1).getValue();
			Point pointC = entries.get(2).getKey();
			double cm = entries.get(2).getValue();
			
			Point result = null;
			if (isScale)
				result = CalculateCoordinateByScale(pointA, pointB, pointC, am, bm, cm);
			else
				result = CalculateCoordinate(pointA, pointB, pointC, am, bm, cm);
			if (result != null && isAreaIn)
			{
				if (!IsAreaIn(pointA, pointB, pointC, result))
				{
					return null;
				}
			}
			return result;
		}
	}
	
	
	/**
	 * Checks the box spanned by the bases with strict bounds, not the triangle. For bases (0,0),
	 * (10,0) and (0,10), the point (9,9) passes, and (10,5) fails because it lies on the edge.
	 */
	public static boolean IsAreaIn(Point pointA, Point pointB, Point pointC, Point result)
	{
		double minX = pointA.getX();
		double minY = pointA.getY();
		
		if (minX > pointB.getX())
			minX = pointB.getX();
		if (minX > pointC.getX())
			minX = pointC.getX();
				
		if (minY > pointB.getY())
			minY = pointB.getY();
		if (minY > pointC.getY())
			minY = pointC.getY();
		
		double maxX = pointA.getX();
		double maxY = pointA.getY();
				
		if (maxX < pointB.getX())
			maxX = pointB.getX();
		if (maxX < pointC.getX())
			maxX = pointC.getX();
				
		if (maxY < pointB.getY())
			maxY = pointB.getY();
		if (maxY < pointC.getY())
			maxY = pointC.getY();
	
		if (result.getX() > minX 
				&& result.getX() < maxX 
				&& result.getY() > minY 
				&& result.getY() < maxY)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * A reading of 0 gives -1. Otherwise the ratio to m1Rssi selects a curve: -50 against -59 is
	 * 0.8475 and gives 0.19, -65 against -59 is 1.1017 and gives 2.01, and a ratio of 1 gives
	 * 1.01.
	 */
	public static double RssiToDistance(double rssi, double m1Rssi)
	{
		double distance = -1;
		try
		{
			if (rssi == 0) 
			{
				return -1;
			}
			else
			{
				double ratio = rssi / m1Rssi;
				if (ratio < 1.0) 
				{
					distance = Math.pow(ratio, 10);
				}
				else
				{
					distance = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
				}
				
				// Rounds to two decimals by formatting and parsing back; if either step throws,
				// the catch returns the unrounded distance.
				DecimalFormat df   = new DecimalFormat("#.00");
				return Double.valueOf(df.format(distance));
			}
		}
		catch(Exception ex)
		{
			return distance;
		}
	}
	
	/**
	 * A distance of 0 makes log10 negative infinity, so the result is negative infinity.
	 */
	public static double DistanceToRssi(double distance, double m1Rssi)
	{
		// A - 10n * lg(d0)
		double n = 2;
		// Log-distance model with exponent 2, and the result is never positive. At 1 m log10 is 0,
		// so a reference of -59 returns -59, and 10 m returns -79.
		return Math.abs(10 * n * Math.log10(distance) - m1Rssi) * -1;
	}
	
	/**
	 * An empty list gives 0 divided by 0, which is NaN.
	 */
	public static double Average(List<Double> list)
	{
		double sum = 0;
		for(int i=0;i<list.size();i++)
		{
			sum += list.get(i);
		}
		return sum / list.size();
	}
	
	public static double Medium(List<Double> list)
	{
		// Sorts the caller's list in place. With an even count the upper middle is taken:
		// [1.2, 2.5, 3.7] gives 2.5. An empty list throws.
		Collections.sort(list, new Comparator<Double>() {

			@Override
			public int compare(Double lhs,Double rhs) {
				return Double.compare(lhs, rhs);
			}
		});
		return list.get(list.size() / 2);
	}
}
