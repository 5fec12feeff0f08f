/*
 * Turns Bluetooth beacon readings and phone sensor data into an indoor position, which is pushed
 * to a LocationListener once per second. Scan callbacks go to BSDevicesUpdate, which records each
 * reading on the matching Buffer_BTS entry. A location thread runs LocationWorkItem every second.
 * Each pass copies recent readings, picks the nearest beacons with GetNearBS and derives a
 * Location with the line method or the one-, two- or three-point method, depending on the mode;
 * between fixes it dead-reckons from sensor speed and heading. A second thread publishes
 * _LocationResult, and the buffer is guarded by the lock on this object. Beacon readings are in
 * real units, and toScale and fromScale convert them to and from coordinate units.
 */
package com.obvania.location;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.tzbeacon.sdk.beacon.BroadcastService;
import com.tzbeacon.sdk.bluetooth_framework.base.BLE;
import com.tzbeacon.sdk.bluetooth_framework.base.ILocalBluetoothCallBack;
import com.obvania.location.Model.Area;
import com.obvania.location.Model.BTS;
import com.obvania.location.Model.BTSExtensions;
import com.obvania.location.Model.Ibeacon;
import com.obvania.location.Model.Location;
import com.obvania.location.Model.Point;
import com.obvania.location.Sensor.DeviceSensorsListener;
import com.obvania.location.Sensor.DeviceSensorsService;
import com.obvania.location.Utils.ArrayUtil;
import com.obvania.location.Utils.CalculateHelper;
import com.obvania.location.Utils.ConvertUtil;
import com.obvania.location.Utils.FileUtil;
import com.obvania.location.Utils.WindowsUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类名称：LocationServer <br>
 * 类描述：蓝牙定位 <br>
 */
public class LocationServer {

    private DeviceSensorsService _SensorService;// 传感器
    private BroadcastService _BroadcastService;// 蓝牙接收组件
    /**
     * Supplies the beacon list, areas, context, mode, Interval and Scale; this class only reads
     * its fields.
     */
    private LocationOptions Options;// 配置
    private LocationListener LocationCallBack;// 回调

    private static final String TAG = "LocationServer";// Log static标识

    /**
     * Constant true, so dead reckoning depends only on the move flag, the speed and an earlier
     * beacon fix.
     */
    protected final boolean IsInertia = true;// 是否使用惯性定位
    /**
     * Also acts as the generation marker that each worker thread compares with its own timer; Stop
     * cancels it but leaves the reference set.
     */
    private volatile Timer _Timer;//蓝牙扫描计时器
    /**
     * Set by Start and cleared by Stop; both worker loops test it before every pass.
     */
    protected volatile boolean IsRuning = false;//定位服务是否运行中
    private Date StartTime = new Date();//定位服务启动时间
    /**
     * Written by the sensor listener; while true, the work items dead-reckon between beacon fixes.
     */
    protected boolean Sensor_IsMove = false;// 传感器：是否运动中
    /**
     * GetLocationInertial caps this at 2 and treats zero or below as standing still.
     */
    protected double Sensor_Speed = 0;// 传感器：运动速度
    protected int TotalStep = 0;// 传感器：步数
    /**
     * Last heading in whole degrees; WindowsUtil.ToWindowAngle converts it before dead reckoning.
     */
    protected int Sensor_Direction = 0;// 传感器：方向角度
    /**
     * Set only by the default mode after a fix; once non-null, a lone nearest beacon reading above
     * 1 no longer yields a fix.
     */
    protected List<BTS> LastNearBTS = null; //上一次最近的定位点
    /**
     * Copy of the last beacon-based fix, never of a dead-reckoned one; the default mode measures
     * inertial drift from it.
     */
    protected Location LastLoaction = null;// 最后一次定位信息
    /**
     * Starts at construction time, so no beacon fix is tried until Interval has passed since the
     * constructor ran.
     */
    protected Date LastLoactionTime = new Date();// 最后一次定位时间
    /**
     * Read by the publishing thread without the lock; the worker swaps in a new clone rather than
     * changing the published object.
     */
    private Location _LocationResult = null;// 最终定位结果
    /**
     * One entry per configured beacon, in BTSList order; scan readings build up here, and the work
     * items copy out the recent ones.
     */
    private List<BTSExtensions> Buffer_BTS = new ArrayList<BTSExtensions>();// 定位点缓存列表

