/*
 * Runs the request manager's list, object and paged queries against the StubCloud rule. It then
 * covers the cache, the errors for a missing or unknown app key and for a wrong secret, the AES
 * cipher, and how a secret reply is read using the Response-Id header. Answers reach the callbacks
 * asynchronously and are collected in got, from which next takes them in order of arrival.
 */
package network;

import static com.torberel.tvpplayer.StubCloud.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torberel.tvpplayer.StubCloud;
import com.torberel.tvpplayer.thirdparty.bmob.bean.ActivityInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bmob.crypto.AesCipher;
import bmob.storage.StorageHelper;
import bmob.util.BmobUtils;
import bmob.util.CacheUtils;
import bmob.util.PrefsStore;
import callback.ListCallback;
import callback.ObjectCallback;
import callback.QueryCallback;
import exception.BmobException;
import model.QueryResult;
import request.ApiRequest;

/** The Bmob SDK's queries through the stand-in cloud, and the rules of its protocol. */
@RunWith(RobolectricTestRunner.class)
public class BmobRequestManagerTest {

    /**
     * The path under which the rule serves the ActivityInfo rows for the key the requests use.
     */
    private static final String TABLE = "bmob/YOUR_BMOB_APP_KEY/ActivityInfo.json";

    @Rule
    public StubCloud cloud = new StubCloud();

    private final Application app = RuntimeEnvironment.getApplication();
    /** what the callbacks were given: a list, an object, or "code message" */
    private final List<Object> got = new ArrayList<>();

    private final ListCallback<ActivityInfo> list = new ListCallback<ActivityInfo>() {
        @Override
        public void onSuccess(List<ActivityInfo> rows) {
            got.add(rows);
        }

        @Override
        public void onError(int i, String s) {
            got.add(i + " " + s);
        }
    };

    /**
     * Answers are asynchronous, so this waits until a callback has added something and then takes
     * the oldest entry.
     */
    private Object next() throws InterruptedException {
        waitFor(() -> !got.isEmpty());
        return got.remove(0);
    }

    /**
     * Builds a POST to /8/find whose params name the ActivityInfo class and carry the given where
     * clause as JSON.
     */
    private ApiRequest find(String where) throws JSONException {
        JSONObject params = new JSONObject().put("c", "ActivityInfo").put("data", new JSONObject().put("where", new JSONObject(where)));
        Map<String, Object> data = new HashMap<>();
        data.put("params", params);
        return new ApiRequest(app, Request.Method.POST, "api", "/8/find", data);
    }

