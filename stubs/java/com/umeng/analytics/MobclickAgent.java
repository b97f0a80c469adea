// A plain stand-in for Umeng's MobclickAgent, not the real library.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * A plain stand-in for Umeng's MobclickAgent, not the real analytics library: events are only
 * logged.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String value) {
        Log.i(TAG, "onEvent " + eventId + " " + value);
    }
}
