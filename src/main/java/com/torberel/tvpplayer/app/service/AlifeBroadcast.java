/*
 * Logs each received action, then starts TVPMainService after boot and whenever any package is
 * added or removed.
 */
package com.torberel.tvpplayer.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torberel.tvpplayer.util.LogUtil;

public class AlifeBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d(action);

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {

            startDEService(context);

        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {

            startDEService(context);

        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

            startDEService(context);

        }
    }

    /**
     * Starting an already running service only calls its onStartCommand again, so repeated
     * broadcasts create no second instance.
     */
    private void startDEService(Context context) {
        Intent intent = new Intent(context, TVPMainService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }
}
