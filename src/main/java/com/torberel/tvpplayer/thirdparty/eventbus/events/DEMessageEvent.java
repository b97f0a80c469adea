package com.torberel.tvpplayer.thirdparty.eventbus.events;

/**
 * A command from a phone as it came: its name and parameter text.
 */
public class DEMessageEvent {
    public String action;
    public String params;

    public DEMessageEvent(String action, String params) {
        this.action = action;
        this.params = params;
    }

    public interface DEMessageListener {
        void onEventMainThread(DEMessageEvent event);
    }
}
