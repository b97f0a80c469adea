package bmob.storage;

import android.content.Context;

import com.cache.CacheManager;

import util.ClientUtils;

/**
 * Cache management helper class.
 *
 */
public class StorageHelper {

    /**
     * 清除缓存
     */
    public static void clearEntry(Context context, String key) {
        // 清除内部数据
        ClientUtils.removeValue(context, key);
        // 清除缓存
        CacheManager.getInstance(context).remove(key);
    }

}
