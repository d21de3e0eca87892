/*
 * Static wrappers over one private SharedPreferences file named report_sdk, holding strings, ints,
 * longs and flags that can only be true.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one store. init must run before any get or put.
 */
public final class SdkInitializer {
    /**
     * This is null until init runs, so any get or put before that throws NullPointerException.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("report_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static boolean getFlag(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * Flags can only be set to true; remove is the one way back to false.
     */
    public static void setFlag(String key) {
        prefs.edit().putBoolean(key, true).apply();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
