package callback;

/**
 * 错误回调接口
 */
public abstract class ErrorCallback extends BaseCallback {

    /**
     * 错误
     * @param i 错误码
     * @param s 错误信息
     */
    public abstract void onFailure(int i, String s);

}
