/*
 * Keeps the raw params text for listeners and pulls out only url, which is empty when missing and
 * null when params is not valid JSON.
 */
package com.torberel.tvpplayer.thirdparty.eventbus.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A play request from a phone: params is {"url","mediaType","name","isOnline"}.
 */
public class DEPlayEvent {
    public String params;
    public String url;

    public DEPlayEvent(String params) {
        this.params = params;
        try {
            url = new JSONObject(params).optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface DEPlayListener {
        void onEventMainThread(DEPlayEvent event);
    }
}
