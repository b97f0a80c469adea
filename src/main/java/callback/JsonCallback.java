package callback;

import com.google.gson.JsonElement;

/**
 * 回调接口
 */
public abstract class JsonCallback extends BaseCallback {

    /**
     * 成功，返回JSON数据
     * @param data 返回的JSON对象
     */
    public abstract void onSuccess(JsonElement data);

    /**
     * 错误
     * @param code 错误码
     * @param msg  错误信息
     */
    public abstract void onFailure(int code, String msg);
}
