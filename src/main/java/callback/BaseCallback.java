package callback;

/**
 * BmobSDK回调的基础接口
 */
public abstract class BaseCallback {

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
