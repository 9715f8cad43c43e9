/*
 * Bridges rewarded video to GameApi while keeping the provider's callback contract. Loading runs
 * on the UI thread: it reports the request, asks GameApi to load, then one second later checks
 * readiness and goes to the success or failure handler, and failure schedules a retry after five
 * seconds. Showing hands GameApi a RewardCall. When its reward arrives, RewardCall replays
 * started, completed and closed, and close uses the _isShowing and _isWatched flags to pick the
 * hide result before queuing a reload.
 */
package com.beldavel.LLMoPubManager;

import android.os.Handler;
import android.util.Log;

import gamelib.GameApi;
import gamelib.api.IRewardCall;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

class MoPubRewardedVideoProvider extends MoPubAdsProvider {
    private static final String TAG = "RewardedVideoProvider";

    // The delay we use in case the ad fails to load or never loads.

    private static final int DEFAULT_DELAY_AFTER_LOADING_FAILED = 5000;

    // The delay we use after the ad has been shown and closed by the user.

    private static final int DEFAULT_DELAY_AFTER_SHOW_COMPLETE = 1000;

    /**
     * Stays empty until initialize gets a non-empty id; it is passed to every handler and to
     * GameApi.
     */
    private String _adUnitId = "";
    private boolean _isClicked = false;
    private boolean _isLoadingDelayed = false;
    private boolean _isProviderAvailable = false;
    /**
     * Set by the started handler and cleared on close or playback error; only a close that finds
     * it set fires the hide callback.
     */
    private boolean _isShowing = false;
    /**
     * Set when show finds a video ready and when completion arrives; nothing in this class sets it
     * back to false.
     */
    private boolean _isWatched = false;

    public MoPubRewardedVideoProvider() {
        super(REWARDED_VIDEO_AD_TYPE);
    }

    @Override
    void initialize(String adUnitId, Map<String, Object> extra) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            Log.e(TAG, "adUnitId is null or empty.");

