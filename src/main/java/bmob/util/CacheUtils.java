package bmob.util;

import android.content.Context;

import com.cache.CacheManager;

import bmob.crypto.AesCipher;
import network.BmobRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches query answers (gzip-compressed by BmobRequestManager) under a key made from the query.
 */
public class CacheUtils {

    /**
     * The key of a query: MD5 of its params without the fields that change on every call.
     */
    public static String getCacheKey(Context context, JSONObject params) {
        try {
            JSONObject query = new JSONObject(params.toString());
            query.remove("timestamp");
            query.remove("appSign");
            return AesCipher.md5Hex(query.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void putCache(Context context, String key, String value) {
        CacheManager.getInstance(context).put(key, value);
    }

    /**
     * @return the decompressed cached answer, null when missing or older than maxAge milliseconds
     */
    public static Object getCache(Context context, String key, long maxAge) {
        String value = CacheManager.getInstance(context).get(key, maxAge);
        return value == null ? null : BmobRequestManager.gzipDecompress(value);
    }
}
