/*
 * Adapts the game's interstitial requests to the ad provider callback contract by reporting each
 * lifecycle event itself. A load posts to the UI thread, reports the request and at once reports a
 * successful load. Show asks GameApi to post an interstitial, then reports shown and dismissed
 * back to back. Dismissal runs a delayed reload before the hide callback fires.
 */
package com.beldavel.LLMoPubManager;

import android.util.Log;

import gamelib.GameApi;

import java.util.Map;

class MoPubInterstitialProvider extends MoPubAdsProvider {
    private static final String TAG = "InterstitialProvider";

    // The delay we use in case the ad fails to load or never loads.

    private static final int DEFAULT_DELAY_AFTER_LOADING_FAILED = 5000;

    // The delay we use after the ad has been shown and closed by the user.

    private static final int DEFAULT_DELAY_AFTER_SHOW_COMPLETE = 1000;

    private boolean _isClicked = false;
    private boolean _isLoadingDelayed = false;

    public MoPubInterstitialProvider() {
        super(INTERSTITIAL_AD_TYPE);
    }

    @Override
    void initialize(String adUnitId, Map<String, Object> extra) {
        // Only checks the unit id and logs an error when it is missing; the id is not stored,
        // since no other method here uses it.
        if (adUnitId == null || adUnitId.isEmpty()) {
            Log.e(TAG, "adUnitId is null or empty.");

            return;
        }
    }

    public void load() {
        MoPubUtils.runOnUiThread(new Runnable() {
            public void run() {
                invokeAdRequestedCallback();

                onInterstitialLoaded(null);
            }
        });
    }

    public void load(int delayMS) {
        if (!assertProviderAvailable())
            return;

        if (delayMS <= 0) {
            load();
            return;
        }

        // A positive delay postpones nothing: the load success callback fires at once, on the
        // caller's thread.
        onInterstitialLoaded(null);

        if (_isLoadingDelayed == false) {
            _isLoadingDelayed = true;
        }
    }

    public void onInterstitialClicked(Object interstitial) {
        Log.d(TAG,"onInterstitialClicked: ");

        _isClicked = true;

        invokeAdClickedCallback();
    }

    public void onInterstitialDismissed(Object interstitial) {
        Log.d(TAG,"onInterstitialDismissed: ");

        // Dismissal goes through load with the one-second delay, so a load success is reported
        // before the hide callback.
        load(DEFAULT_DELAY_AFTER_SHOW_COMPLETE);

        invokeAdHideCallback(RESULT_SUCCEEDED);
    }

    public void onInterstitialFailed(Object interstitial, Object error) {
        String errorMessage = error.toString();

        Log.d(TAG,"onInterstitialFailed: error code = " + errorMessage);

        invokeAdLoadCallback(RESULT_FAILED, errorMessage);

        load(DEFAULT_DELAY_AFTER_LOADING_FAILED);
    }

    public void onInterstitialLoaded(Object interstitial) {
        Log.d(TAG,"onInterstitialLoaded: ");

        invokeAdLoadCallback(RESULT_SUCCEEDED);
    }

    public void onInterstitialShown(Object interstitial) {
        Log.d(TAG,"onInterstitialShown: ");

        invokeAdShowCallback(RESULT_SUCCEEDED);
    }

    public void show() {
        MoPubUtils.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                GameApi.postShowInter();
                onInterstitialShown(null);
                onInterstitialDismissed(null);
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    private boolean assertProviderAvailable() {
        return true;
    }
}
