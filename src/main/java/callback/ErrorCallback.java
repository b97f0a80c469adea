package callback;

/**
 * 错误回调接口
 */
public abstract class ErrorCallback extends BaseCallback {

    /**
     * 错误
     * @param code 错误码
     * @param msg  错误信息
     */
    public abstract void onFailure(int code, String msg);

}