    @Test
    public void queriesListObjectCountAndCache() throws Exception {
        cloud.put(TABLE, "[{\"url\":\"a\",\"enable\":true},{\"url\":\"b\",\"enable\":false},{\"url\":\"c\",\"enable\":true}]");
        BmobRequestManager m = BmobRequestManager.getInstance(app);
        ApiRequest request = find("{\"enable\":true}");
        m.setRequest(request);
        m.queryList(ActivityInfo.class, list, true);
        // Only rows a and c have enable set to true, so the where clause leaves two rows, with c
        // second.
        List<?> rows = (List<?>) next();
        assertEquals(2, rows.size());
        assertEquals("c", ((ActivityInfo) rows.get(1)).getUrl());
        // another query set before the first is answered: the first answer is still cached under its own
        StorageHelper.clearEntry(app, CacheUtils.getCacheKey(app, request.params));
        // The first query asks for caching and is still in flight when the request is swapped for
        // enable false. The two answers, 2 rows and 1 row, add up to 3 whichever arrives first.
        m.queryList(ActivityInfo.class, list, true);
        m.setRequest(find("{\"enable\":false}"));
        m.queryList(ActivityInfo.class, list, false);
        assertEquals(3, ((List<?>) next()).size() + ((List<?>) next()).size());
        // The first request is restored so that the later count, paged and cache calls use it.
        m.setRequest(request);

        m.queryList(JsonObject.class, new ObjectCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject body) {
                got.add(body);
            }

            @Override
            public void onFailure(int i, String s) {
                got.add(i + " " + s);
            }
        }, false);
        // With an object callback the raw body is handed over, and its count field is 2.
        assertEquals(2, ((JsonObject) next()).get("count").getAsInt());
        m.queryList(ActivityInfo.class, new QueryCallback<ActivityInfo>() {
            @Override
            public void onResult(QueryResult<ActivityInfo> result, BmobException e) {
                got.add(e != null ? e : new Gson().toJson(result));
            }
        }, false);
        // The paged callback gets a result of items plus count and a null exception, serialised
        // here so it can be compared whole.
        assertEquals("{\"items\":[{\"url\":\"a\",\"enable\":true},{\"url\":\"c\",\"enable\":true}],\"count\":2}", next());

        // the cached answer, until its entry is cleared
        assertTrue(m.queryCache(ActivityInfo.class, list, 60000));
        assertEquals(2, ((List<?>) got.remove(0)).size());
        StorageHelper.clearEntry(app, CacheUtils.getCacheKey(app, request.params));
        assertFalse(m.queryCache(ActivityInfo.class, list, 60000));
        assertEquals("9009 No cache data.", got.remove(0));

        // without an app key nothing is asked
        StorageHelper.clearEntry(app, "appKey");
        m.queryList(ActivityInfo.class, list, false);
        assertEquals("9001 AppKey is Null, Please initialize BmobSDK.", next());

        // A round trip through the 16-character key must give back the UTF-8 bytes unchanged.
        AesCipher aes = new AesCipher("0123456789abcdef");
        byte[] text = "{\"name\":\"电视派\"}".getBytes("UTF-8");
        assertArrayEquals(text, aes.decrypt(aes.encrypt(text)));
        // a key longer than 16 bytes: its first 16 are key and IV
        AesCipher longer = new AesCipher("0123456789abcdef0123");
        assertArrayEquals(aes.encrypt(text), longer.encrypt(text));
    }

    @Test
    public void serverCodesAndKeysOfTheHandshake() throws Exception {
        cloud.put(TABLE, "[]");
        BmobRequestManager m = BmobRequestManager.getInstance(app);
        m.setRequest(find("{}"));
        // an app key the server does not know: the code of its encrypted status is passed on
        new PrefsStore(app).putString("appKey", "NOT_A_KEY");
        m.queryList(ActivityInfo.class, list, false);
        assertEquals("401 unknown application id: NOT_A_KEY", next());
        new PrefsStore(app).putString("appKey", "YOUR_BMOB_APP_KEY");
        m.queryList(ActivityInfo.class, list, false);
        // With the right key, the empty table gives an empty list rather than an error.
        assertEquals(Collections.emptyList(), next());
        // a secret the server did not give: it cannot read the request, and its HTTP status is passed on
        BmobUtils.secretKey = "0123456789abcdef";
        m.queryList(ActivityInfo.class, list, false);
        // Only the leading 401 is fixed; the rest of the message is left open.
        assertTrue(((String) next()).startsWith("401 "));

        // the answer of /8/secret is under the first 16 characters of a Response-Id longer than 16
        Map<String, Object> data = new HashMap<>();
        data.put("params", new JSONObject());
        // A request for the secret is parsed directly with parseNetworkResponse, without the
        // network. Its body is encrypted under the 16 characters that every Response-Id tried
        // begins with.
        JsonRequest secret = new JsonRequest(new ApiRequest(app, Request.Method.POST, "init", "http://open.bmob.cn/8/secret", data), null, null);
        byte[] answer = Base64.encode(new AesCipher("0123456789abcdef").encrypt("{\"status\":{\"code\":200}}".getBytes("UTF-8")), Base64.NO_WRAP);
        for (String id : new String[] {"0123456789abcdefX", "0123456789abcdef", null}) {
            Map<String, String> headers = new HashMap<>();
            if (id != null) {
                headers.put("Response-Id", id);
            }
            // Only the 17-character id succeeds; an id of exactly 16 characters, or no header at
            // all, makes parsing fail.
            assertEquals(id != null && id.length() > 16, secret.parseNetworkResponse(new NetworkResponse(200, answer, headers, false)).isSuccess());
        }
    }
}
