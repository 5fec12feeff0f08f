/*
 * Describes a circular area by ID, name, center point and radius, and selects the base stations
 * that lie within that radius of the center.
 */
package com.obvania.location.Model;

import com.obvania.location.Utils.CalculateHelper;

import java.util.ArrayList;
import java.util.List;

public class Area {
    private int ID;
    public int getID(){return this.ID;}
    private String Name;
    public String getName(){return this.Name;}
    private Point CenterPoint;
    public Point getCenterPoint(){return this.CenterPoint;}
    private double Radius;//0为一个点
    public double getRadius() {return Radius;}

    public Area(int id,String name,Point centerPoint,double radius)
    {
        this.ID=id;
        this.Name=name;
        this.CenterPoint=centerPoint;
        this.Radius=radius;
    }
    /**
     * 获取区域内的基站
     * @return 区域半径内的基站列表,列表为空时返回null
     */
    public List<BTS> GetAreaInBTS(List<BTS> btsList) {
        // Null or empty input gives null, but otherwise a new list is returned even when no
        // station falls inside, so callers see both null and empty results.
        if (btsList == null || btsList.size() == 0)
            return null;
        List<BTS> list=new ArrayList<BTS>();
        for (int j = 0; j < btsList.size(); j++){
            double distance = CalculateHelper.GetLineDistance(this.CenterPoint, btsList.get(j));
            // The bound is inclusive, so with radius 5 a station at 5.0 is kept; a negative
            // distance is skipped, and radius 0 keeps only stations at distance exactly 0.
            if(distance>=0&&distance<=this.Radius)
                list.add(btsList.get(j));
        }
        return list;
    }
}
