/*
 * Parses the JSON text into config and value. value is always read as a String, empty when absent,
 * and on malformed JSON both fields stay null.
 */
package com.torberel.tvpplayer.thirdparty.eventbus.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A setting change from a phone: params is {"config":..,"value":..}.
 */
public class DEChangSettingEvent {
    public String config;
    public Object value;

    public DEChangSettingEvent(String params) {
        try {
            JSONObject jo = new JSONObject(params);
            config = jo.optString("config");
            value = jo.optString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface DEChangeSettingListener {
        void onEventMainThread(DEChangSettingEvent event);
    }
}
