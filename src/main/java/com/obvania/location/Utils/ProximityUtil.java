/*
 * Sorts each distance into a band (up to 1, up to 3, up to 10) and returns the band that strictly
 * outnumbers both others; ties, null and empty lists give Unknown. Example: [0.5, 2, 2.5] is Near,
 * while [0.5, 2] is Unknown.
 */
package com.obvania.location.Utils;

import com.obvania.location.Model.Proximity;

import java.util.List;

public class ProximityUtil {
	public static Proximity GetProximity(List<Double> dList)
	{
		int unknown = 0;
		int immediate = 0;
		int near = 0;
		int far = 0;
		
		if (dList == null || dList.size() == 0)
		{
			return Proximity.Unknown;
		}
		
		for(int i = 0; i < dList.size(); i ++)
		{
			double d = dList.get(i);
			if (d <= 1)
			{
				immediate++;
			}
			else if (d <= 3)
			{
				near++;
			}
			else if (d <= 10)
			{
				far++;
			}
			else
			{
				unknown++;
			}
		}
		if (immediate > near && immediate > far)
		{
			return Proximity.Immediate;
		}
		else if (near > immediate && near > far)
		{
			return Proximity.Near;
		}
		else if (far > immediate && far > near)
		{
			return Proximity.Far;
		}
		else
		{
			return Proximity.Unknown;
		}
	}
}
