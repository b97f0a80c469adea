/*
 * Adapts an ApiRequest to Volley: the request's sign string is sent as the body, and a non-null
 * header map replaces Volley's default headers. Each reply is read through readResponse,
 * decrypted, and parsed as a JSONObject. The secret endpoint's reply is decrypted with its
 * Response-Id header, and every other reply with BmobUtils.decrypt. Any exception while parsing
 * becomes a ParseError, which BmobRequestManager reports as 9015.
 */
package network;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import request.ApiRequest;
import bmob.util.BmobUtils;
import com.torberel.tvpplayer.util.LogUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

/**
 * Based on the JSON request: decrypts the response body, captures exceptions
 * and uses the request's custom headers.
 */
public final class JsonRequest extends com.android.volley.toolbox.JsonRequest<JSONObject> {
	/**
	 * Its url chooses the decryption path, and its headers are used when Volley asks for headers.
	 */
	private ApiRequest request;
	private Response.Listener<JSONObject> callback;

	@Override
	protected final void deliverResponse(JSONObject response) {
		// Without a listener the parsed reply is only logged.
		if (callback != null) {
			callback.onResponse(response);
		} else {
			LogUtil.i("BmobRequest", "complete json object request without ui " + "response.");
		}
	}

	public JsonRequest(ApiRequest request, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// request.sign becomes the request body; headers and params are logged here, so both must
		// be non-null.
		super(request.requestType, request.url, request.sign, listener, errorListener);
		this.request=request;
		callback = listener;
		LogUtil.d("请求地址：" + request.url);
		LogUtil.d("请求头部：" + request.headers.toString());
		LogUtil.d("请求参数：" + request.params.toString());

	}

	@Override
	protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = BmobRequestManager.readResponse(response.data);
			String decryptString;
			// A Response-Id that is missing or 16 characters or shorter leaves an empty string,
			// which the JSONObject constructor rejects, so the request ends as a ParseError.
			boolean isSecretUrl = this.request.url.equals("http://open.bmob.cn/8/secret");
			if (isSecretUrl){
				String responseId = response.headers.get("Response-Id");
				if (!TextUtils.isEmpty(responseId)){
					if(responseId.length() > 16){
						decryptString = BmobUtils.decrypt(responseId, jsonString);
					}else{
						Log.e("bmob", "the length of responseId must be greater than 16.");
						decryptString = "";
					}
				}else{
					Log.e("bmob","responseHeaders does not containts response-id.");
					decryptString = "";
				}
			}else{
				decryptString = BmobUtils.decrypt(jsonString);
			}
			// 密钥接口的响应中含有secretKey，不写入日志
			if (!isSecretUrl) {
				LogUtil.d("响应data解密后数据：" + decryptString);
			}
			return Response.success(new JSONObject(decryptString),HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public final Map<String, String> getHeaders() throws AuthFailureError {
		/**
		 * 替换header
		 */
		if (request.headers != null) {
			return request.headers;
		}
		return super.getHeaders();
	}

}
