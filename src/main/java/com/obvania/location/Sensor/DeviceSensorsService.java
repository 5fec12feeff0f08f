/*
 * Turns accelerometer and magnetometer readings into a coarse compass direction and a step-based
 * moving state, and pushes both to a listener on a timer. The constructor starts Init on a new
 * thread, which registers one shared sensor listener, and starts a Timer that reports Angle,
 * IsMoving, TotalStep and Speed every 500 ms once IsRuning is true. Each sensor event stores the
 * latest raw values and updates direction and movement. Destroy cancels the timer and unregisters
 * the listener; Init and Destroy synchronize on the service, so whichever runs second sees what
 * the other did.
 */
package com.obvania.location.Sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.obvania.location.AppBase;
import com.obvania.location.Utils.ConvertUtil;
import com.obvania.location.Utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceSensorsService {
	private static final String TAG = "DeviceSensorsService";
	private Context _Context;
	private SensorManager _SensorManager;
	
	public volatile boolean IsRuning=false;
	private Sensor _Accelerometer;// 加速度传感器
	private Sensor _Magnetic;// 地磁场传感器
	
	private Timer      _Timer;//定时器
	private boolean IsDestroyed = false;
	private DeviceSensorsListener _DeviceSensorsListener;
	//注册与注销使用同一个监听器
	private MoveSensorEventListener _MoveSensorEventListener = new MoveSensorEventListener();
	
	public DeviceSensorsService(Context context,DeviceSensorsListener listener) {
		Log.i(TAG, "Service Init--->");
		_Context=context;
		_DeviceSensorsListener=listener;
		
		//初始化服务
		new Thread(new Runnable() {
			@Override
			public void run() {
				Init();
			}
		}).start();
		
		//发送事件监听器,每500毫秒推送一次
		_Timer=new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
			   if(IsRuning&&_DeviceSensorsListener!=null)
			   {
				   //广播方向
				   _DeviceSensorsListener.onDirections(Angle);
				   //广播状态
				   _DeviceSensorsListener.onIsMove(IsMoving,TotalStep,Speed);
				}
			}
		};
		// The first push comes one second after construction; until Init finishes, IsRuning is
		// false and ticks send nothing.
		_Timer.schedule(timerTask, 1000,500);
	}
	
	/**
	 * 初始化
	 */
	private synchronized void Init()
	{
        try
        {
        	Log.i(TAG, "Service Init --->");
        	// Destroy may come first: then nothing is registered.
        	if (IsDestroyed) return;
        	//获取传感器管理服务
        	_SensorManager = (SensorManager) _Context.getSystemService(Context.SENSOR_SERVICE); 
        	//加速度传感器
            _Accelerometer = _SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            //地磁场传感器  
            _Magnetic = _SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD); 

            _SensorManager.registerListener(_MoveSensorEventListener, _Accelerometer, SensorManager.SENSOR_DELAY_GAME);  
            _SensorManager.registerListener(_MoveSensorEventListener, _Magnetic, SensorManager.SENSOR_DELAY_UI);
            
            // If any step above throws, the exception is swallowed and IsRuning stays false, so
            // the timer never reports.
            IsRuning=true;
        }
        catch (Exception ex){}
	}
	
	/**
	 * 销毁
	 */
	public synchronized void Destroy()
	{
		Log.i(TAG,"Service Destroy--->");
		IsDestroyed = true;
		_Timer.cancel();
		// The manager is null when Destroy runs before Init, leaving nothing to unregister.
		if(this._SensorManager!=null)
		{
			this._SensorManager.unregisterListener(_MoveSensorEventListener);
			IsRuning=false;
		}
	}
 
	//region 方向监听数据相关
	class MoveSensorEventListener implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		} 

		public void onSensorChanged(SensorEvent event) {
			// This locks the listener object, while the calculation methods lock the service
			// instance.
			synchronized (this)
			{
				Log.i(TAG,"MoveSensorEventListener onSensorChanged --->");
			    // 判断是加速度传感器还是地磁传感器  
			    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)  
			    	_AccelerometerValues = event.values;  
			    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)  
			    	_MagneticFieldValues = event.values; 

			    // Event arrays are stored as given, and an event from either sensor runs both
			    // calculations with the other sensor's latest values, but only while running.
			    if(IsRuning)
			    {
                    //计算方向
                    CalculateAngle();
				    //计算移动
				    CalculateAcceleration();
			    }
			}
        }
    }
	//endregion
	 
	//传感器管理
    private float[]    _AccelerometerValues = new float[3];// 加速度传感器    
    private float[]    _MagneticFieldValues = new float[3];// 地磁传感器    
    private float[]    _MagneticFieldLastValues;   

    private List<Integer> AngleList=new ArrayList<Integer>();
    public int  Angle=-1;//-1未知
    private Date _LastAngleUpdateTime=new Date();
    private Date _LastAccelerationUpdateTime=new Date();

    /**
     * 计算方向
     */
     private void CalculateAngle()
    {
        // Directions within a second of the last update are collected into AngleList; the first
        // event after a second sets Angle to the current direction if any were collected, then
        // clears the list and resets the clock, so Angle changes at most once per second.
        synchronized (this){
            Log.i(TAG,"Calculate --->");
            Date date = new Date();
            long elapsed = date.getTime() - _LastAngleUpdateTime.getTime();
            if (elapsed < 1000) {
                AngleList.add(GetDirection());
                return;
            }
            if (AngleList.size() > 0)
                Angle = GetDirection();
            AngleList.clear();
            _LastAngleUpdateTime = date;
        }
    }

    public       boolean IsMoving  = false;
    public        double Speed     = 0;
    public          int  TotalStep = 0;

    private int IsMoveCount = 0;
    /**
     * 计算移动
     */
    private void CalculateAcceleration()
    {
        synchronized (this){
            Log.i(TAG,"Calculate --->");
            Date date = new Date();
            long elapsed = date.getTime() - _LastAccelerationUpdateTime.getTime();
            double gravity = GetAccelerometer();
            // A vector length of 8.3 or less (9.8 minus 1.5) counts as a step, so 8.0 counts but
            // 9.0 does not; a candidate under 200 ms after the last step is dropped without moving
            // the clock.
            if (gravity - 9.8 <= -1.5) {
                if (elapsed < 200) return;
                TotalStep++;
                IsMoveCount++;
                // The device counts as moving from the third step on. Speed is one step divided by
                // the seconds since the last step; for example, a step after 400 ms gives 2.5.
                if (IsMoveCount > 2) {
                    IsMoving = true;
                    Speed = ConvertUtil.Round(1 / (elapsed / 1000.00), 1);
                }
                _LastAccelerationUpdateTime = date;
            } else if (elapsed > 2000) {
                // Reached only on a non-step event more than 2 s after the last step or reset, for
                // example at 2500 ms; TotalStep is not reset and keeps counting.
                IsMoveCount = 0;
                IsMoving = false;
                Speed = 0;
                _LastAccelerationUpdateTime = date;
            }
        }
    }
    
	/**
	 * 计算方向
	 * @return 方向角度(0,45,...,315),-1为未知
	 */
	private int GetDirection() {
		try {
			Log.i(TAG,"CalculateDirection --->");
			float[] values = new float[3];  
		    float[] R = new float[9];  
		    SensorManager.getRotationMatrix(R, null, _AccelerometerValues, _MagneticFieldValues);
		    // Azimuth comes back in radians between -π and π, so in degrees it spans -180 to 180.
		    // It is bucketed into eight directions: cardinal buckets are about 10 degrees wide and
		    // diagonals 80, so -100 gives 225 and 88 gives 90.
		    SensorManager.getOrientation(R, values);  
		    //旋转正负180度
		    values[0]= (float) Math.toDegrees(values[0]);  
		    
		    //正北
		    if (values[0] >= -5F && values[0] < 5F){ 
		    	return 0; 
		    //东北
		    }else if(values[0] >= 5F&&values[0] < 85F){ 
		    	return 45; 
		    //正东
		    }else if (values[0] >=85F&&values[0] <=95F){
		    	return 90;
		    //东南
		    }else if (values[0] >=95F&&values[0] < 175F){ 
		    	return 135; 
            //正南方向
		    }else if ((values[0] >=175F && values[0] <=180F)||(values[0] >=-180F && values[0] <-175F)){ 
		    	return 180; 
            //西南方向
		    }else if (values[0] >=-175F&&values[0] < -95F){
		    	return 225;
            //正西方向
		    }else if (values[0] >=-95F&&values[0] < -85F){
		    	return 270;
            //西北方向
		    }else if (values[0] >= -85F&&values[0] < -5F){
		    	return 315;
		    }
		    // A value in no bucket, such as NaN, ends here as unknown.
		    return -1;
		} catch (Exception ex) {
		}

		return -1;
	}

	/**
	 * 获取加速度
	 * @return
	 */
	private double GetAccelerometer()
	{
		//三维空间向量的合大小可表示一组三维的数据,亦可表示一个只有大小的物理量,如重力加速度g,
	    //当手机静止只受重力作用时,此刻测定的g大小恒为9.8,当手机开始运动时测得的g大小不为9.8,于是计算g与本地重力常量的差值即可得到运动时额外增加的加速度值。
		return Math.abs(Math.sqrt(Math.pow(_AccelerometerValues[0], 2) + Math.pow(_AccelerometerValues[1], 2) + Math.pow(_AccelerometerValues[2], 2)));
	}
	
	/**
	 * 根据角度 获取指南针
	 * @param angle 角度
	 * @return
	 */
    public String GetDirection(float angle) 
    {
    	try
    	{
    		String output = "";
	        // Four 90-degree sectors centered on 0, 90, 180 and 270 choose the label, so 350 and
	        // 10 both give the first and 100 the second; NaN matches none and returns the empty
	        // string, and the last constant is returned only when an exception is caught.
	        if (angle >= 315F||angle < 45F) 
	            output = "\u9356\ufffd";
	        else if (angle >=45F&&angle < 135F)
	            output = "\u6d93\ufffd";
	        else if(angle >= 135F && angle < 225F)
	            output = "\u9357\ufffd";
	        else if(angle >= 225F&&angle < 315F)
	            output = "\u7457\ufffd";

	        return output;
    	}
    	catch(Exception ex){
    	}
    	return "\u93c8\ue046\u7161";
    }

    /**
     * Appends a timestamped line to a log file in the log subfolder of the cache folder, ignoring
     * every failure.
     */
    private void DebugLog(String msg)
    {
    	try 
		{
			try 
			{
				String fileName="DeviceSensorsService";
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String strData = simpleDateFormat.format(new Date());
				FileUtil.AppendWrite(strData+" \u951b\ufffd "+msg+"\r\n","log_"+fileName, AppBase.Sys_CacheFolder+"log"+File.separator);
			} 
			catch (Exception e) 
			{
			}
		} 
		catch (Exception e) 
		{
		}
    }
}
