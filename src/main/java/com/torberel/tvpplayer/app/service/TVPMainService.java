/*
 * Background service that keeps the remote-control side alive: on creation it registers for
 * EventBus events, forces TVPDECenter to start its link thread and starts the HTTP server, which
 * it stops on destroy. Commands from the link arrive here as events on the main thread and become
 * key presses, a fallback play-data reply or a launch of TVPPlayerActivity. It cannot be bound,
 * since onBind returns null.
 */
package com.torberel.tvpplayer.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.torberel.tvpplayer.app.httpserver.SkyHttpServer;
import com.torberel.tvpplayer.app.player.TVPPlayerActivity;
import com.torberel.tvpplayer.common.device.TVPDevice;
import com.torberel.tvpplayer.thirdparty.eventbus.EBHelper;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEChangSettingEvent;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEKeyPressEvent;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEMessageEvent;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEPlayEvent;
import com.torberel.tvpplayer.util.AndroidUtil;
import com.torberel.tvpplayer.util.LogUtil;

public class TVPMainService extends Service implements DEChangSettingEvent.DEChangeSettingListener,
        DEKeyPressEvent.DEKeyPressListener,
        DEMessageEvent.DEMessageListener,
        DEPlayEvent.DEPlayListener {

    private Context mContext = this;
    SkyHttpServer httpServer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EBHelper.register(this);
        // Called only for its side effect of creating the singleton and its sending thread.
        TVPDECenter.getInstance();
        /**
         * 开启httpserver
         */
        httpServer = SkyHttpServer.getInstance(this);
        httpServer.startHttpServer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("I am started");
        // Repeated starts, such as from AlifeBroadcast, touch the singleton again; it exists once,
        // so no second thread starts.
        TVPDECenter.getInstance();
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events reaching a destroyed service.
        EBHelper.unregister(this);
        if (httpServer != null) {
            httpServer.stopHttpServer();
        }
    }

    /*---------------------------------------------------EventBus start--------------------------------------------*/

    @Override
    public void onEventMainThread(DEKeyPressEvent event) {
        if (TextUtils.isEmpty(event.key)) {
            return;
        }
        String key = event.key;
        LogUtil.i("service receivce: " + key);
        // Only these three key names map to Android key codes; any other name is ignored.
        if (key.equals("SKY_KEY_HOME")) {//home
            TVPDevice.getInstance(mContext);
            TVPDevice.pressKey(KeyEvent.KEYCODE_HOME);
        } else if (key.equals("SKY_KEY_BACK")) {//back
            TVPDevice.getInstance(mContext);
            TVPDevice.pressKey(KeyEvent.KEYCODE_BACK);
        } else if (key.equals("SKY_KEY_MENU")) {//menu
            TVPDevice.pressKey(KeyEvent.KEYCODE_MENU);
        }
    }

    @Override
    public void onEventMainThread(DEChangSettingEvent event) {

    }

    @Override
    public void onEventMainThread(DEMessageEvent event) {
        if ("SKY_INFO_GET_PLAYDATA".equals(event.action)) {
            // When the player screen is not in front, the service replies itself with type -1 so
            // the request still gets an answer.
            if (!AndroidUtil.getRunningActivityName(mContext).equals(TVPPlayerActivity.NAME_ACTIVITY)) {
                TVPDECenter.getInstance().notifyCmd("SKY_INFO_GET_PLAYDATA", "{\"type\":-1}");
            }
        }

    }

    @Override
    public void onEventMainThread(DEPlayEvent event) {
        String url = event.url;
        // If the player is already in front, the play request is ignored here.
        if (!AndroidUtil.getRunningActivityName(mContext).equals(TVPPlayerActivity.NAME_ACTIVITY)) {
            Intent intent = new Intent(mContext, TVPPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("params", event.params);
            // NEW_TASK is required when starting an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /*---------------------------------------------------EventBus end--------------------------------------------*/

}
