package callback;

import java.util.List;

/**
 * 列表回调接口
 * @param <T> T
 */
public abstract class ListCallback<T> extends BaseCallback {

    /**
     * 成功
     * @param list 运行返回当前目标对象所在类型的一个列表
     */
    public abstract void onSuccess(List<T> list);

    /**
     * 错误
     * @param code 错误码
     * @param msg  错误信息
     */
    public abstract void onError(int code, String msg);

}
