package com.obvania.location.Sensor;

/**
 * Receives the movement state and heading every 500 ms while the service runs.
 */
public interface DeviceSensorsListener {

    /**
     * 是否移动
     * @param ismove
     * @param totalstep
     * @param speed
     */
    public void onIsMove(boolean ismove,int totalstep,double speed);

    /**
     * 方向
     * @param angle
     */
    public void onDirections(double angle);
}
