// Stand-in for the game's ad SDK: no ad network. A rewarded video is ready after loadRewardVideo()
// and no longer once shown; showing it calls the reward callback back as fully watched.
package gamelib;

import android.util.Log;

import gamelib.api.IRewardCall;

public class GameApi {
    private static final String TAG = "GameApi";

    private static boolean videoReady = false;

    public static void postShowInter() {
        Log.d(TAG, "postShowInter");
    }

    public static boolean isVideoReady() {
        return videoReady;
    }

    public static void loadRewardVideo() {
        videoReady = true;
    }

    public static void postShowVideo(IRewardCall call, String item) {
        videoReady = false;
        call.onReward(true, item);
    }
}
