package callback;

/**
 * 请求回调接口
 */
public abstract class PlainCallback {

    /**
     * 成功
     */
    public abstract void onSuccess();

    /**
     * 失败
     * @param code 错误码
     * @param msg  错误信息
     */
    public abstract void onFailure(int code, String msg);

    /**
     * 开始
     */
    public void onStart() {
    }

    /**
     * 结束
     */
    public void onFinish() {
    }
}
