/*
 * Bridges a device-discovery link to the app's event bus. A single instance, created at class
 * load, starts a background thread that opens a DeviceClient under the device name, registers the
 * listener, then sends at most one queued JSON string every 200 ms. Incoming commands become
 * EventBus events; notifyCmd and response only build JSON and enqueue it, so they return without
 * waiting on the network.
 */
package com.torberel.tvpplayer.app.service;

import android.text.TextUtils;

import com.velraria.discovery.ReceiveListener;
import com.velraria.discovery.model.Target;
import com.velraria.discovery.core.DeviceClient;
import com.torberel.tvpplayer.common.device.TVPDevice;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEChangSettingEvent;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEKeyPressEvent;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEMessageEvent;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEPlayEvent;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEVolumeChangeEvent;
import com.torberel.tvpplayer.util.LogUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class TVPDECenter {

    public static final String APP_SESSION = "torberel_tv";
    public static final String TAG = "skyde";
    /**
     * Eager creation means the sending thread starts the first time this class is used, as when
     * TVPMainService calls getInstance.
     */
    private static TVPDECenter mInstance = new TVPDECenter();
    /**
     * Assigned on DEThread rather than in the constructor, so it stays null until that thread has
     * run.
     */
    DeviceClient deService;
    /**
     * Callers add from their own threads while DEThread polls, hence a concurrent queue.
     */
    ConcurrentLinkedQueue<String> cmdQue = new ConcurrentLinkedQueue<>();
    ReceiveListener deListener = new ReceiveListener() {
        @Override
        public void onReceive(Target target, String action, String params) {
            // Commands with a missing action or parameter string are dropped without any event.
            if (action == null || params == null) {
                return;
            }
            LogUtil.i(TAG, "<<< cmd:" + action + " params:" + params);
            if ("SKY_COMMAND_INPUT_KEY_PRESS".equals(action)) {

                EventBus.getDefault().post(new DEKeyPressEvent(params));

            } else if ("changeSetting".equals(action)) {

                EventBus.getDefault().post(new DEChangSettingEvent(params));

            } else if (!"SKY_INFO_GET_PLAYDATA".equals(action) && !CmdDef.SKY_COMMAND_SCREENSHOT.equals(action)) {
                if (CmdDef.SKY_GET_SESSION.equals(action)) {
                    // A session request is answered on the link with the app's session name and
                    // posts no event.
                    response(target, CmdDef.SKY_GET_SESSION, APP_SESSION);
                    return;
                }
                if ("SKY_COMMAND_SET_VOLUME".equals(action)) {
                    try {
                        // Expects params like {"volumeValue": 30}; a missing key or bad JSON is
                        // logged and the command is dropped.
                        JSONObject jsonObject = new JSONObject(params);
                        int volumeValue = jsonObject.getInt("volumeValue");
                        EventBus.getDefault().post(new DEVolumeChangeEvent(volumeValue));
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                if ("SKY_COMMAND_PLAYER_PLAY".equals(action)) {
                    EventBus.getDefault().post(new DEPlayEvent(params));
                    return;
                }
            }
            // key presses, setting changes, play data, screenshots and unknown commands also go out as a plain message
            EventBus.getDefault().post(new DEMessageEvent(action, params));
        }
    };

    private TVPDECenter() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("start de thread");
                deService = new DeviceClient(TVPDevice.getDeviceName());
                deService.setListener(deListener);
                // The loop never ends, so this thread lives as long as the process; an interrupt
                // during sleep is only logged.
                while (true) {
                    String speak = cmdQue.poll();
                    // An empty string means building the JSON failed in notifyCmd or response, so
                    // nothing is sent.
                    if (!TextUtils.isEmpty(speak)) {
                        deService.send(speak);
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "DEThread").start();
    }

    public static TVPDECenter getInstance() {
        return mInstance;
    }

    public void notifyCmd(String cmd, String params) {
        // Builds an object with type notify, cmd, param and session, and queues it; messages go
        // out in the order of calls.
        String speak = "";
        try {
            JSONObject jo = new JSONObject();
            jo.put("type", "notify");
            jo.put("cmd", cmd);
            jo.put("param", params);
            jo.put("session", APP_SESSION);
            speak = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cmdQue.add(speak);
        LogUtil.i(TAG, ">>> " + speak);
    }

    public void response(Target target, String cmd, String params) {
        // Same layout as notifyCmd but with type response.
        String speak = "";
        try {
            JSONObject jo = new JSONObject();
            jo.put("type", "response");
            jo.put("cmd", cmd);
            jo.put("param", params);
            jo.put("session", APP_SESSION);
            speak = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cmdQue.add(speak);
        LogUtil.i(TAG, ">>> " + speak);
    }
}
