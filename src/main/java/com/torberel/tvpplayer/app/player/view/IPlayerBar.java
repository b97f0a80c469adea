/*
 * Contract for a playback bar that callers move between the BarStatus states and feed with a
 * title, times, a buffer percentage and a source name.
 */
package com.torberel.tvpplayer.app.player.view;

public interface IPlayerBar {
    void show(BarStatus barStatus);

    void setTitle(String title);

    void setTime(int time, int totalTime);

    void setBuffer(int percent);

    void setChangeSource(String sourceName);

    public enum BarStatus {
        PLAY,
        PAUSE,
        BUFFERING,
        SEEKING,
        CHANGE_SOURCE,
    }
}
