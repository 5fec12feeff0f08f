/*
 * Represents one computed position: a Point plus area ID, accuracy, speed, timestamp and a
 * message. The constructor stamps the current time and starts speed at zero, and accuracy arrives
 * as an int stored in a double. ID and Z have getters but nothing in this class sets them, so they
 * stay 0. clone delegates to super.clone and returns null instead of throwing.
 */
package com.obvania.location.Model;

import java.util.Date;

public class Location extends Point implements Cloneable {
    private long ID;

    public long getID() {
        return this.ID;
    }

    private int Z;

    public int getZ() {
        return Z;
    }

    private int AreaID;

    public int getAreaID() {
        return this.AreaID;
    }

    private double Accuracy;

    public double getAccuracy() {
        return this.Accuracy;
    }

    private double Speed;

    public double getSpeed() {
        return Speed;
    }

    public void setSpeed(double speed) {
        Speed = speed;
    }

    private Date LocationTime = new Date();

    public Date getLocationTime() {
        return this.LocationTime;
    }

    private String Msg;

    public String getMsg() {
        return this.Msg;
    }

    public void setMsg(String msg) {
        this.Msg = msg;
    }

    public Location(double x, double y, int areaID,int accuracy){
        super(x,y);
        this.AreaID=areaID;
        this.Accuracy=accuracy;
        this.Speed=0;
        this.LocationTime=new Date();
    }

    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (Exception ex) {
            return null;
        }
    }
}
