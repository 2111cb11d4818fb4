/*
 * Serializes any object to JSON through one shared Gson instance with default settings.
 */
package unnamed;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }
}
