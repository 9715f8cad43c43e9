package com.beldavel.LLMoPubManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beldavel.Callbacks;
import com.beldavel.LLActivity.LLActivity;

import gamelib.GameApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LLMoPubManagerTest {

    /**
     * Mediation settings passed to every init as a JSON string with one object per network.
     */
    private static final String MEDIATION = "{\"ironsource\":{\"appKey\":\"k\"},\"admob\":{\"appId\":\"a\"}}";

    private LLActivity activity;
    private final Callbacks initFinished = new Callbacks();
    private final Callbacks requested = new Callbacks();
    private final Callbacks loaded = new Callbacks();
    private final Callbacks shown = new Callbacks();
    private final Callbacks hidden = new Callbacks();

    @Before
    public void startGame() {
        // The manager is a process-wide singleton: each test starts as a new game would
        ReflectionHelpers.setStaticField(LLMoPubManager.class, "_instance", null);
        activity = Robolectric.buildActivity(LLActivity.class).setup().get();
        LLMoPubManager.LLMoPubSetCoreCallbacks(null, requested.callback, loaded.callback);
        LLMoPubManager.LLMoPubSetAdCallbacks(shown.callback, hidden.callback, null, null);
    }

    /**
     * Ad types and ad unit ids pair up by index.
     */
    private void init(int[] adTypes, String[] adUnitIds) {
        // Banner: top center (position 0), 300x250 (size 1)
        LLMoPubManager.LLMoPubManagerInit(adTypes, adUnitIds, new String[0], MEDIATION,
                1, 0, 0, 0, 0, 0, 0, initFinished.callback, null);
    }

    /**
     * idleFor moves the main Looper's clock forward and runs every task that falls due within that
     * time, such as delayed loads and retries.
     */
    private static void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The first argument of each recorded call, which is the ad type, in call order.
     */
    private static List<Object> adTypesOf(Callbacks callbacks) {
        return callbacks.calls.stream().map(args -> args.get(0)).toList();
    }

    @Test
    public void initInitializesAndLoadsEachProvider() {
        init(new int[]{2, 1, 4}, new String[]{"inter", "video", "banner"});
        // The rewarded video's load is reported once the ad network has it, not before
        assertEquals(List.of(2, 4), adTypesOf(loaded));
        // One second later the video's load has arrived last, giving a loaded order of 2, 4, 1
        // even though requests went out as 2, 1, 4.
        waitFor(1000);

        assertEquals(List.of(List.of()), initFinished.calls);
        assertEquals(List.of(2, 1, 4), adTypesOf(requested));
        assertEquals(List.of(2, 4, 1), adTypesOf(loaded));
        // The third argument of the interstitial's load report is 1; the video that fails to load
        // in another test reports 0 here.
        assertEquals(1, loaded.calls.get(0).get(2));
        LLMoPubManager manager = LLMoPubManager.getInstance();
        assertSame(manager.getInterstitialProvider(), manager.getAdProvider("inter"));
        assertSame(manager.getRewardedVideoProvider(), manager.getAdProvider("video"));
        assertSame(manager.getBannerProvider(), manager.getAdProvider("banner"));
    }

    @Test
    public void initSkipsUnknownAdTypesAndNeedsAnAdUnitId() {
        // Type 3 gets no provider and a log entry that names it, yet init still reports that it
        // finished.
        init(new int[]{3}, new String[]{"other"});
        assertNull(LLMoPubManager.getInstance().getAdProvider("other"));
        assertEquals(List.of(List.of()), initFinished.calls);
        assertTrue(ShadowLog.getLogsForTag(LLMoPubManager.TAG).get(0).msg.contains("adType == 3"));

        // After a second init with an empty ad unit id, initFinished still holds only the first
        // call, and no load is requested.
        init(new int[]{2}, new String[]{""});
        assertEquals(1, initFinished.calls.size());
        assertTrue(requested.calls.isEmpty());
    }

    @Test
    public void interstitialShowsHidesAndLoadsAgain() {
        init(new int[]{2}, new String[]{"inter"});
        assertTrue(LLMoPubManager.LLMoPubManagerIsInterstitialAvailable());

        // One show call gives a shown report whose second argument is 1. It then gives a hidden
        // report of (2, 1, "", the same fourth value as the load report), and a fresh load makes
        // loaded list type 2 twice.
        LLMoPubManager.LLMoPubManagerShowInterstitial();

        assertEquals(List.of(2), adTypesOf(shown));
        assertEquals(1, shown.calls.get(0).get(1));
        assertEquals(List.of(List.of(2, 1, "", loaded.calls.get(0).get(4))), hidden.calls);
        assertEquals(List.of(2, 2), adTypesOf(loaded));
    }

    @Test
    public void rewardedVideoShowsWhenReadyAndReportsItWatched() {
        init(new int[]{1}, new String[]{"video"});
        assertTrue(LLMoPubManager.LLMoPubManagerIsVideoAvailable());

        LLMoPubManager.LLMoPubManagerShowVideo();
        assertFalse(LLMoPubManager.LLMoPubManagerIsVideoAvailable());
        LLMoPubManager.LLMoPubManagerShowVideo();

        assertEquals(List.of(1, 1), adTypesOf(shown));
        assertEquals(0, shown.calls.get(1).get(1));
        assertEquals(1, hidden.calls.size());
        assertEquals(List.of(1, 1, ""), hidden.calls.get(0).subList(0, 3));

        waitFor(1000);
        assertEquals(List.of(1, 1), adTypesOf(requested));
        assertTrue(LLMoPubManager.LLMoPubManagerIsVideoAvailable());
    }

    @Test
    public void rewardedVideoThatDoesNotLoadReportsFailureAndLoadsAgain() {
        init(new int[]{1}, new String[]{"video"});
        // The ad network has no video for this request
        ReflectionHelpers.setStaticField(GameApi.class, "videoReady", false);
        // The failed load reports 0 and the message "No video loaded" as its third and fourth
        // arguments.
        waitFor(1000);
        assertEquals(1, loaded.calls.size());
        assertEquals(List.of(0, "No video loaded"), loaded.calls.get(0).subList(2, 4));

        waitFor(5000);
        assertEquals(List.of(1, 1), adTypesOf(requested));
        assertTrue(LLMoPubManager.LLMoPubManagerIsVideoAvailable());
    }

    @Test
    public void bannerShowsAtItsPositionAndHidesOnce() {
        init(new int[]{4}, new String[]{"banner"});
        assertTrue(LLMoPubManager.LLMoPubBannerAvailable());
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();

        // The second show adds no further view: the content gains exactly one child.
        LLMoPubManager.LLMoPubShowBanner();
        LLMoPubManager.LLMoPubShowBanner();
        assertEquals(before + 1, content.getChildCount());
        View banner = content.getChildAt(before);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        // Size 1 becomes 300 by 250 dp, converted to pixels by MoPubUtils.
        assertEquals(MoPubUtils.convertDpToPx(300), params.width);
        assertEquals(MoPubUtils.convertDpToPx(250), params.height);
        assertEquals(List.of(4), adTypesOf(shown));

        // The second hide removes nothing more, and hidden is reported only once.
        LLMoPubManager.LLMoPubHideBanner();
        LLMoPubManager.LLMoPubHideBanner();
        assertEquals(before, content.getChildCount());
        assertEquals(List.of(4), adTypesOf(hidden));
    }
}
