/*
 * Sends JSON API calls through one shared Volley queue and turns each reply envelope into callback
 * calls. The first sendRequest runs a two-step handshake: a secret request whose reply sets
 * BmobUtils.secretKey, then an init request that stores endpoint hosts and the clock offset and
 * sets initialized. Only then is the caller's request rebuilt and sent; later calls go straight to
 * executeRequest. doRequest alone queues a JsonRequest and maps status codes and Volley errors to
 * failure codes. queryList and queryCache read the ApiRequest stored by setRequest and share a
 * cache keyed by its params.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import request.ApiRequest;
import callback.BaseCallback;
import callback.JsonCallback;
import callback.ListCallback;
import callback.Listener;
import callback.ObjectCallback;
import callback.QueryCallback;
import exception.BmobException;
import model.QueryResult;
import bmob.util.BmobUtils;
import util.ClientUtils;
import bmob.util.CacheUtils;
import bmob.util.JsonUtils;
import com.torberel.tvpplayer.util.LogUtil;
import bmob.util.PrefsStore;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * 网络请求管理类
 */
public class BmobRequestManager {

    /**
     * Becomes true only after the init reply is handled, so every sendRequest before then runs the
     * whole handshake, even while another handshake is still in flight.
     */
    AtomicBoolean initialized;
    /**
     * Context from the first getInstance call, used for the app key, preferences, cache keys and
     * each ApiRequest built here.
     */
    Context context;
    private RequestQueue requestQueue;
    /**
     * Process-wide instance; getInstance keeps the Context of whichever call creates it and
     * ignores later ones.
     */
    private static BmobRequestManager instance;

    public BmobRequestManager() {
    }

