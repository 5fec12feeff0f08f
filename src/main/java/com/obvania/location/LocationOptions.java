/*
 * Bundles the settings for a location run: context, mode, areas, base stations, scale and
 * interval. The constructor normalizes its input: a null or empty list is stored as null, so users
 * test only for null, and an interval under 1000 is raised to 1000, so 500 becomes 1000.
 */
package com.obvania.location;

import android.content.Context;

import com.obvania.location.Model.Area;
import com.obvania.location.Model.BTS;

import java.util.List;

public class LocationOptions {
    public LocationMode TheLocationMode;
    public Context TheContext;
    public List<Area> AreaList;
    public List<BTS> BTSList;
    public long Interval;
    public double Scale;

    public enum LocationMode {
        Default,
        Hight
    }

    public LocationOptions(Context context, LocationMode locationMode, List<Area> areaList, List<BTS> btsList, double scale, long interval) {
        this.TheContext = context;
        this.TheLocationMode = locationMode;
        this.AreaList = null;
        if (areaList != null && areaList.size() > 0)
            this.AreaList = areaList;
        this.BTSList = null;
        if (btsList != null && btsList.size() > 0)
            this.BTSList = btsList;
        this.Scale = scale;
        this.Interval = interval;
        if (interval < 1000)
            this.Interval = 1000;
    }
}
