/*
 * Thin wrapper over android.util.Log that tags every message "Mojorm". Debug output is sent only
 * when Log.isLoggable allows it for that tag, while error and info messages are always sent.
 */
package com.quaranex.orm.core.log;

import android.util.Log;

public class LoggingUtils {
	
	public static final String TAG = "Mojorm";

	public static void d(String message){
		if (Log.isLoggable(TAG, Log.DEBUG))
			Log.d(TAG, message);
	}

	public static void d(String message, Throwable t ){
		if (Log.isLoggable(TAG, Log.DEBUG))
			Log.d(TAG, message, t);
	}

	public static void e(String message){
		Log.e(TAG, message);
	}

	public static void e(String message, Throwable t ){
		Log.e(TAG, message, t);
	}

	/**
	 * The throwable's own message is used as the text and may be null.
	 */
	public static void e(Throwable t ){
		Log.e(TAG, t.getMessage(), t);
	}
	
	/**
	 * With no arguments fmt is logged as it stands, so a literal '%' in it is not parsed as a
	 * format specifier.
	 */
	public static void i(String fmt, String... arg  ){
		if (arg==null || arg.length==0)
			Log.i(TAG, fmt);
		else
			Log.i(TAG, String.format(fmt, arg));
	}
}
