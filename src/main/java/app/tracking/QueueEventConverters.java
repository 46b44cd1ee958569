/*
 * Converts QueueEvent field types to and from column values: Date to epoch milliseconds, and
 * params maps to Gson JSON text. Each method passes null through as null.
 */
package app.tracking;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;

@SuppressWarnings({"unchecked", "deprecation"})
public class QueueEventConverters {

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static Date timestampToDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    public static String paramsToJson(Map<String, String> params) {
        return params == null ? null : new Gson().toJson(params);
    }

    public static Map<String, String> parseParams(String jsonParams) {
        // The anonymous TypeToken subclass keeps the Map<String, String> generic type for Gson to
        // parse into.
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        return jsonParams == null ? null : new Gson().fromJson(jsonParams, type);
    }
}