    /**
     * Throws when no beacon is configured; AreaList may be null or empty, because every area
     * lookup tolerates that.
     */
    public LocationServer(LocationOptions options, LocationListener callback)
            throws Exception {
        Options = options;
        LocationCallBack = callback;
        if (Options.BTSList == null || Options.BTSList.size() == 0) {
            throw new Exception("\u93c3\u72b2\u7180\u7ed4\u6b10\u669f\u93b9\ufffd");
        }

        // Buffer entries are built from ID and point only, so readings attach to these objects and
        // not to the configured BTS instances.
        for(int i=0;i<Options.BTSList.size();i++){
            BTS bts =  Options.BTSList.get(i);
            Buffer_BTS.add(new BTSExtensions(bts.getID(),bts.getPoint()));
        }

    }

    /**
     * 方法名称：Start <br>
     * 方法描述：启动定位服务 <br>
     */
    public boolean Start() {
        // Returns false when Bluetooth initialisation fails or any step throws; in the first case
        // no sensor service, timer or thread has been created yet.
        try {
            Log.i(TAG, "Start ---> ");

            _BroadcastService = new BroadcastService();
            BluetoothManager bluetoothManager = (BluetoothManager) Options.TheContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            // Scan results arrive through _LocalBluetoothCallBack, which routes them to
            // BSDevicesUpdate.
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            boolean result = _BroadcastService.Init(bluetoothAdapter,
                    _LocalBluetoothCallBack);
            if (result == false) {
                return result;
            }
            _SensorService = new DeviceSensorsService(Options.TheContext,
                    new DeviceSensorsListener() {
                        // 方向
                        public void onDirections(double angle) {

                            // Only known angles (0 is north, -1 unknown) whose integer part
                            // changed are stored and forwarded.
                            if (angle >= 0 && (int) angle != Sensor_Direction) {
                                Sensor_Direction = (int) angle;
                                if (LocationCallBack != null) {
                                    LocationCallBack
                                            .onReceiveSensorDirection((int) angle);
                                }
                            }
                        }

                        // 移动状态
                        public void onIsMove(boolean isMove, int totalStep,
                                             double speed) {
                            Sensor_IsMove = isMove;
                            Sensor_Speed = speed;
                            TotalStep = totalStep;
                            if (LocationCallBack != null) {
                                LocationCallBack.onReceiveSensorIsMove(isMove);
                            }
                        }
                    });

            // Set before the threads start, since each loop exits at once if it finds IsRuning
            // false.
            IsRuning = true;
            StartTime = new Date();

            // Each Start's worker threads run only while its own timer is current, so the threads of
            // an earlier Start end even when Stop and Start follow each other within a second.
            final Timer timer = new Timer();
            _Timer = timer;
            TimerTask task = new TimerTask() {
                public void run() {
                    _BroadcastService.StartScan();
                }
            };

            // Restarts scanning once per second after a one-second delay; readings arrive
            // asynchronously through the callback, not from this task.
            _Timer.schedule(task, 1000L, 1000L);

            // 将定位结果回调
            Thread SyncLocationThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // The current result is published every second even if unchanged, and it
                        // is null until the first fix. The loop ends once Stop clears IsRuning,
                        // and an interrupt also ends it silently; a callback that throws does not.
                        while (IsRuning && _Timer == timer) {
                            if (LocationCallBack != null) {
                                try {
                                    LocationCallBack.onReceiveLocation(_LocationResult);
                                } catch (Exception ex) {
                                    Log.e(TAG, "onReceiveLocation ex:" + ex.toString());
                                }
                            }
                            Thread.sleep(1 * 1000);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            SyncLocationThread.start();

            // 定位
            Thread LocationThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Each pass makes a beacon fix, dead-reckons or leaves the result alone;
                        // the one-second sleep also fixes the length of each inertial step.
                        while (IsRuning && _Timer == timer) {
                            LocationWorkItem();
                            Thread.sleep(1 * 1000);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            LocationThread.start();
            Log.i(TAG, "Start ---> true");
            return true;
        } catch (Exception ex) {
            Log.i(TAG, "Start ---> false");
            return false;
        }
    }

    /**
     * 方法名称：Stop <br>
     * 方法描述：终止服务 <br>
     */
    public void Stop() {
        // Returns without waiting for the worker threads; each ends at its next loop check after
        // its current one-second sleep.
        Log.i(TAG, "Stop ---> ");
        if (_Timer != null) {
            _Timer.cancel();
        }
        if (_SensorService != null) {
            _SensorService.Destroy();
        }
        if (_BroadcastService != null) {
            _BroadcastService.StopScan();
        }

        IsRuning = false;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // 逻辑层
    private void LocationWorkItem() {
        // Any other mode value makes the pass do nothing, so the published result then stays null.
        if (Options.TheLocationMode == LocationOptions.LocationMode.Default) {
            LocationWorkItem_Default();
        } else if (Options.TheLocationMode == LocationOptions.LocationMode.Hight) {
            LocationWorkItem_Hight();
        }
    }

    // 普通模式
    private void LocationWorkItem_Default() {
        // Holds the same lock as BSDevicesUpdate, so a scan reading cannot change a buffer entry
        // while it is being copied.
        synchronized (this) {
            Log.i(TAG, "LocationWorkItem_Default ---> ");
            try {
                Location loc = null;
                Date now = new Date();

                // Beacon fixes are tried only once Interval milliseconds have passed since the
                // last successful one; in between, the else branch may dead-reckon.
                if (now.getTime() - LastLoactionTime.getTime() >= Options.Interval) {
                    List<BTS> ScanDevices = new ArrayList<BTS>();
                    for (int i = 0; i < Buffer_BTS.size(); i++) {
                        long t = now.getTime()
                                - Buffer_BTS.get(i).getLastUpdateTime()
                                .getTime();
                        // Readings older than Interval or with a negative distance are skipped;
                        // because exit events are ignored, this age test is how a beacon that went
                        // out of range drops out.
                        if (t < Options.Interval
                                && Buffer_BTS.get(i).getDistance() >= 0) {

                            // Copies let later steps overwrite distances without touching the
                            // buffer.
                            BTS item = new BTS(Buffer_BTS.get(i).getID(),
                                    Buffer_BTS.get(i).getPoint());
                            item.setDistance(Buffer_BTS.get(i).getDistance());
                            item.setProximityRange(Buffer_BTS.get(i)
                                    .getProximityRange());
                            ScanDevices.add(item);
                        }
                    }

                    if (ScanDevices.size() == 0) {
                        Log.i(TAG, "\u93c8\ue047\u5158\u93bc\u6ec5\u50a8\u9352\u4f34\u6aae\u6769\u621d\u7180\u7ed4\ufffd");
                        return;
                    }

                    // true asks GetNearBS to add beacons lying between the two nearest, with their
                    // distances estimated along that line.
                    List<BTS> nearBSList = GetNearBS(ScanDevices, true);
                    if (nearBSList == null || nearBSList.size() == 0) {
                        return;
                    }

                    // 防止数据跳跃
                    if (LastNearBTS != null) {
                        // Example: after a first fix, if only beacon A survives with a reading of
                        // 1.5, the pass returns and the previous result stays; with 0.8 it goes
                        // on.
                        if (nearBSList.size() == 1) {
                            if (nearBSList.get(0).getDistance() > 1) {
                                return;
                            }
                        }
                    }
                    // A null result leaves LastLoactionTime unchanged, so the next pass tries a
                    // beacon fix again instead of dead-reckoning.
                    loc = GetLineLocation(nearBSList);
                    if (loc != null) {
                        LastLoactionTime = now;
                        LastLoaction = loc.clone();
                        LastNearBTS = nearBSList;
                    }
                } else {

                    // 走动没有定位
                    if (IsInertia && Sensor_IsMove && LastLoaction != null) {

                        int currentDirection = WindowsUtil
                                .ToWindowAngle(Sensor_Direction);
                        // Steps from the published result, not from the last beacon fix, so
                        // successive passes add up; LastLoaction being set implies _LocationResult
                        // is set, since both come from the same fix.
                        loc = GetLocationInertial(_LocationResult,
                                currentDirection);

                        // GetLineDistance gives coordinate units, and fromScale turns the drift
                        // into real units for comparison. Example with Scale 0.05: a drift of 60
                        // coordinate units is 3.0.
                        double distance = fromScale(CalculateHelper
                                .GetLineDistance(LastLoaction, loc));
                        // 判断惯性跳越
                        if (distance > AppBase.Sys_MaxDistance) {
                            return;
                        }
                    }
                }

                // _LocationResult is replaced only by a non-null location, so the previous result
                // keeps being published when a pass yields nothing.
                if (loc != null) {
                    _LocationResult = loc.clone();
                }

            } catch (Exception ex) {
                Log.e(TAG, "LocationWorkItem_Default " + "ex:" + ex.toString());
            }
        }
    }

    // 三点定位模式
    private void LocationWorkItem_Hight() {
        // Same collection and locking as the default mode, but without the jump guard, the
        // LastNearBTS update or the drift limit.
        synchronized (this) {
            Log.i(TAG, "LocationWorkItem_Hight ---> ");
            try {

                Location loc = null;
                Date now = new Date();

                if (now.getTime() - LastLoactionTime.getTime() >= Options.Interval) {
                    List<BTS> ScanDevices = new ArrayList<BTS>();
                    for (int i = 0; i < Buffer_BTS.size(); i++) {
                        long t = now.getTime()
                                - Buffer_BTS.get(i).getLastUpdateTime()
                                .getTime();
                        if (t < Options.Interval
                                && Buffer_BTS.get(i).getDistance() >= 0) {

                            BTS item = new BTS(Buffer_BTS.get(i).getID(),
                                    Buffer_BTS.get(i).getPoint());
                            item.setDistance(Buffer_BTS.get(i).getDistance());
                            item.setProximityRange(Buffer_BTS.get(i)
                                    .getProximityRange());
                            ScanDevices.add(item);
                        }
                    }

                    if (ScanDevices.size() == 0) {
                        Log.i(TAG, "\u93c8\ue047\u5158\u93bc\u6ec5\u50a8\u9352\u4f34\u6aae\u6769\u621d\u7180\u7ed4\ufffd");
                        return;
                    }

                    // GetNearBS never returns null, so the list can go straight to
                    // GetLocationHight, which handles the empty case.
                    List<BTS> nearBSList = GetNearBS(ScanDevices, false);

                    loc = GetLocationHight(nearBSList);

                    if (loc != null) {
                        LastLoactionTime = now;
                        LastLoaction = loc.clone();
                    }
                } else {

                    // 走动没有定位
                    if (IsInertia && Sensor_IsMove && LastLoaction != null) {

                        int currentDirection = WindowsUtil
                                .ToWindowAngle(Sensor_Direction);
                        // No drift limit here, so stepping continues while the move flag is set
                        // and the speed is positive.
                        loc = GetLocationInertial(_LocationResult,
                                currentDirection);
                    }
                }

                if (loc != null) {
                    _LocationResult = loc.clone();
                }

            } catch (Exception ex) {
                Log.e(TAG, "LocationWorkItem_Hight " + "ex:" + ex.toString());
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // 逻辑层
    private Area GetLocationArea(List<BTS> bsList) {
        // Counts how many of the given beacons each area contains, orders the counts with
        // ArrayUtil.sortMapByValue and returns the area whose ID is the first key.
        Log.i(TAG, "GetLocationArea ---> ");

        // 确定区域
        try {
            if (Options.AreaList == null || Options.AreaList.size() == 0) {
                return null;
            }

            Map<String, Double> areaCounts = new HashMap<String, Double>();
            for (int i = 0; i < Options.AreaList.size(); i++) {
                Area area = Options.AreaList.get(i);
                List<BTS> area_bslist = area.GetAreaInBTS(bsList);
                if (area_bslist == null || area_bslist.size() <= 0) {
                    continue;
                }
                // Areas containing none of the beacons get no entry, so they can never be chosen.
                areaCounts.put(String.valueOf(area.getID()), (double) area_bslist.size());
            }

            areaCounts = ArrayUtil.sortMapByValue(areaCounts, true);
            List<Map.Entry<String, Double>> areaCountList = new ArrayList<Map.Entry<String, Double>>(
                    areaCounts.entrySet());
            // If no area contained a beacon, areaCountList is empty, get(0) throws, and the catch
            // returns null.
            String key = areaCountList.get(0).getKey();
            // IDs travel as string keys and are parsed back; if no area has that ID, the loop
            // falls through to null.
            int areaid = Integer.parseInt(key);

            for (int i = 0; i < Options.AreaList.size(); i++) {
                Area area = Options.AreaList.get(i);
                if (area.getID() == areaid) {
                    return area;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "GetLocationArea:" + ex.toString());
        }
        return null;
    }

    // 获取前最面的3个参考节点，并排序
    private List<BTS> GetNearBS(List<BTS> bsList, boolean isPoints) {
        // Returns at most three beacons, closest first; on failure it returns whatever was
        // collected, and the list is never null.
        Log.i(TAG, "GetNearBS ---> ");
        List<BTS> nearBSList = new ArrayList<BTS>();
        try {

            // 距离最近
            List<BTS> inRange = new ArrayList<BTS>();
            for (int i = 0; i < bsList.size(); i++) {
                BTS bs = bsList.get(i);
                // Readings at or beyond Sys_MaxDistance are dropped before anything else.
                if (bs.getDistance() < AppBase.Sys_MaxDistance) {
                    inRange.add(bs);
                }
            }
            if (inRange.size() == 0) {
                return nearBSList;
            }

            // 提取在两点之间的参考节点
            if (isPoints) {
                Collections.sort(inRange, new Comparator<BTS>() {
                    public int compare(BTS u1, BTS u2) {
                        return Double.compare(u1.getDistance(), u2.getDistance());
                    }

                });
                // 取直线中的BTS

                if (inRange.size() >= 2) {

                    // These are beacons closer to each of the two nearest than the two are to each
                    // other, sorted by distance from the nearest.
                    List<BTS> LineNear = getBetweenTwoLine(inRange.get(0),
                            inRange.get(1));
                    if (LineNear.size() > 0) {
                        List<BTS> lineList = new ArrayList<BTS>();
                        // The nearest keeps its measured reading and anchors the estimates below.
                        lineList.add(inRange.get(0).clone());
                        // The second-nearest is appended, so its measured reading is also replaced
                        // by an estimate.
                        LineNear.add(inRange.get(1).clone());
                        for (int i = 0; i < LineNear.size(); i++) {
                            BTS lineBTS = LineNear.get(i).clone();
                            double dis = fromScale(CalculateHelper
                                    .GetLineDistance(inRange.get(0), lineBTS));
                            // Assumes the device lies on the way from the nearest beacon toward
                            // each one. Example: nearest reads 1.0; a beacon 3.0 from it in real
                            // units gets 2.0, and one 0.5 from it gets 0.5.
                            lineBTS.setDistance(Math.abs(dis
                                    - inRange.get(0).getDistance()));
                            lineList.add(lineBTS);
                        }
                        // When no beacon lies between the two, inRange keeps its measured
                        // readings.
                        inRange = lineList;
                    }
                }
            }

            // 排序
            Collections.sort(inRange, new Comparator<BTS>() {
                public int compare(BTS o1, BTS o2) {
                    return Double.compare(o1.getDistance(), o2.getDistance());
                }

            });

            // Example: candidates at 0.4, 0.9, 1.2, 2.0 and 3.1 keep the first three.
            for (int i = 0; i < inRange.size(); i++) {
                if (i >= 3) {
                    break;
                }
                nearBSList.add(inRange.get(i));
            }

        } catch (Exception ex) {
            Log.e(TAG, "GetNearBS:" + ex.toString());
        }
        return nearBSList;
    }

    // 取最近的参考点作为定位结果
    private Location GetNearLocation(List<BTS> nearBSList) {
        // Places the device on the nearest beacon, with the first area containing it (or -1) and
        // its reading in coordinate units, truncated, as accuracy.
        Log.i(TAG, "GetNearLocation ---> ");
        Location loc = null;
        try {
            if (nearBSList == null || nearBSList.size() == 0) {
                return loc;
            }
            BTS bts = nearBSList.get(0);
            List<Area> areaList = getArea(bts.getID());
            int areaID;
            if (areaList == null || areaList.size() <= 0) {
                areaID = -1;
            } else {
                areaID = areaList.get(0).getID();
            }

            loc = new Location(bts.getX(), bts.getY(), areaID,
                    (int) toScale(bts.getDistance()));
            String msg = "\u74ba\u6fc8\ue787\u9369\u8679\u73ef\u9225\ufffd" + bts.getID() + "\u9225\u6fc5\u8d1f"
                    + ConvertUtil.Round(bts.getDistance(), 3) + "\u7eeb\ufffd";
            loc.setMsg(msg);
            Log.i(TAG, loc.getMsg());

        } catch (Exception ex) {
            Log.e(TAG, "GetNearLocation:" + ex.toString());
            loc = null;
        }
        return loc;
    }

    // 按最近的两个参考点连线定位，只有一个参考点时取该点
    private Location GetLineLocation(List<BTS> nearBSList) {
        // Starts from the nearest beacon's position and, given a second beacon, tries to move
        // along the line toward it.
        Log.i(TAG, "GetLineLocation ---> ");
        Location loc = null;
        try {
            if (nearBSList == null || nearBSList.size() == 0) {
                return loc;
            }
            BTS bts1 = nearBSList.get(0);
            // Area is the first one containing the nearest beacon, or -1 when none does; it is
            // kept for the moved point too.
            List<Area> areaList = getArea(bts1.getID());
            int areaID;
            if (areaList == null || areaList.size() <= 0) {
                areaID = -1;
            } else {
                areaID = areaList.get(0).getID();
            }

            loc = new Location(bts1.getX(), bts1.getY(), areaID,
                    (int) toScale(bts1.getDistance()));
            String msg = "\u74ba\u6fc8\ue787\u95ad\u660f\u7e4e\u9369\u8679\u73ef\u9225\ufffd" + bts1.getID()
                    + "\u9225\u6fc5\u8d1f"
                    + ConvertUtil.Round(bts1.getDistance(), 3) + "\u7eeb\ufffd";
            loc.setMsg(msg);

            if (nearBSList.size() < 2) {
                return loc;
            }

            BTS bts2 = nearBSList.get(1);
            // Separation in coordinate units; the readings are converted by toScale so they can be
            // compared with it.
            double distance = CalculateHelper.GetLineDistance(bts1, bts2);

            double distance1 = toScale(bts1.getDistance());
            double distance2 = toScale(bts2.getDistance());

            // A nearest reading longer than the beacon separation gives null, not the beacon
            // position.
            if (distance1 > distance) {
                loc = null;
                return loc;
            }
            double disRule = toScale(AppBase.Sys_MaxDistance);
            // When the beacons are Sys_MaxDistance (real units) or more apart, the nearest-beacon
            // position is returned unchanged.
            if (distance < disRule) {
                Point point = null;
                if (AppBase.Sys_AlgorithmScale) {
                    // Splits the separation in proportion to the two readings. Example: separation
                    // 100, readings 20 and 60 give S = 1.25 and an offset of 25 from bts1; without
                    // Sys_AlgorithmScale the offset is the raw 20.
                    double S = distance / (distance1 + distance2);
                    double X = S * distance1;
                    point = CalculateHelper.GetCircularCoordinate(bts1, X,
                            CalculateHelper.GetLineAngle(bts1, bts2));
                } else {
                    point = CalculateHelper.GetCircularCoordinate(bts1,
                            distance1,
                            CalculateHelper.GetLineAngle(bts1, bts2));
                }
                // Without a computed point, the nearest-beacon position stands.
                if (point == null) {
                    return loc;
                }
                // Accuracy is the nearest reading in coordinate units, truncated.
                loc = new Location(point.getX(), point.getY(), areaID,
                        (int) distance1);
                String msg2 = "\u74ba\u6fc8\ue787\u95ad\u660f\u7e4e\u9369\u8679\u73ef\u9225\ufffd" + bts1.getID()
                        + "," + bts2.getID()
                        + "\u9225\u6fc6\u578e\u9352\ue0a1\u8d1f" + ConvertUtil.Round(bts1.getDistance(), 3)
                        + ","
                        + ConvertUtil.Round(bts2.getDistance(), 3) + "\u7eeb\ufffd";
                loc.setMsg(msg2);
            }

        } catch (Exception ex) {
            Log.e(TAG, "GetLineLocation:" + ex.toString());
            loc = null;
        }

        return loc;
    }

    // 按参考点数量做一点、二点或三点定位
    // 一点定位时距离需小于1米
    private Location GetLocationHight(List<BTS> nearBSList) {
        // Returns null whenever no rule applies, for example a single beacon reading 1 or more, or
        // two beacons Sys_MaxDistance or more apart.
        Log.i(TAG, "GetLocationHight ---> ");
        Location loc = null;
        try {
            if (nearBSList == null || nearBSList.size() == 0) {
                return loc;
            }

            if (nearBSList.size() == 1) {
                BTS bts = nearBSList.get(0);

                // 判断距离
                if (bts.getDistance() < 1) {
                    List<Area> areaList = getArea(bts.getID());
                    int areaID;
                    if (areaList == null || areaList.size() <= 0) {
                        areaID = -1;
                    } else {
                        areaID = areaList.get(0).getID();
                    }

                    loc = new Location(bts.getX(), bts.getY(), areaID,
                            (int) toScale(bts.getDistance()));
                    String msg = "\u74ba\u6fc8\ue787\u9369\u8679\u73ef\u9225\ufffd" + bts.getID()
                            + "\u9225\u6fc5\u8d1f"
                            + ConvertUtil.Round(bts.getDistance(), 3) + "\u7eeb\ufffd";
                    loc.setMsg(msg);
                    return loc;
                }
            }

            // 二点定位
            if (nearBSList.size() == 2) {
                BTS bts1 = nearBSList.get(0);
                BTS bts2 = nearBSList.get(1);

                double distance = CalculateHelper.GetLineDistance(bts1, bts2);

                double distance1 = toScale(bts1.getDistance());
                double distance2 = toScale(bts2.getDistance());
                double disRule = toScale(AppBase.Sys_MaxDistance);

                if (distance < disRule) {
                    Point point = null;
                    if (AppBase.Sys_AlgorithmScale) {
                        double S = distance / (distance1 + distance2);
                        double X = S * distance1;
                        point = CalculateHelper.GetCircularCoordinate(bts1, X,
                                CalculateHelper.GetLineAngle(bts1, bts2));
                    } else {
                        point = CalculateHelper.GetCircularCoordinate(bts1,
                                distance1,
                                CalculateHelper.GetLineAngle(bts1, bts2));
                    }
                    if (point != null) {

                        List<Area> areaList = getArea(bts1.getID());
                        int areaID;
                        if (areaList == null || areaList.size() <= 0) {
                            areaID = -1;
                        } else {
                            areaID = areaList.get(0).getID();
                        }

                        loc = new Location(point.getX(), point.getY(), areaID,
                                (int) distance1);
                        String msg2 = "\u74ba\u6fc8\ue787\u9369\u8679\u73ef\u9225\ufffd" + bts1.getID() + ","
                                + bts2.getID()
                                + "\u9225\u6fc6\u578e\u9352\ue0a1\u8d1f" + ConvertUtil.Round(bts1.getDistance(), 3)
                                + ","
                                + ConvertUtil.Round(bts2.getDistance(), 3) + "\u7eeb\ufffd";
                        loc.setMsg(msg2);
                    }

                    return loc;
                }
            }

            // 三点定位
            if (nearBSList.size() >= 3) {
                // Only the three nearest are used; each BTS serves as the Point key, mapped to its
                // reading in coordinate units.
                Map<Point, Double> mapList = new Hashtable<Point, Double>();
                for (int i = 0; i < 3; i++) {
                    BTS bts = nearBSList.get(i);
                    double distance = toScale(bts.getDistance());
                    mapList.put(bts, distance);
                }

                Point point = CalculateHelper.CalculateCoordinate(mapList,AppBase.Sys_AlgorithmScale,true);
                if (point == null) {
                    return loc;
                }

                // Area comes from the nearest of the three beacons.
                List<Area> areaList = getArea(nearBSList.get(0).getID());
                int areaID;
                if (areaList == null || areaList.size() <= 0) {
                    areaID = -1;
                } else {
                    areaID = areaList.get(0).getID();
                }

                // Accuracy comes from the farthest of the three readings.
                loc = new Location(point.getX(), point.getY(), areaID,
                        (int) toScale(nearBSList.get(2).getDistance()));
                String msg = "\u6d63\u8de8\u6564\u6d93\u590c\u5063\u7039\u6c2b\u7d85";
                loc.setMsg(msg);
            }

            return loc;
        } catch (Exception ex) {
            Log.e(TAG, "GetLocationHight:" + ex.toString());
            loc = null;
        }
        return loc;

    }

    // 惯性定位：按传感器速度和方向推算新位置
    private Location GetLocationInertial(Location currentLocation,
                                         int currentDirection) {
        // Moves the given location one speed-based step in the given direction, keeping its area
        // and accuracy; zero or negative speed gives null.
        Log.i(TAG, "GetLocationInertial ---> ");
        Location location = null;
        try {
            if (Sensor_Speed > 0) {

                double distance = 0d;
                // 最大速度为2 X 0.5
                if (Sensor_Speed >= 2d) {
                    // Step is half the speed, capped at 1.0 in real units, then converted. Example
                    // with Scale 0.05: speed 1.2 gives 0.6, or 12 coordinate units; speed 3 gives
                    // 20.
                    distance = toScale(2d * 1d * 0.5d);
                } else {
                    distance = toScale(Sensor_Speed * 1d * 0.5d);
                }
                Point point = CalculateHelper.GetCircularCoordinate(
                        currentLocation,
                        distance, currentDirection);
                if (point == null) {
                    return location;
                }

                location = new Location(point.getX(), point.getY(),
                        currentLocation.getAreaID(), (int) currentLocation
                        .getAccuracy());
                String msg = "\u6d63\u8de8\u6564\u93af\ue21b\ufffd\u0446\u02c9\u9410\u7470\u757e\u6d63\ufffd";
                msg += ",\u95ab\u71b7\u5bb3:" + Sensor_Speed + "\u59dd\ufffd/\u7ec9\ufffd";
                location.setMsg(msg);

            }
        } catch (Exception ex) {

            Log.e(TAG, "GetLocationInertial:" + ex.toString());
            location = null;
        }
        return location;
    }

    private void BSDevicesUpdate(BLE theDevice) {
        // Runs on the scan callback thread; the lock keeps it from changing buffer entries while a
        // work item copies them.
        synchronized (this) {
            try {
                Log.i(TAG, "BSDevicesUpdate --->");
                Ibeacon ibeaconData = new Ibeacon();
                ibeaconData.fromScanData(theDevice);

                Log.i(TAG, "BSDevicesUpdate ---> " + ibeaconData.SN);
                for (int i = 0; i < Buffer_BTS.size(); i++) {
                    // The key is the MAC address or, when Sys_IsMacAddress is false, the SN; it
                    // must equal a configured BTS ID exactly.
                    String beaconID = ibeaconData.MacAddress;
                    if(!AppBase.Sys_IsMacAddress){
                        beaconID = ibeaconData.SN;
                    }
                    if (beaconID == null
                            || beaconID.equals("")) {
                        // An empty or missing key ends the search, so that reading is dropped.
                        break;
                    }
                    // Only the first buffer entry with this ID is updated; readings from beacons
                    // that are not configured are ignored.
                    if (beaconID.equals(Buffer_BTS.get(i).getID())) {

                        BTSExtensions item = Buffer_BTS.get(i);
                        item.ScanAdd(ibeaconData);
                        break;
                    }
                }
                Log.i(TAG, "BSDevicesUpdate ---> end");
            } catch (Exception ex) {
                Log.e(TAG, "BSDevicesUpdate ex:" + ex.toString());
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // 内部方法

    private void DebugLog(String message) {
        // Appends a time-stamped line to the file log_LocationServer in the log folder under
        // Sys_CacheFolder; every failure is swallowed, so logging never interrupts locating.
        try {
            String logName = "LocationServer";
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String strData = format.format(new Date());
                FileUtil.AppendWrite(strData + " \u951b\ufffd " + message + "\r\n", "log_"
                        + logName, AppBase.Sys_CacheFolder + "log"
                        + File.separator);
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // 蓝牙扫描回调

    public ILocalBluetoothCallBack _LocalBluetoothCallBack = new ILocalBluetoothCallBack() {
        // First sightings and later updates go through the same buffer update.
        public void OnEntered(BLE theDevice) {
            BSDevicesUpdate(theDevice);
        }

        // Exits are ignored; stale readings age out through the Interval test in the work items
        // instead.
        public void OnExited(BLE theDevice) {

        }

        public void OnUpdate(BLE theDevice) {
            BSDevicesUpdate(theDevice);
        }

        public void OnScanComplete() {

        }
    };

    // ////////////////////////////////////////////////////////////////////////////////////////////
    public int getTotalStep() {
        return TotalStep;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    //公共方法

    public List<Area> getArea(String bts_id) {
        // Lists every area whose beacons, taken from the whole configured list, include the given
        // ID, in AreaList order; a null AreaList or any failure returns what was gathered so far.
        // Callers use the first entry, or -1 when the list is empty.
        List<Area> areas = new ArrayList<Area>();
        try {
            for (int i = 0; i < Options.AreaList.size(); i++) {
                List<BTS> bts_arr = Options.AreaList.get(i).GetAreaInBTS(Options.BTSList);
                boolean contains = false;
                // Membership is tested by ID string, so the objects need not be the same
                // instances.
                for (int j = 0; j < bts_arr.size(); j++) {
                    if (bts_arr.get(j).getID().equals(bts_id)) {
                        contains = true;
                    }
                }
                if (contains) {
                    areas.add(Options.AreaList.get(i));
                }
            }
        } catch (Exception e) {
        }

        return areas;
    }

    public List<BTS> getNearBTSSort(BTS bts) {
        // Every other configured beacon, cloned, with its distance set to its real distance from
        // bts, closest first; the configured list itself is left unchanged.
        List<BTS> nearBTS = new ArrayList<BTS>();
        try {
            for (int i = 0; i < Options.BTSList.size(); i++) {
                BTS bts_obj = Options.BTSList.get(i).clone();
                if (bts_obj.getID().equals(bts.getID())) {
                    continue;
                }
                double dis = CalculateHelper.GetLineDistance(bts, bts_obj);
                bts_obj.setDistance(fromScale(dis));
                nearBTS.add(bts_obj);
            }
            Collections.sort(nearBTS, new Comparator<BTS>() {
                public int compare(BTS u1, BTS u2) {
                    return Double.compare(u1.getDistance(), u2.getDistance());
                }

            });
        } catch (Exception e) {
        }

        return nearBTS;
    }

    public List<BTS> getBetweenTwoLine(BTS bts1, BTS bts2) {
        // Keeps beacons for which both distances are shorter than the bts1–bts2 separation, which
        // includes points off the straight line. Example: with bts1 and bts2 10 apart, a beacon 6
        // from one and 7 from the other is kept.
        List<BTS> nearBTS = new ArrayList<BTS>();
        try {

            double dis = CalculateHelper.GetLineDistance(bts1, bts2);
            for (int i = 0; i < Options.BTSList.size(); i++) {
                BTS bts_obj = Options.BTSList.get(i).clone();
                if (bts_obj.getID().equals(bts1.getID()) || bts_obj.getID().equals(bts2.getID())) {
                    continue;
                }

                double dis1 = CalculateHelper.GetLineDistance(bts1, bts_obj);
                double dis2 = CalculateHelper.GetLineDistance(bts2, bts_obj);
                if (dis > dis1 && dis > dis2) {
                    // Distance from bts1 in real units; it orders the result and is the base of
                    // the estimate in GetNearBS.
                    bts_obj.setDistance(fromScale(dis1));
                    nearBTS.add(bts_obj);
                }

            }
            Collections.sort(nearBTS, new Comparator<BTS>() {
                public int compare(BTS u1, BTS u2) {
                    return Double.compare(u1.getDistance(), u2.getDistance());
                }

            });
        } catch (Exception e) {
        }

        return nearBTS;
    }

    /**
     * Coordinate units to real units: Scale 0.05 turns 40 into 2.0.
     */
    public double fromScale(double distance) {
        return distance * Options.Scale;
    }

    /**
     * Real units to coordinate units: with Scale 0.05, 2.0 becomes 40.
     */
    public double toScale(double distance) {
        return distance / Options.Scale;
    }
}
