/*
 * Sends named analytics events through MobclickAgent with the application instance; videoPlayCount
 * attaches the video's name as the event label.
 */
package com.torberel.tvpplayer.thirdparty.umeng;

import com.torberel.tvpplayer.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * The app's analytics events.
 */
public class UmengClickAgent {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static UmengClickAgent mInstance = new UmengClickAgent();

    public static UmengClickAgent getInstance() {
        return mInstance;
    }

    public void videoPlayCount(String name) {
        MobclickAgent.onEvent(MyApplication.getInstance(), "video_play_count", name);
    }

    public void updateStatistic() {
        MobclickAgent.onEvent(MyApplication.getInstance(), "update_statistic");
    }
}
