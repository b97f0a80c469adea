package network;

import a.h_2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import bmob.request.BmobRequest;
import callback.BaseCallback;
import callback.JsonCallback;
import callback.ListCallback;
import callback.Listener;
import callback.ObjectCallback;
import callback.QueryCallback;
import exception.BmobException;
import model.QueryResult;
import bmob.util.BmobUtils;
import bmob.util.CacheUtils;
import bmob.util.JsonUtils;
import bmob.util.LogUtils;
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

import n.g_2;
import n.i_2;
import n.m_2;
import n.o_2;
import n.t;

import org.json.JSONObject;

/**
 * 网络请求管理类
 */
public class BmobRequestManager {

    AtomicBoolean initialized;
    Context context;
    private t cacheStore;
    private static BmobRequestManager instance;

    public BmobRequestManager() {
    }

	/**
	 * 压缩
	 */
	private static String gzipCompress(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip;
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
    
    private BmobRequestManager(Context context) {
        super();
        this.initialized = new AtomicBoolean(false);
        this.context = context;
        this.cacheStore = getCacheStore(context);
    }

    /**
     * 获取网络请求管理实例
     */
    public static synchronized BmobRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new BmobRequestManager(context);
        }
        return instance;
    }

    /**
     * 获取处理请求的实例
     */
    public final t getCacheStore(Context context) {
        if (this.cacheStore == null) {
            this.cacheStore = l.a_2.a(context, null);
        }
        return this.cacheStore;
    }

    private BmobRequest request;

    /**
     * 设置请求
     * @param request 请求
     */
    public final void setRequest(BmobRequest request) {
        this.request = request;
    }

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
    public final void sendRequest(final BmobRequest request, final JsonCallback callback) {
        if (TextUtils.isEmpty(BmobUtils.getAppKey(context))) {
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
            final int requestType = request.requestMethod;
            final  String apiType = request.apiType;
            final String url = request.combinationUrl;
            final Map<String, Object> requestData = request.requestData;
            if (!initialized.get()) {
                JsonCallback c2 = new JsonCallback() {
                    @Override
                    public void onSuccess(a.o_2 jo) {
                        String secretKey = jo.l().b("secretKey").c();
                        BmobUtils.secretKey = secretKey;
                        Listener l = new Listener() {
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
                        BmobRequest r = new BmobRequest(
                                context, 1, "init",
                                "http://open.bmob.cn/8/init", parameters);
                        JsonCallback c3 = new JsonCallback() {
                            @Override
                            public void onSuccess(a.o_2 jo) {
                                String apiString = jo.l().b("api").c();
                                String fileString = jo.l().b("file").c();
                                String ioString = jo.l().b("io").c();
                                String pushString = jo.l().b("push").c();
                                long ts = jo.l().b("timestamp").e();
                                LogUtils.info("当前的服务器时间：" + ts);
                                PrefsStore store = new PrefsStore(context);
                                store.putString("api", apiString);
                                store.putString("file", fileString);
                                store.putString("push", pushString);
                                store.putString("io", ioString);

                                long timeDiff = (System.currentTimeMillis() / 1000) - ts;
                                BmobUtils.timeDiff = (int) timeDiff;
                                LogUtils.info("时间差：" + BmobUtils.timeDiff);
                                initialized.set(true);
                                l.onSuccess();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                l.onFailure(code, msg);
                            }
                        };
                        doRequest(r, c3);

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onFailure(code, msg);
                    }
                };
                JSONObject params = new JSONObject();
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("params", params);
                BmobRequest initRequest = new BmobRequest(
                        context, 1, "init",
                        "http://open.bmob.cn/8/secret", parameters);
                doRequest(initRequest, c2);
            } else {
                executeRequest(requestType, apiType, url, requestData, callback);
            }
        }
    }

    final void executeRequest(int requestType, String apiType, String url, Map<String, Object> requestData, JsonCallback callback) {
        BmobRequest r1 = new BmobRequest(context, requestType, apiType, url, requestData);
        // 保存的请求保持不变
        this.request = this.request;
        doRequest(r1, callback);
    }

    final void doRequest(BmobRequest request, final JsonCallback callback) {
        callback.onStart();
        t cache = cacheStore;
        Context context = this.context;
        i_2.b_2 listener = new i_2.b_2() {
            @Override
            public final void a(Object result) {
                JSONObject response= (JSONObject) result;
                BmobResponse result1 = (BmobResponse) JsonUtils.fromJson(response.toString(), BmobResponse.class);
                if (result1.getStatus() != null) {
                    if (200 != result1.getStatus().getCode()) {
                        callback.onFailure(result1.getStatus().getCode(), result1.getStatus().getMessage());
                    } else {
                        callback.onSuccess(result1.getBody());
                    }
                } else {
                    callback.onFailure(9002, response.toString());
                }
                callback.onFinish();
            }

        };
        i_2.a_2 errorListener = new i_2.a_2() {
            @Override
            public final void a(o_2 error) {
                if (error.a != null) {//客户端或服务端返回的错误
                    callback.onFailure(error.a.a, error.getMessage());
                } else {
                    error.printStackTrace();
                    if (m_2.class.isAssignableFrom(error.getClass())) {
                        callback.onFailure(9010, "The network is not normal.(Time out)");
                    } else if (g_2.class.isAssignableFrom(error.getClass())) {
                        callback.onFailure(9016, "The network is not available,please check your network!");
                    } else {
                        callback.onFailure(9015, error.toString());
                    }
                }
                callback.onFinish();
            }
        };
        cache.a(new JsonRequest(request, listener, errorListener));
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
        sendRequest(request, new JsonCallback() {
            @Override
            public void onSuccess(a.o_2 json) {

                //判断对象还是列表
                if (callback instanceof ObjectCallback) {
                    a.b_2 gson = new h_2().a();
                    if (cache) {
                        CacheUtils.putCache(context, CacheUtils.getCacheKey(
                                context, request.params),
                                gzipCompress(json.toString()));
                    }
                    Object obj = gson.a(json.toString(), type);
                    ((ObjectCallback<T>) callback).onSuccess((T) obj);
                } else {
                    List<T> result = new ArrayList<T>();
                    a.b_2 gson = new h_2().a();

                    String resultContent = json.l().c("results").toString();
                    List obj = gson.a(resultContent, List.class);

                    if (cache && obj.size() > 0) {
                        CacheUtils.putCache(context, CacheUtils.getCacheKey(
                                context, request.params),
                                gzipCompress(resultContent));
                    }

                    for (int i = 0; i < obj.size(); i++) {
                        Object objItem = gson.a(gson.b(obj.get(i)), type);
                        result.add((T) objItem);
                    }

                    if (callback instanceof ListCallback) {
                        ((ListCallback<T>) callback).onSuccess(result);
                    } else if (callback instanceof QueryCallback) {
                        int count = 0;
                        if (json.l().a("count")) {
                            count = json.l().b("count").f();
                        }
                        QueryResult<T> pd = new QueryResult<T>(result, count);
                        ((QueryCallback<T>) callback).onResult(pd, null);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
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
        String uri = CacheUtils.getCacheKey(
                BmobRequestManager.this.context,
                request.params);
        Object json = CacheUtils.getCache(
                BmobRequestManager.this.context,
                uri, maxAge);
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
            if (null != callback) {
                if (callback instanceof ObjectCallback) {
                    a.b_2 gson = new h_2().a();
                    Object obj = gson.a(json.toString(), type);
                    ((ObjectCallback<T>) callback).onSuccess((T) obj);
                } else {
                    List<T> result = new ArrayList<T>();
                    a.b_2 gson = new h_2().a();
                    List value = gson.a(json.toString(), List.class);
                    for (int i = 0; i < value.size(); i++) {
                        Object objItem = gson.a(gson.b(value.get(i)), type);
                        result.add((T) objItem);
                    }
                    if (callback instanceof ListCallback) {
                        ((ListCallback<T>) callback).onSuccess(result);
                    } else if (callback instanceof QueryCallback) {
                        QueryResult<T> pd = new QueryResult<T>(result, 0);
                        ((QueryCallback<T>) callback).onResult(pd, null);
                    }
                }
            }
            return true;
        }
    }

}
