/*
 * Builds one API call: final URL, headers, JSON params and a signature string, all set by the
 * context constructor. That constructor resolves relative URLs against a stored base for the api
 * and file types. It then adds session, signing and client fields to the params object taken from
 * requestData, and signs the finished params last.
 */
package request;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import util.ClientUtils;
import bmob.util.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {

    public String apiType;
    /** 请求类型 */
    public int requestType;
    public Map<String, String> headers;
    public Map<String, Object> requestData;
    public String url;
    public JSONObject params;
    public String sign;

    /**
     * Returns null for a null string; an unknown charset name becomes an IllegalStateException.
     */
    public static byte[] toBytes(String str, String charset) {
        try {
            return (str == null ? null : str.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(charset + ": " + e);
        }
    }

    public ApiRequest() {

    }

    public ApiRequest(Context context, int requestType, String apiType, String url, Map<String, Object> requestData) {
        this.requestType = requestType;
        this.apiType = apiType;
        this.requestData = requestData;
        PrefsStore mPrefStore = new PrefsStore(context);
        // apiType must not be null, or this throws NullPointerException.
        if (apiType.equals("api") || apiType.equals("file")) {
            String api = mPrefStore.getString("api", "http://open.bmob.cn");
            // A URL without the scheme is treated as a path, so "/8/find" becomes the stored base
            // plus "/8/find".
            if (!url.contains("http://")) {
                this.url = api + url;
            } else {
                this.url = url;
            }

        } else {
            this.url = url;
        }

        // Headers and every later check use the url argument, not this.url, so the path-only
        // comparisons still match after prefixing.
        headers = ClientUtils.buildHeaders(context, url);
        // This is the same JSONObject held in requestData, so the puts below show up there too. A
        // missing entry makes the first put throw NullPointerException, which the JSONException
        // catch does not handle.
        params = (JSONObject) this.requestData.get("params");
        try {
            if (url.equals("http://open.bmob.cn/8/secret")) {
                params.put("appKey", ClientUtils.getAppKey(context));
            }
            // Only these four paths carry the stored session token, or an empty string when none
            // is saved.
            if (url.equals("/8/update") || url.equals("/8/delete") || url.equals("/8/find")
                    || url.equals("/8/push")) {
                PrefsStore mPrefsStore = new PrefsStore(context);
                params.put("sessionToken", mPrefsStore.getString("sessionToken", ""));
            }
            params.put("appSign", ClientUtils.buildAppSign(context));

            JSONObject client = new JSONObject();
            client.put("caller", "Android");
            JSONObject ex = new JSONObject();
            ex.put("version", Build.VERSION.RELEASE);
            ex.put("package", context.getPackageName());
            ex.put("uuid", ClientUtils.getUuid(context));
            client.put("ex", ex);
            params.put("client", client);
            params.put("v", "v3.3.8");

            // Only the two full-URL secret and init calls skip the timestamp; relative forms of
            // those paths still get one.
            if (!url.equals("http://open.bmob.cn/8/secret") && !url.equals("http://open.bmob.cn/8/init")) {
                params.put("timestamp", ClientUtils.getTimestamp());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The sign runs after every put, so it covers all added fields; contains here, unlike
        // equals above, also matches longer URLs.
        if (url.contains("http://open.bmob.cn/8/secret")) {
            sign = buildAgentSign(context, headers.get("User-Agent"));
        } else if (url.contains("/8/files") || url.contains("/8/bput") || url.contains("/8/mkfile")) {
            String fileName = (String) requestData.get("file");
            // The file entry must be a String or the cast fails; a file named a.png gives the sign
            // followed by "&&a.png".
            sign = buildSign(context) + "&&" + fileName;
        } else {
            sign = buildSign(context);
        }

    }

    public String buildAgentSign(Context context, final String userAgent) {

        return ClientUtils.buildAgentSign(context, userAgent, params.toString());
    }

    public String buildSign(Context context) {

        return ClientUtils.buildSign(params.toString());
    }

}
