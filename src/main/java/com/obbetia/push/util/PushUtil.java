/*
 * Lazily created singleton that returns the shared user id from NetworkUtil and logs it at error
 * level on every call.
 */
package com.obbetia.push.util;

import android.util.Log;

public class PushUtil {

	private static PushUtil instance;

	public static PushUtil getInstance() {
		if (instance == null) {
			instance = new PushUtil();
		}
		return instance;
	}

	private PushUtil() {
	}

	public long getUserId() {

		Log.e(NetworkUtil.logTag, "PushUtil.userId getUserIDForWX===>" + NetworkUtil.userId);

		return NetworkUtil.userId;
	}
}
