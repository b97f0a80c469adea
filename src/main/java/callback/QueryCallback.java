package callback;

import exception.BmobException;
import model.QueryResult;

/**
 * 查询回调接口
 * @param <T> T
 */
public abstract class QueryCallback<T> extends BaseCallback {

    /**
     * 结果
     * @param list 查询结果实体
     * @param e    异常
     */
    public abstract void onResult(QueryResult<T> list, BmobException e);

}
