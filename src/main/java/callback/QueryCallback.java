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
     * @param result 查询结果实体
     * @param e      异常
     */
    public abstract void onResult(QueryResult<T> result, BmobException e);

}