            return;
        }

        _isProviderAvailable = true;
        _adUnitId = adUnitId;
    }

    @Override
    public boolean isAvailable() {
        return GameApi.isVideoReady();
    }

    public void load(){
        MoPubUtils.runOnUiThread(new Runnable() {
            public void run() {
                invokeAdRequestedCallback();
                GameApi.loadRewardVideo();
                // Waits one second before polling readiness; the Handler binds to the UI thread's
                // looper because this code runs inside runOnUiThread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (GameApi.isVideoReady()) {
                            onRewardedVideoLoadSuccess(_adUnitId);
                        }
                        else {
                            onRewardedVideoLoadFailure(_adUnitId, "No video loaded");
                        }
                    }
                }, 1000);
            }
        });
    }

    public void load(int delayMS) {
        if (delayMS <= 0) {
            load();
            return;
        }

        // Collapses repeated delayed requests into one pending retry: a failure at t=0 schedules
        // load at 5000 ms, and calls made before then are dropped until the runnable clears the
        // flag.
        if (_isLoadingDelayed == false) {
            _isLoadingDelayed = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    _isLoadingDelayed = false;
                    load();
                    GameApi.loadRewardVideo();
                }
            }, delayMS);
        }
    }

    public void onRewardedVideoClicked(String adUnitId) {
        Log.d(TAG, "onRewardedVideoClicked: ");

        _isClicked = true;

        invokeAdClickedCallback();
    }

    public void onRewardedVideoClosed(String adUnitId) {
        Log.d(TAG,"onRewardedVideoClosed: ");

        // Reads and clears the flag before reloading, so a second close, or a close with no start,
        // sends no hide callback.
        boolean isShowing = _isShowing;
        _isShowing = false;

        load(DEFAULT_DELAY_AFTER_SHOW_COMPLETE);

        if (isShowing) {
            String msg = "";
            // A started but incomplete video gives RESULT_SKIP with "Not fully watched"; a
            // completed one gives RESULT_SUCCEEDED with an empty message.
            int result = RESULT_SKIP;

            if (_isWatched) {
                result = RESULT_SUCCEEDED;
            }
            else {
                msg = "Not fully watched";
            }

            invokeAdHideCallback(result, msg);
        }
    }

    public void onRewardedVideoCompleted(Set<String> currencyIds, Object rewards) {
        Log.d(TAG,"onRewardedVideoCompleted: ");

        _isWatched = true;
    }

    public void onRewardedVideoLoadFailure(String adUnitId, Object errorCode) {
        // errorCode must be non-null, since toString is called on it; show and load pass plain
        // strings.
        String errorCodeString = errorCode.toString();

        Log.d(TAG,"onRewardedVideoLoadFailure: error code = " + errorCodeString);

        invokeAdLoadCallback(RESULT_FAILED, errorCodeString);

        load(DEFAULT_DELAY_AFTER_LOADING_FAILED);
    }

    public void onRewardedVideoLoadSuccess(String adUnitId) {
        Log.d(TAG,"onRewardedVideoLoadSuccess: ");

        invokeAdLoadCallback(RESULT_SUCCEEDED);
    }

    public void onRewardedVideoPlaybackError(String adUnitId, Object errorCode) {
        String errorCodeString = errorCode.toString();

        Log.d(TAG,"onRewardedVideoPlaybackError: error code = " + errorCodeString);

        // In case of failure, no rewarded video ad is shown, so we send a failure.

        _isShowing = false;

        invokeAdShowCallback(RESULT_FAILED, errorCodeString);
    }

    public void onRewardedVideoStarted(String adUnitId) {
        Log.d(TAG,"onRewardedVideoStarted: ");

        _isShowing = true;

        invokeAdShowCallback(RESULT_SUCCEEDED);
    }

    public void show() {
        MoPubUtils.runOnUiThread(new Runnable() {
            public void run() {
                if (GameApi.isVideoReady()) {
                    // Marked watched before playback, so the close that RewardCall replays reports
                    // success.
                    _isWatched = true;
                    GameApi.postShowVideo(new RewardCall(_adUnitId, MoPubRewardedVideoProvider.this),_adUnitId);
                }
                else {
                    onRewardedVideoPlaybackError(_adUnitId, "No video ready");
                }
            }
        });
    }

    private boolean assertProviderAvailable() {
        return true;
    }

    /**
     * Receives GameApi's reward result and turns it into the provider's event sequence, using the
     * unit id and provider from the show that created it.
     */
    static class RewardCall implements IRewardCall {
        String mAdUnitId;
        MoPubRewardedVideoProvider mAdListener;
        public RewardCall(String adUnitId, MoPubRewardedVideoProvider adListener) {
            mAdListener = adListener;
            mAdUnitId = adUnitId;
        }

        @Override
        public void onReward(boolean done, String item) {
            if (mAdListener != null) {
                // On done, the three handlers run in this order so _isShowing is set before close
                // reads it; otherwise only a failed show is reported and no hide callback fires.
                if (done) {
                    try {
                        mAdListener.onRewardedVideoStarted(mAdUnitId);
                        mAdListener.onRewardedVideoCompleted(null, null);
                        mAdListener.onRewardedVideoClosed(mAdUnitId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mAdListener.invokeAdShowCallback(RESULT_FAILED);
                }
            }
        }

        /**
         * Finds the reward class by name and calls its static success factory with an empty label
         * and zero amount; it returns null if any reflective step throws.
         */
        private Object getItem() {
            Object item = null;
            try {
                Class<?> reward = Class.forName("com.mopub.common.MoPubReward");
                Method m = reward.getMethod("success", String.class, int.class);
                item = m.invoke(null, "", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        /**
         * Calls a public method that takes one String, looked up on the provider by name, and
         * passes the stored unit id; lookup or invocation failures are printed and swallowed.
         */
        public void invokeOnAdEvent(String methodName) {
            try {
                Class<?> adListenerClass = mAdListener.getClass();
                Method method = adListenerClass.getMethod(methodName, String.class);
                method.invoke(mAdListener, mAdUnitId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
