package util;

import android.content.Context;
import android.util.Base64;

import bmob.crypto.AesCipher;
import bmob.util.BmobUtils;
import bmob.util.PrefsStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import request.ApiRequest;

/**
 * Headers and signs of the SDK's requests. The protocol, one for every call:
 * <ul>
 * <li>the request body (ApiRequest.sign) is Base64 (NO_WRAP) of AES/CBC (AesCipher) of the params JSON;
 * the key is BmobUtils.secretKey, except for /8/secret where it is the first 16 characters of
 * md5Hex(User-Agent), as the server has no secret for the app yet;</li>
 * <li>the headers carry the app key in "X-Bmob-Application-Id", so the server knows whose secret to use;</li>
 * <li>the answer is Base64 of AES of {"status":{"code","message"},"body":{...}}, with the key
 * secretKey, or for /8/secret the first 16 characters of its "Response-Id" header.</li>
 * </ul>
 */
public class ClientUtils {

    private static final String APP_KEY_HEADER = "X-Bmob-Application-Id";
    private static final String USER_AGENT = "BmobAndroidSDK/v3.3.8";

    public static Map<String, String> buildHeaders(Context context, String url) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("User-Agent", USER_AGENT);
        headers.put(APP_KEY_HEADER, getAppKey(context));
        return headers;
    }

    /** The app key that BmobCenter keeps in the SDK's preferences. */
    public static String getAppKey(Context context) {
        return new PrefsStore(context).getString("appKey", "");
    }

    /** Identifies the app: MD5 of its package name and app key. */
    public static String buildAppSign(Context context) {
        return AesCipher.md5Hex(context.getPackageName() + getAppKey(context));
    }

    /** A random id made once for this installation. */
    public static String getUuid(Context context) {
        PrefsStore store = new PrefsStore(context);
        String uuid = store.getString("uuid", "");
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            store.putString("uuid", uuid);
        }
        return uuid;
    }

    /** The server's time in seconds. */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000 - BmobUtils.timeDiff;
    }

    public static void removeValue(Context context, String key) {
        new PrefsStore(context).remove(key);
    }

    /**
     * Null before /8/secret has given the key: BmobRequestManager builds such a request again after.
     */
    public static String buildSign(String params) {
        if (BmobUtils.secretKey == null) {
            return null;
        }
        return encrypt(BmobUtils.secretKey, params);
    }

    public static String buildAgentSign(Context context, String userAgent, String params) {
        return encrypt(AesCipher.md5Hex(userAgent).substring(0, 16), params);
    }

    private static String encrypt(String key, String data) {
        return Base64.encodeToString(new AesCipher(key).encrypt(ApiRequest.toBytes(data, "UTF-8")), Base64.NO_WRAP);
    }
}
