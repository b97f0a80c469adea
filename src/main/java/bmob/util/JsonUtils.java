/*
 * Parses JSON text into an instance of cls with a new Gson.
 */
package bmob.util;

import com.google.gson.Gson;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
