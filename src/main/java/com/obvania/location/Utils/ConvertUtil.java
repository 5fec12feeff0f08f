/*
 * Small conversions: half-up rounding through BigDecimal, hex text to bytes, bytes to ASCII text,
 * and joining two byte arrays.
 */
package com.obvania.location.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

public class ConvertUtil {
	/**
	 * Rounds half up to the given number of decimals: 5.05 to 1 gives 5.1.
	 */
	public static double Round(double value, int digits)
	{
		// BigDecimal.valueOf works from the double's shortest decimal text, so 5.05 rounds as
		// written and not as the slightly smaller binary value it holds.
		return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).doubleValue();
	}
	
	/**
	 * 十六进制字符串转为字节：每2位一个字节
	 */
	public static byte[] hexStringToBytes(String hexString)
	{
		// The division rounds down, so an odd-length string drops its last digit: "ABC" gives one
		// byte.
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			// Radix 16 reads "FF" as 255, and the cast keeps the low 8 bits, which gives -1.
			bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
	
	public static String byteToAsciiString(byte[] bytes)
	{
		return new String(bytes, StandardCharsets.US_ASCII);
	}
	
	/**
	 * 合并字节：先a后b
	 */
	public static byte[] byteMerger(byte[] a, byte[] b)
	{
		byte[] bytes = new byte[a.length + b.length];
		System.arraycopy(a, 0, bytes, 0, a.length);
		System.arraycopy(b, 0, bytes, a.length, b.length);
		return bytes;
	}
}
