/*
 * Gives one shared wrapper over the app's SharedPreferences file named by
 * TVPStrings.SHARED_PREFERENCE, for reading strings and committing them.
 */
package com.torberel.tvpplayer.common.DownloadListener;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberel.tvpplayer.common.TVPStrings;

/**
 * The app's own preferences file.
 */
public class PreferencesUtil {
    private static PreferencesUtil mInstance;
    private SharedPreferences mPreferences;

    private PreferencesUtil(Context context) {
        mPreferences = context.getSharedPreferences(TVPStrings.SHARED_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesUtil getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept, so the singleton does not hold on to the activity
            // or service that first asked for it.
            mInstance = new PreferencesUtil(context.getApplicationContext());
        }
        return mInstance;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }
}
