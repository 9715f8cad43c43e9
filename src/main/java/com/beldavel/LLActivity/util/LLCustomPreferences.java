/*
 * Static helpers that read, write and remove ints, booleans, strings and string sets in a private
 * SharedPreferences file named after the passed activity's class. Every method shares one cached
 * SharedPreferences instance, which is swapped whenever an activity of a different class is
 * passed, so values written through one activity class are not visible through another. Writes go
 * through apply(), which updates memory at once and writes to disk in the background.
 */
package com.beldavel.LLActivity.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class LLCustomPreferences {

    /**
     * Cache of the last opened file together with the class name it belongs to;
     * getSharedPreferences replaces both at the same time.
     */
    private static SharedPreferences sharedPreferences;
    private static String activityClassName = "";

    private static SharedPreferences getSharedPreferences(Activity activity)
    {
        // Reopens on first use or when the activity class differs from the cached one; alternating
        // between two activity classes reopens the file on every switch.
        if (sharedPreferences == null || !activityClassName.equals(activity.getClass().getName())) {
            activityClassName = activity.getClass().getName();
            sharedPreferences = activity.getSharedPreferences(activityClassName, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private static SharedPreferences.Editor getEditorSharedPreferences(Activity activity)
    {
        return getSharedPreferences(activity).edit();
    }

    public static void putInt(Activity activity, String key, int value)
    {
        getEditorSharedPreferences(activity).putInt(key, value).apply();
    }

    public static void putBoolean(Activity activity, String key, boolean value)
    {
        getEditorSharedPreferences(activity).putBoolean(key, value).apply();
    }

    public static void putString(Activity activity, String key, String value)
    {
        getEditorSharedPreferences(activity).putString(key, value).apply();
    }

    public static void putStringSet(Activity activity, String key, Set<String> values)
    {
        getEditorSharedPreferences(activity).putStringSet(key, values).apply();
    }

    public static int getInt(Activity activity, String key, int defaultValue)
    {
        return getSharedPreferences(activity).getInt(key, defaultValue);
    }
    public static boolean getBoolean(Activity activity, String key, boolean defaultValue)
    {
        return getSharedPreferences(activity).getBoolean(key, defaultValue);
    }
    public static String getString(Activity activity, String key, String defaultValue)
    {
        return getSharedPreferences(activity).getString(key, defaultValue);
    }
    public static Set<String> getStringSet(Activity activity, String key, Set<String> defaultValues)
    {
        return getSharedPreferences(activity).getStringSet(key, defaultValues);
    }
    public static void remove(Activity activity, String key)
    {
        getEditorSharedPreferences(activity).remove(key).apply();
    }

    /**
     * Removes every key in this activity class's file, not just keys written through this helper.
     */
    public static void clear(Activity activity)
    {
        getEditorSharedPreferences(activity).clear().apply();
    }
}
