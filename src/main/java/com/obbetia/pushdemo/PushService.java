/*
 * Unbound background service that spawns a new thread each time it is started; the thread logs the
 * shared user id and the device's MAC address.
 */
package com.obbetia.pushdemo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obbetia.push.util.NetworkUtil;
import com.obbetia.push.util.PushLogTag;
import com.obbetia.push.util.PushUtil;

public class PushService extends Service {

	private static String TAG = "Morgan";
	private static PushService instance;

	private PushLogTag tagHolder;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		// The worker thread passes this static instance to getMacAddress as its context.
		instance = this;
		tagHolder = new PushLogTag();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// onStart runs once per startService call, so each repeated start spawns another thread.
		startPushThread();
		Log.i(TAG, "onStart");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void startPushThread() {
		Log.i(TAG, "startThread");
		new Thread() {
			public void run() {
				Log.i(TAG, "userid===============" + PushUtil.getInstance().getUserId());
				Log.i(TAG, NetworkUtil.getMacAddress(instance));
			}
		}.start();
	}

}
