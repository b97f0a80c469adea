/*
 * Static wrappers around android.util.Log. The debug and info calls log only when isDebugMode is
 * true, and because that is a false constant they never log here. The error calls always log.
 */
package com.torberel.tvpplayer.util;

import android.util.Log;

public class LogUtil {
	public static final boolean isDebugMode = false;
	/**
	 * Default tag for the one-argument overloads; it is public and not final, so changing it
	 * affects every later call.
	 */
	public static String TAG = "sky";
	private static final String DEBUG_VERSION = "1.0.151009";

	public static String getDebugVersion() {
		return DEBUG_VERSION;
	}
	
	public static void d(String log) {
		if (isDebugMode){
			Log.d(TAG, log);
		}
	}
	public static void d(String tag,String log) {
		if (isDebugMode){
			Log.d(tag, log);
		}
	}
	
	public static void i(String log) {
		if (isDebugMode){
			Log.i(TAG, log);
		}
	}
	public static void i(String tag,String log) {
		if (isDebugMode){
			Log.i(tag, log);
		}
	}
	public static void e(String log) {
			Log.e(TAG, log);
	}
	public static void e(String tag,String log) {
			Log.e(tag, log);
	}
}
