package callback;

/**
 * 对象回调接口
 * @param <T> T
 */
public abstract class ObjectCallback<T> extends ErrorCallback {

    /**
     * 成功
     * @param t 返回当前指定类型的目标对象
     */
    public abstract void onSuccess(T t);

}
