/*
 * Holds the SDK's global settings as static fields, loads them from a line-based file in an
 * external-storage cache folder, and writes them back. InitSys must run before the settings are
 * relied on: it fails if no SD card is present, resets every setting to its default, overrides
 * them from sys.txt, and then makes sure the cache folder exists. SetSys writes the same settings
 * in the same line order that InitSys reads.
 */
package com.obvania.location;

import android.os.Environment;

import com.obvania.location.Utils.FileUtil;

import java.io.File;
import java.util.List;

public class AppBase {

	/**产品名称*/
	public static final String Product = "TZONE LBS SDK";
	/**版权*/
	public static final String Copyright = "Copyright 漏 Tzone 2016";
	/**API 版本*/
	public static APIVersion Version = new APIVersion();
	/**是否调试模式*/
	public static final boolean IsDebug = true;
	/**是否Beta模式*/
	public static final boolean IsBeta = false;
	
	
	/** 
	 * SDCard緩存文件目錄
	 */
	public static String Sys_CacheFolder="";
	
	/**保存Mac地址,默认关闭*/
	public static boolean Sys_IsMacAddress=false;
	/**服务器地址,格式要求(http://host/MobileApp/Android/)*/
	public static String Sys_ServerUrl="";
	/**最大距离*/
	public static int Sys_MaxDistance=6;
	/**定位模式*/
	public static LocationOptions.LocationMode Sys_LocationMode=LocationOptions.LocationMode.Default;
	/**定位间隔,默认3秒*/
	public static long Sys_LocationInterval=3000;
	/**定位缓存时间，默认3秒*/
	public static long Sys_LocationBufferTime=3000;
	/**算法平滑处理关闭*/
	public static boolean Sys_AlgorithmScale=false;
	/**Proximity算法关闭*/
	public static boolean Sys_AlgorithmProximity=false;
	
	
	/**
	 * 初始化系统
	 */
	public void InitSys() throws Exception
	{
	    if(!FileUtil.isExistSDCard())
	    	throw new Exception("\u93b5\u5b2b\u6e80\u93c3\u72b2\u74e8\u934c\u3127\u2516\u95c2\ufffd,\u93b4\u6705pp \u93c3\u72b3\u6f48\u7481\u5757\u68f6\u951b\ufffd");
		//分配缓存目录
	    Sys_CacheFolder=Environment.getExternalStorageDirectory()+File.separator+"TZONELBS" + File.separator; 
	    //默认值
	    Sys_ServerUrl="http://development.example/LBS/android/";
	    // Every setting is reset here, so a missing file or a second call leaves defaults rather
	    // than earlier values; Sys_MaxDistance becomes 10, not the field's initial 6.
	    Sys_MaxDistance=10;
	    Sys_LocationMode=LocationOptions.LocationMode.Default;
	    Sys_LocationInterval=3000;
	    Sys_LocationBufferTime=3000;
	    Sys_AlgorithmScale=false;
	    Sys_AlgorithmProximity=false;
	    //读取系统设置信息
		List<String> list = FileUtil.ReadFile(Sys_CacheFolder+"sys.txt");
	    // Lines map by position: 0 server URL, 1 max distance, 2 mode, 3 interval, 4 buffer time,
	    // 5 scale flag, 6 proximity flag. A short file sets only its leading lines, and
	    // non-numeric text in a numeric line throws NumberFormatException out of InitSys.
	    if(list!=null)
	    {
	    	if(list.size()>0)
	    		Sys_ServerUrl = list.get(0);
	    	if(list.size()>1)
		    	Sys_MaxDistance = Integer.parseInt(list.get(1));
	    	if(list.size()>2)
	    	{
	    		String locationMode=list.get(2);
	    		// Only the exact text Hight switches the mode; any other value keeps Default.
	    		if(locationMode.equals(LocationOptions.LocationMode.Hight.name()))
		    		Sys_LocationMode = LocationOptions.LocationMode.Hight;
	    	}
	    	if(list.size()>3)
		    	Sys_LocationInterval = Integer.parseInt(list.get(3));
	    	if(list.size()>4)
		    	Sys_LocationBufferTime = Integer.parseInt(list.get(4));
	    	if(list.size()>5)
	    	{
	    		// A flag is on only for 1; any other number, such as 0 or 2, turns it off.
	    		if(Integer.parseInt(list.get(5))==1)
	    			Sys_AlgorithmScale=true;
	    		else
	    			Sys_AlgorithmScale=false;
	    	}
	    	if(list.size()>6)
	    	{
	    		if(Integer.parseInt(list.get(6))==1)
	    			Sys_AlgorithmProximity=true;
	    		else
	    			Sys_AlgorithmProximity=false;
	    	}
	    }
	    //分配SDCard缓存目录
	    if(!FileUtil.IsExistOrCreateFolder(Sys_CacheFolder))
	    	throw new Exception("App \u93c3\u72ba\ue1f0\u9286\u4f78\u5553\u93c9\u51ae\u6aba\u951b\ufffd");
	}
	
    /**
     * Flags are written as 1 or 0 to match what InitSys reads, and any exception is swallowed, so
     * a failed write leaves no trace.
     */
    public void SetSys()
    {
    	try
    	{
    		String res="";
    		res+=Sys_ServerUrl;
    		res+="\r\n"+Sys_MaxDistance;
    		res+="\r\n"+Sys_LocationMode.name();
    		res+="\r\n"+Sys_LocationInterval;
    		res+="\r\n"+Sys_LocationBufferTime;
    		if(Sys_AlgorithmScale)
    			res+="\r\n1";
    		else
    			res+="\r\n0";
    		if(Sys_AlgorithmProximity)
    			res+="\r\n1";
    		else
    			res+="\r\n0";
   			FileUtil.Write(res,"sys",Sys_CacheFolder);
    	}
    	catch(Exception ex){}
    }
}
