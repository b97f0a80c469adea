package com.torberel.tvpplayer.thirdparty.eventbus.events;

/**
 * A remote key from a phone, e.g. SKY_KEY_HOME.
 */
public class DEKeyPressEvent {
    public String key;

    public DEKeyPressEvent(String params) {
        this.key = params;
    }

    public interface DEKeyPressListener {
        void onEventMainThread(DEKeyPressEvent event);
    }
}
