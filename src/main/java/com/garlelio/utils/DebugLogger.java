/*
 * Static wrappers over android.util.Log. Every method logs under the fixed TAG and ignores the
 * sTag argument, replaces a null message with an empty string, and prints only while bShowLog is
 * true.
 */
package com.garlelio.utils;

import android.util.Log;

public class DebugLogger 
{
	/**
	 * A compile-time constant; setting it to false silences every method.
	 */
	private final static boolean bShowLog = true;
	private final static boolean bWriteLog = true;
	public final static String TAG = "garlelio_debug"; 
	public DebugLogger()
	{
	}
	
	public static void d(String sTag, String sMsg)
	{
		if ( bShowLog )
			Log.d(TAG, sMsg != null ? sMsg : "");
	}

	public static void d(String sTag, String sMsg, Throwable tr)
	{
		if ( bShowLog )
			Log.d(TAG, sMsg != null ? sMsg : "", tr);
	}
	
	public static void i(String sTag, String sMsg)
	{
		if ( bShowLog )
			Log.i(TAG, sMsg != null ? sMsg : "");
	}

	public static void i(String sTag, String sMsg, Throwable tr)
	{
		if ( bShowLog )
			Log.i(TAG, sMsg != null ? sMsg : "", tr);
	}
	
	
	public static void e(String sTag, String sMsg)
	{
		if ( bShowLog )
			Log.e(TAG, sMsg != null ? sMsg : "");
	}

	public static void e(String sTag, String sMsg, Throwable tr)
	{
		if ( bShowLog )
			Log.e(TAG, sMsg != null ? sMsg : "", tr);
	}

	/**
	 * Logs at debug level, exactly like d.
	 */
	public static void fatal(String sTag, String sMsg)
	{
		if ( bShowLog )
			Log.d(TAG, sMsg != null ? sMsg : "");
	}
	
}