	/**
	 * 压缩
	 */
	private static String gzipCompress(String str) {
		// Null or empty input is returned as is. The compressed bytes become a string through
		// ISO-8859-1, which maps each byte to one char, so gzipDecompress can recover the exact
		// bytes with the same charset.
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip;
		// If compression throws, str has not been reassigned yet, so the uncompressed input comes
		// back.
		try {
			gzip = new GZIPOutputStream(out);
			gzip.write(str.getBytes());
			gzip.close();
			str = out.toString("ISO-8859-1");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * 解压缩
	 * @param str 要解压缩的数据
	 * @return 解压缩的数据
	 */
	public static String gzipDecompress(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in;
		try {
			in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
			GZIPInputStream gunzip = new GZIPInputStream(in);
			// Inflates 256 bytes at a time until read returns -1; if reading fails, only what was
			// already inflated is kept, so input without a gzip header yields an empty string.
			byte[] buffer = new byte[256];
			int n;
			while ((n = gunzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		//以本地默认编码转换
		str = out.toString();
		return str;
	}
    
    /**
     * Creates the Volley queue at construction, so any instance from getInstance already has a
     * queue.
     */
    private BmobRequestManager(Context context) {
        super();
        this.initialized = new AtomicBoolean(false);
        this.context = context;
        this.requestQueue = getRequestQueue(context);
    }

    /**
     * 获取网络请求管理实例
     */
    public static synchronized BmobRequestManager getInstance(Context context) {
        // Synchronized, so concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new BmobRequestManager(context);
        }
        return instance;
    }

    /**
     * 获取处理请求的实例
     */
    public final RequestQueue getRequestQueue(Context context) {
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(context);
        }
        return this.requestQueue;
    }

    /**
     * Request that queryList and queryCache read; each setRequest replaces it, and it must be set
     * before either of them is called.
     */
    private ApiRequest request;

    /**
     * 设置请求
     * @param request 请求
     */
    public final void setRequest(ApiRequest request) {
        this.request = request;
    }

    /**
     * Decodes a raw body, inflating it first when the first two bytes are the gzip magic number:
     * with bytes 0x1f and 0x8b the head is 0x1f00 | 0x8b = 0x1f8b. Lines are joined with their
     * breaks dropped, a read failure keeps whatever was collected, and bodies under two bytes are
     * decoded directly.
     */
    public static String readResponse(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b.length >= 2) {
            byte b1 = b[0];
            byte b2 = b[1];
            int head = ((b1 << 8) | b2 & 0xFF);
            boolean isGzip = head == 0x1f8b;
            InputStream in;
            try {
                in = new ByteArrayInputStream(b);
                if (isGzip) {
                    in = new GZIPInputStream(in);
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in), 1000);
                String line = reader.readLine();
                while (line != null) {
                    sb.append(line);
                    line = reader.readLine();
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sb.append(new String(b));
        }
        return sb.toString();
    }

    /**
     * 发送请求
     * @param request   请求
     * @param callback  回调
     */
    public final void sendRequest(final ApiRequest request, final JsonCallback callback) {
        // Without an app key nothing is sent: failure 9001 is posted to the main thread, with no
        // onStart or onFinish.
        if (TextUtils.isEmpty(ClientUtils.getAppKey(context))) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (null != callback) {
                        callback.onFailure(9001, "AppKey is Null, Please initialize BmobSDK.");
                    }
                }
            });
        } else {
            // Fields are captured so a fresh ApiRequest can be built from them once the handshake
            // has set the secret key and clock offset.
            final int requestType = request.requestType;
            final  String apiType = request.apiType;
            final String url = request.url;
            final Map<String, Object> requestData = request.requestData;
            // Handshake step one asks for the secret key; its reply starts step two. A failure at
            // either step reaches the caller only through onFailure, without onStart or onFinish.
            if (!initialized.get()) {
                JsonCallback secretCallback = new JsonCallback() {
                    @Override
                    public void onSuccess(JsonElement jo) {
                        // Stored in a static field before step two begins, so it is in place
                        // before the caller's request is rebuilt.
                        BmobUtils.secretKey = jo.getAsJsonObject().get("secretKey").getAsString();
                        // Carries the init outcome back to the caller: success sends the original
                        // request, failure forwards code and message.
                        Listener afterInit = new Listener() {
                            @Override
                            public void onSuccess() {
                                executeRequest(requestType, apiType, url, requestData, callback);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                callback.onFailure(code, msg);
                            }
                        };
                        JSONObject jsonObject = new JSONObject();
                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("params", jsonObject);
                        ApiRequest initRequest = new ApiRequest(
                                context, Request.Method.POST, "init",
                                "http://open.bmob.cn/8/init", parameters);
                        JsonCallback initCallback = new JsonCallback() {
                            @Override
                            public void onSuccess(JsonElement jo) {
                                // Reads four endpoint hosts and the server time in seconds; the
                                // hosts are saved to preferences under the same names.
                                String apiString = jo.getAsJsonObject().get("api").getAsString();
                                String fileString = jo.getAsJsonObject().get("file").getAsString();
                                String ioString = jo.getAsJsonObject().get("io").getAsString();
                                String pushString = jo.getAsJsonObject().get("push").getAsString();
                                long ts = jo.getAsJsonObject().get("timestamp").getAsLong();
                                LogUtil.i("当前的服务器时间：" + ts);
                                PrefsStore store = new PrefsStore(context);
                                store.putString("api", apiString);
                                store.putString("file", fileString);
                                store.putString("push", pushString);
                                store.putString("io", ioString);

                                // Clock offset in seconds, positive when the device is ahead: a
                                // local time of 1,000,100 s against a server time of 1,000,000 s
                                // gives 100.
                                long timeDiff = (System.currentTimeMillis() / 1000) - ts;
                                BmobUtils.timeDiff = (int) timeDiff;
                                LogUtil.i("时间差：" + BmobUtils.timeDiff);
                                // Set only after the hosts and offset are stored, so a later
                                // sendRequest can skip the handshake and rely on them.
                                initialized.set(true);
                                afterInit.onSuccess();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                afterInit.onFailure(code, msg);
                            }
                        };
                        // Queued from inside the secret reply, so the init step starts only after
                        // the key has been stored.
                        doRequest(initRequest, initCallback);

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onFailure(code, msg);
                    }
                };
                JSONObject params = new JSONObject();
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("params", params);
                ApiRequest secretRequest = new ApiRequest(
                        context, Request.Method.POST, "init",
                        "http://open.bmob.cn/8/secret", parameters);
                doRequest(secretRequest, secretCallback);
            } else {
                executeRequest(requestType, apiType, url, requestData, callback);
            }
        }
    }

    final void executeRequest(int requestType, String apiType, String url, Map<String, Object> requestData, JsonCallback callback) {
        ApiRequest apiRequest = new ApiRequest(context, requestType, apiType, url, requestData);
        doRequest(apiRequest, callback);
    }

    /**
     * Calls onStart at once on the calling thread, then queues the request. Volley calls exactly
     * one of the two listeners, and each of them ends with onFinish, so every queued request gives
     * one onSuccess or onFailure followed by onFinish.
     */
    final void doRequest(ApiRequest request, final JsonCallback callback) {
        callback.onStart();
        Response.Listener listener = new Response.Listener() {
            @Override
            public final void onResponse(Object result) {
                JSONObject response= (JSONObject) result;
                // The parsed reply is serialized again and mapped onto the status and body
                // envelope; a reply with no status is reported as 9002, with the raw JSON as its
                // message.
                BmobResponse bmobResponse = JsonUtils.fromJson(response.toString(), BmobResponse.class);
                if (bmobResponse.getStatus() != null) {
                    // Any status code other than 200 is passed on with its message as a failure;
                    // only 200 delivers the body.
                    if (200 != bmobResponse.getStatus().getCode()) {
                        callback.onFailure(bmobResponse.getStatus().getCode(), bmobResponse.getStatus().getMessage());
                    } else {
                        callback.onSuccess(bmobResponse.getBody());
                    }
                } else {
                    callback.onFailure(9002, response.toString());
                }
                callback.onFinish();
            }

        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // If an HTTP response exists, its status code is reported. Otherwise the error
                // class decides: 9010 for a timeout, 9016 for no connection and 9015 for anything
                // else, including a ParseError from JsonRequest. The isAssignableFrom checks also
                // match subclasses.
                if (error.networkResponse != null) {//客户端或服务端返回的错误
                    callback.onFailure(error.networkResponse.statusCode, error.getMessage());
                } else {
                    error.printStackTrace();
                    if (TimeoutError.class.isAssignableFrom(error.getClass())) {
                        callback.onFailure(9010, "The network is not normal.(Time out)");
                    } else if (NoConnectionError.class.isAssignableFrom(error.getClass())) {
                        callback.onFailure(9016, "The network is not available,please check your network!");
                    } else {
                        callback.onFailure(9015, error.toString());
                    }
                }
                callback.onFinish();
            }
        };
        requestQueue.add(new JsonRequest(request, listener, errorListener));
    }

    /**
     * 查询列表
     * @param type     类型
     * @param callback 回调
     * @param cache    是否需要缓存
     * @param <T>      T
     */
    @SuppressWarnings("unchecked")
    public final <T> void queryList(final Type type, final BaseCallback callback, final boolean cache) {
        // the answer is cached under the query it answers, even when another was set meanwhile
        final ApiRequest request = this.request;
        // Wraps the typed callback in a JsonCallback that forwards onStart and onFinish and routes
        // success and failure by type: ObjectCallback, ListCallback or QueryCallback. Any other
        // BaseCallback receives only onStart and onFinish.
        sendRequest(request, new JsonCallback() {
            @Override
            public void onSuccess(JsonElement json) {

                //判断对象还是列表
                if (callback instanceof ObjectCallback) {
                    // For an object reply the whole body is cached, gzip-compressed, before it is
                    // mapped to type.
                    Gson gson = new GsonBuilder().create();
                    if (cache) {
                        CacheUtils.putCache(context, CacheUtils.getCacheKey(
                                context, request.params),
                                gzipCompress(json.toString()));
                    }
                    Object obj = gson.fromJson(json.toString(), type);
                    ((ObjectCallback<T>) callback).onSuccess((T) obj);
                } else {
                    List<T> result = new ArrayList<T>();
                    Gson gson = new GsonBuilder().create();

                    // A list reply keeps its items under results; only that array is cached and
                    // decoded.
                    String resultContent = json.getAsJsonObject().getAsJsonArray("results").toString();
                    // Gson first reads the array as plain lists and maps, then writes each element
                    // back to JSON and reads it as type; for example, the element {"name":"a"}
                    // becomes one T whose name is a.
                    List obj = gson.fromJson(resultContent, List.class);

                    // An empty list is not cached, so an earlier entry under the same key stays in
                    // place.
                    if (cache && obj.size() > 0) {
                        CacheUtils.putCache(context, CacheUtils.getCacheKey(
                                context, request.params),
                                gzipCompress(resultContent));
                    }

                    for (int i = 0; i < obj.size(); i++) {
                        Object objItem = gson.fromJson(gson.toJson(obj.get(i)), type);
                        result.add((T) objItem);
                    }

                    if (callback instanceof ListCallback) {
                        ((ListCallback<T>) callback).onSuccess(result);
                    } else if (callback instanceof QueryCallback) {
                        // count stays 0 unless the reply has a count field; with count 42 the
                        // QueryResult holds the decoded items and 42.
                        int count = 0;
                        if (json.getAsJsonObject().has("count")) {
                            count = json.getAsJsonObject().get("count").getAsInt();
                        }
                        QueryResult<T> queryResult = new QueryResult<T>(result, count);
                        ((QueryCallback<T>) callback).onResult(queryResult, null);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Each callback's own error method is used; a QueryCallback gets a null result and
                // a BmobException holding the code and message.
                if (callback instanceof ObjectCallback) {
                    ((ObjectCallback<T>) callback).onFailure(code, msg);
                } else if (callback instanceof ListCallback) {
                    ((ListCallback<T>) callback).onError(code, msg);
                } else if (callback instanceof QueryCallback) {
                    ((QueryCallback<T>) callback).onResult(null, new BmobException(code, msg));
                }
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * 查询缓存
     * @param type     类型
     * @param callback 回调
     * @param maxAge   缓存时长
     * @param <T>      T
     * @return 缓存是否存在
     */
    @SuppressWarnings("unchecked")
    public final <T> boolean queryCache(final Type type, final BaseCallback callback, long maxAge) {
        // Uses this.request as it stands at this moment, deriving the key from its params in the
        // same way queryList does.
        String cacheKey = CacheUtils.getCacheKey(
                context,
                request.params);
        Object json = CacheUtils.getCache(
                context,
                cacheKey, maxAge);
        // No entry is reported as 9009 through the matching error method, and false is returned
        // even when callback is null.
        if (json == null) {
            if (null != callback) {
                if (callback instanceof ObjectCallback) {
                    ((ObjectCallback<T>) callback).onFailure(9009, "No cache data.");
                } else if (callback instanceof ListCallback) {
                    ((ListCallback<T>) callback).onError(9009, "No cache data.");
                } else if (callback instanceof QueryCallback) {
                    ((QueryCallback<T>) callback).onResult(null, new BmobException(9009, "No cache data."));
                }
            }
            return false;
        } else {
            // Cached data is delivered synchronously on the calling thread, without onStart or
            // onFinish; true is returned even when callback is null.
            if (null != callback) {
                // An object entry holds the whole body, while a list entry holds only the results
                // array and is decoded element by element.
                if (callback instanceof ObjectCallback) {
                    Gson gson = new GsonBuilder().create();
                    Object obj = gson.fromJson(json.toString(), type);
                    ((ObjectCallback<T>) callback).onSuccess((T) obj);
                } else {
                    List<T> result = new ArrayList<T>();
                    Gson gson = new GsonBuilder().create();
                    List value = gson.fromJson(json.toString(), List.class);
                    for (int i = 0; i < value.size(); i++) {
                        Object objItem = gson.fromJson(gson.toJson(value.get(i)), type);
                        result.add((T) objItem);
                    }
                    if (callback instanceof ListCallback) {
                        ((ListCallback<T>) callback).onSuccess(result);
                    } else if (callback instanceof QueryCallback) {
                        // The cache stores no count, so a QueryResult built from the cache always
                        // reports 0.
                        QueryResult<T> queryResult = new QueryResult<T>(result, 0);
                        ((QueryCallback<T>) callback).onResult(queryResult, null);
                    }
                }
            }
            return true;
        }
    }

}
