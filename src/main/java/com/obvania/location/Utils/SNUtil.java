/*
 * Turns a 24-character hex string into a serial string, and a 12-character serial into bytes,
 * through ConvertUtil. Each method returns an empty string or null whenever a step throws.
 */
package com.obvania.location.Utils;

public class SNUtil {
	/**
	 * 24位十六进制字符串转为序列号：前2字节为ASCII，其余每2位转为十进制数字
	 */
	public static String GetSN(String hexString)
	{
		try
		{
			if(hexString.isEmpty() || hexString.length() != 24){
				return "";
			}
			
			String comp = hexString.substring(0,4);
			String comp_temp = ConvertUtil.byteToAsciiString(ConvertUtil.hexStringToBytes(comp));
			return comp_temp + GetString(hexString.substring(4,24));
		}
		catch(Exception ex)
		{
			return "";
		}
	}
	
	/**
	 * 12位序列号转为字节：前2个字符按字节取，其余每个字符转为一个字节
	 */
	public static byte[] GetSNBytes(String str)
	{
		try
		{
			if(str.isEmpty() || str.length() != 12){
				return null;
			}
			
			byte[] comp = str.substring(0,2).getBytes();
			return ConvertUtil.byteMerger(comp,GetBytes(str.substring(2,12)));
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	/**
	 * 每2个字符按十进制整数解析后拼接
	 */
	public static String GetString(String hexString)
	{
		try
		{
			String res = "";
			for(int i=0;i<hexString.length()/2;i++)
			{
				String temp = hexString.substring(i*2,i*2+2);
				// Pairs are read as decimal, so "09" adds one digit and "12" adds two. A pair
				// containing a hex letter throws, which empties the result, and an odd last
				// character is skipped.
				res += Integer.parseInt(temp);
			}
			
			return res;
		}
		catch(Exception ex)
		{
			return "";
		}
	}
	
	/**
	 * 字符串转码：每个字符前补0后按十六进制转为字节
	 */
	public static byte[] GetBytes(String str)
	{
		try
		{
			String res = "";
			for(int i=0;i<str.length();i++)
			{
				// Example: "12" becomes "0102", so each character gives one hex pair.
				res += "0" +str.substring(i,i+1);
			}
			return ConvertUtil.hexStringToBytes(res);
		}
		catch(Exception ex)
		{
			return null;
		}
	}
}
