/*
 * Reads and writes typed values in one private SharedPreferences file, looked up through
 * getPreferences on each call. Every write is committed synchronously and returns whether it
 * reached disk. Reads without a default fall back to null, -1 or false.
 */
package com.le4.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and user data, in one preferences file.
 */
public class PreferencesUtils {

    /**
     * Changing this name points every method at a new, empty file, leaving the stored values
     * behind.
     */
    public static final String PREFERENCE_NAME = "le4market";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit() blocks the calling thread until the write is on disk, unlike apply().
        return getPreferences(context).edit().putString(key, value).commit();
    }

    /** Returns null when the key has no value. */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        // Reading a key that was stored as another type throws ClassCastException from
        // SharedPreferences.
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return getPreferences(context).edit().putInt(key, value).commit();
    }

    /** Returns -1 when the key has no value. */
    public static int getInt(Context context, String key) {
        // Through this overload, a stored -1 can't be told apart from a missing key.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        return getPreferences(context).edit().putLong(key, value).commit();
    }

    /**
     * There is no overload without a default for longs, so the caller must always supply one.
     */
    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /** Returns false when the key has no value. */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    /** Removes the one key. */
    public static boolean clearSharedPreferences(Context context, String key) {
        return getPreferences(context).edit().remove(key).commit();
    }
}
