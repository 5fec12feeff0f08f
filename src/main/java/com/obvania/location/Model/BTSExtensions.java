/*
 * Extends a base station with a buffer of beacon readings that is turned into a distance estimate
 * once enough time has passed. ScanAdd collects each reading under the object lock, and
 * CalculateDistance converts every buffered reading's RSSI and measured power into a distance,
 * storing CalculateHelper.Medium of them and a proximity band on the inherited fields.
 */
package com.obvania.location.Model;

import com.obvania.location.AppBase;
import com.obvania.location.Utils.CalculateHelper;
import com.obvania.location.Utils.ProximityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BTSExtensions extends BTS
{
    //保存扫描设备
    private List<Ibeacon> Devices=new ArrayList<Ibeacon>();
    //最后一次更新时间
    private Date LastUpdateTime;
    public Date getLastUpdateTime() {
        return LastUpdateTime;
    }

    public BTSExtensions(String id, Point point)
    {
        super(id,point);
        this.LastUpdateTime=new Date();
    }
    /**
     * 扫描徽标
     *
     * @param ibeacon 设备明细
     */
    public void ScanAdd(final Ibeacon ibeacon)
    {
        try {
            synchronized (this) {
                this.Devices.add(ibeacon);
                Date date = new Date();
                // The time test runs first, so distances are computed only once more than
                // Sys_LocationBufferTime ms have passed since the last update; with 3000, readings
                // from 0 to 3000 ms accumulate and the first after that triggers the calculation.
                // If it returns false, the buffer and timestamp are kept.
                if (date.getTime() - this.LastUpdateTime.getTime() > AppBase.Sys_LocationBufferTime && CalculateDistance()) {
                    this.Devices.clear();
                    this.LastUpdateTime = date;
                }
            }
        }catch (Exception ex){}
    }

    /**
     * 计算距离
     */
    public boolean CalculateDistance()
    {
        try {
            List<Double> ds = new ArrayList<Double>();
            for (int i = 0; i < Devices.size(); i++) {
                Ibeacon ibeacon = Devices.get(i);
                double d = CalculateHelper.RssiToDistance(ibeacon.RSSI, ibeacon.MeasuredPower);
                ds.add(d);
            }
            if (ds.size() > 0) {
                setDistance(CalculateHelper.Medium(ds));
                setProximityRange(ProximityUtil.GetProximity(ds));
                return true;
            }
        }
        catch (Exception ex){}
        // False when there were no readings or an exception was caught; the buffer then stays for
        // the next attempt.
        return false;
    }
}
