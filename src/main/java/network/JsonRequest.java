package network;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import bmob.request.BmobRequest;
import bmob.util.BmobUtils;
import bmob.util.LogUtils;

import n.i_2;
import n.k_2;

import org.json.JSONObject;

/**
 * Based on the JSON request: decrypts the response body, captures exceptions
 * and uses the request's custom headers.
 */
public final class JsonRequest extends o.c_2 {
	private BmobRequest request;
	private i_2.b_2<JSONObject> callback;

	@Override
	protected final void a(Object response) {
		JSONObject arg0 = (JSONObject) response;
		if (callback != null) {
			callback.a(arg0);
		} else {
			LogUtils.info("BmobRequest", "complete json object request without ui " + "response.");
		}
	}

	public JsonRequest(BmobRequest request, i_2.b_2<JSONObject> listener, i_2.a_2 l) {
		super(request.requestMethod, request.combinationUrl, request.sign, listener, l);
		this.request=request;
		callback = listener;
		LogUtils.debug("请求地址：" + request.combinationUrl);
		LogUtils.debug("请求头部：" + request.headers.toString());
		LogUtils.debug("请求参数：" + request.params.toString());

	}

	@Override
	protected final i_2<JSONObject> a(n.c_2 response) {
		try {
			String jsonString = BmobRequestManager.readResponse(response.b);
			String decryptString;
			boolean isSecretUrl = this.request.combinationUrl.equals("http://open.bmob.cn/8/secret");
			if (isSecretUrl){
				String responseId = response.c.get("Response-Id");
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
				LogUtils.debug("响应data解密后数据：" + decryptString);
			}
			return i_2.a(new JSONObject(decryptString),j.a_2.a(response));
		} catch (Exception e) {
			return i_2.a(new k_2(e));
		}
	}

	@Override
	public final Map<String, String> a() throws n.e_2 {
		/**
		 * 替换header
		 */
		if (request.headers != null) {
			return request.headers;
		}
		return super.a();
	}

}
