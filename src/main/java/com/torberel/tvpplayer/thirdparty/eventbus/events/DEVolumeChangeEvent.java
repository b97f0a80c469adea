package com.torberel.tvpplayer.thirdparty.eventbus.events;

/**
 * A volume from 0 to 100 set by a phone.
 */
public class DEVolumeChangeEvent {
    public int volume;

    public DEVolumeChangeEvent(int volume) {
        this.volume = volume;
    }

    public interface DEVolumeChangeListener {
        void onEventMainThread(DEVolumeChangeEvent event);
    }
}
