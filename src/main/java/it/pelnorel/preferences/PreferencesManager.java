/*
 * Wraps Android SharedPreferences in static helpers, where each call opens the named section in
 * private mode and reads or writes a single key. Writes use apply, so memory updates at once while
 * disk persistence happens asynchronously with no failure reported.
 */
package it.pelnorel.preferences;

import android.content.Context;

public class PreferencesManager {

    public static String readString(Context context, String section, String key) {
        // Returns null when the key is absent.
        return context.getSharedPreferences(section, Context.MODE_PRIVATE).getString(key , null);
    }

    public static int readInt(Context context, String section, String key, int defaultValue) {
        return context.getSharedPreferences(section, Context.MODE_PRIVATE).getInt(key , defaultValue);
    }

    public static boolean readBoolean(Context context, String section, String key) {
        // A missing key reads as false.
        return context.getSharedPreferences(section, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void writeString(Context context, String section, String key, String value) {
        // Passing a null value removes the key instead of storing null.
        context.getSharedPreferences(section, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void writeInt(Context context, String section, String key, int value) {
        context.getSharedPreferences(section, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void writeBoolean(Context context, String section, String key, boolean value) {
        context.getSharedPreferences(section, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
