package com.torberel.tvpplayer.common.device;

import android.app.Instrumentation;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

/**
 * This TV as the phones see it: its name, the address the home screen found, the music stream's
 * volume as a percentage, and key presses injected into the foreground app.
 */
public class TVPDevice {
    private static TVPDevice mInstance;
    private AudioManager mAudioManager;
    private String mIp = "";

    private TVPDevice(Context context) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized TVPDevice getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TVPDevice(context);
        }
        return mInstance;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public String getName() {
        return getDeviceName();
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    /**
     * 0 to 100 of the music stream's maximum.
     */
    public int getVolume() {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max == 0 ? 0 : mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }

    public void setVolume(int percent) {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, percent * max / 100, 0);
    }

    public void volumeUp() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
    }

    public void volumeDown() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
    }

    public void setMute(boolean mute) {
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
    }

    public boolean isMute() {
        return mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);
    }

    /**
     * Injects the key as a system app does; instrumentation may not run on the main thread.
     */
    public static void pressKey(final int keyCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new Instrumentation().sendKeyDownUpSync(keyCode);
            }
        }).start();
    }
}
