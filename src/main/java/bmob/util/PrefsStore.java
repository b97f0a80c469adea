/*
 * Wraps the private SharedPreferences file "bmob_sdk" for string reads, writes and removals; each
 * write uses commit, so the value is on disk when the call returns.
 */
package bmob.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences (app key, uuid, api addresses, sessionToken).
 */
public class PrefsStore {

    private SharedPreferences prefs;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("bmob_sdk", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
