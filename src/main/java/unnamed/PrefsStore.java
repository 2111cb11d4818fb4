/*
 * Gives typed key-value access to one private preferences file through the application context,
 * and stores lists as JSON strings. Missing keys read as an empty string, 0, 0L or false, so an
 * absent key can't be told apart from a stored default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.blinkt.openvpn.core.ICSOpenVPNApplication;

import java.util.ArrayList;
import java.util.List;

public class PrefsStore {
    private static SharedPreferences prefs() {
        return ICSOpenVPNApplication.getAppContext().getSharedPreferences("rocket", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // it already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static <T> List<T> getList(String key, Class<T> itemClass) {
        String json = getString(key);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        // The parameterized ArrayList type makes Gson build real T items rather than generic maps.
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, itemClass).getType());
    }

    public static void putList(String key, List<?> list) {
        // A null list is stored as the JSON text null, which getList then reads back as null
        // rather than as an empty list.
        putString(key, new Gson().toJson(list));
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }
}
