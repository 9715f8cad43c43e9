/*
 * Debug logging behind a global switch that starts off: messages reach Logcat, under a fixed tag
 * prefix, only after setEnable(true).
 */
package com.beldavel.LLActivity.util;

import android.util.Log;

public class LLCustomDebug {

    private static boolean isEnable;

    private static final String TAG_PREFIX = "beldavel.";

    public static void setEnable(boolean _isEnable) {

        isEnable = _isEnable;

    }

    public static void logDebug(String tag, String message) {
        if (isEnable)
            Log.d(TAG_PREFIX + tag, message);

    }

}
