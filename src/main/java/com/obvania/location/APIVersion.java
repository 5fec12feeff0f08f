/*
 * Holds the SDK's API version as one public string constant.
 */
package com.obvania.location;

public class APIVersion
{    
	/** 
	 API 版本
	*/
	public final static String Version = "1.1";
}
