/*
 * Shared string constants: a shared-preference file name, a preference key, and the BAIDU_AK and
 * BAIDU_SK values.
 */
package com.torberel.tvpplayer.common;

public class TVPStrings {
    public static final String SHARED_PREFERENCE = "SP";
    public static final String KEY_WIFI_REMOVE = "key_wifi_remove";

    public static final String BAIDU_AK = "YOUR_BAIDU_AK";
    public static final String BAIDU_SK = "YOUR_BAIDU_SK";
}
