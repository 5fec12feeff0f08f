package com.obvania.location;

import com.obvania.location.Model.Location;

/**
 * Callbacks for position fixes, the movement state and the heading in degrees.
 */
public interface LocationListener {
    /**
     * 接收定位信息
     * @param location
     */
    public void onReceiveLocation(Location location);

    /**
     * 接收位置移动
     * @param isMove
     */
    public void onReceiveSensorIsMove(boolean isMove);

    /**
     * 接收方向
     * @param angle
     */
    public void onReceiveSensorDirection(int angle);
}
