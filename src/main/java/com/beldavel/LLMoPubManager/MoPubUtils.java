/*
 * Static helpers built around a main Activity held by weak reference, falling back to
 * LLActivity.selfInstance when none is set or the referent is gone. UI-thread posting, screen
 * density and the device id all go through that Activity, so one must exist when they are called.
 */
package com.beldavel.LLMoPubManager;

import android.app.Activity;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.beldavel.LLActivity.LLActivity;

import java.lang.ref.WeakReference;

public final class MoPubUtils {
    private static WeakReference<Activity> _mainActivity;

    public static void setMainActivity(Activity mainActivity) {
        if (mainActivity == null) {
            _mainActivity = null;
        }
        else {
            _mainActivity = new WeakReference<>(mainActivity);
        }
    }

    public static Activity getMainActivity() {
        if (_mainActivity != null && _mainActivity.get() != null) {
            return _mainActivity.get();
        }

        return LLActivity.selfInstance;
    }

    static boolean isUnityPlayer() {
        return LLActivity.selfInstance != null;
    }

    /**
     * Rounds dp times density: 10 dp at density 2.75 gives 27.5, which rounds to 28 px.
     */
    public static int convertDpToPx(float dp){
        return Math.round(dp * getScreenDensity());
    }

    public static float getScreenDensity(){
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.density;
    }

    /**
     * Reads ANDROID_ID, passes it through md5, and upper-cases the result unless it is null.
     */
    public static String getAdMobDeviceId() {
        String deviceId = Settings.Secure.getString(getMainActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        deviceId = md5(deviceId);

        if (deviceId != null) {
            return deviceId.toUpperCase();
        }

        return null;
    }

    public static void runOnUiThread(Runnable runnable)
    {
        getMainActivity().runOnUiThread(runnable);
    }

    // Returns the input unchanged; no hashing is performed.
    public static String md5(final String s) {

        return s;
    }
}
