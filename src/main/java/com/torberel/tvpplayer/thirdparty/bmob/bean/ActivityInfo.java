package com.torberel.tvpplayer.thirdparty.bmob.bean;

/**
 * A row of the Bmob table ActivityInfo: the campaign video and whether it is on.
 */
public class ActivityInfo {
    private String url;
    private boolean enable;

    public String getUrl() {
        return url;
    }

    public boolean isEnable() {
        return enable;
    }
}
