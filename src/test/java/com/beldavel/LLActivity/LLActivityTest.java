/*
 * Robolectric tests that drive LLActivity through its lifecycle and its static game-facing entry
 * points, checking results through shadows of the window, ActivityManager, dialogs, toasts and the
 * log. start builds and fully sets up an activity. startWithReferrer does the same with a launch
 * Intent carrying EXTRA_REFERRER and then runs referrer processing, whose results the static
 * getters return. RecordingListener keeps handler events in arrival order, so the lifecycle test
 * can compare whole sequences.
 */
package com.beldavel.LLActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.beldavel.Callbacks;
import com.beldavel.LLActivity.util.ActivityListener;
import com.beldavel.LLActivity.util.ActivityListenerImpl;
import com.beldavel.LLActivity.util.LLInterfaces.ILLActivityListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LLActivityTest {

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity is
     * already resumed.
     */
    private static LLActivity start() {
        return Robolectric.buildActivity(LLActivity.class).setup().get();
    }

    /**
     * Referrer processing is called only after setup, so the activity launched with this Intent
     * already exists when the referrer is read.
     */
    private static void startWithReferrer(Uri referrer) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(Intent.EXTRA_REFERRER, referrer);
        Robolectric.buildActivity(LLActivity.class, intent).setup();
        LLActivity.LLActivityProcessReferrer();
    }

    /** Records each event a handler gets; answers onActivityResult with the given value. */
    static class RecordingListener extends ActivityListenerImpl {
        final List<String> events = new ArrayList<>();
        /**
         * Value onActivityResult returns; first is built with true and second with false in the
         * lifecycle test.
         */
        final boolean consumes;

        RecordingListener(boolean consumes) {
            this.consumes = consumes;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            events.add("result " + requestCode);
            return consumes;
        }

        @Override
        public void onPause() {
            events.add("pause");
        }

        @Override
        public void onResume() {
            events.add("resume");
        }

        @Override
        public void onStop() {
            events.add("stop");
        }

        @Override
        public void onDestroy() {
            events.add("destroy");
        }
    }

    @Test
    public void startSetsSelfInstanceAndFullScreenFlags() {
        LLActivity activity = start();
        assertSame(activity, LLActivity.getSelfInstance());
        // Masking keeps only these two bits, so other system UI flags on the decor view do not
        // affect the check.
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(flags, activity.getWindow().getDecorView().getSystemUiVisibility() & flags);
    }

    @Test
    public void handlersGetLifecycleAndResultsUntilOneConsumes() {
        ActivityController<LLActivity> controller = Robolectric.buildActivity(LLActivity.class).setup();
        LLActivity activity = controller.get();
        RecordingListener first = new RecordingListener(true);
        RecordingListener second = new RecordingListener(false);
        RecordingListener removed = new RecordingListener(false);
        // The casts pick which AddHandler overload each handler is registered through.
        activity.AddHandler((ActivityListener) first);
        activity.AddHandler((ILLActivityListener) second);
        activity.AddHandler((ILLActivityListener) removed);
        // Removed before any event is sent, so its list must stay empty.
        activity.RemoveHandler(removed);

        // Request 4999 is recorded by first, which returns true, and never reaches second; request
        // 5000 reaches both.
        activity.onActivityResult(4999, 0, null);
        activity.onActivityResult(5000, 0, null);
        // Each handler records these in call order: pause, resume, pause again, then stop and
        // destroy.
        controller.pause().resume().pause().stop().destroy();
        // Sent after destroy; neither list gains an entry for it.
        activity.onActivityResult(4999, 0, null);

        assertEquals(List.of("result 4999", "result 5000", "pause", "resume", "pause", "stop", "destroy"), first.events);
        assertEquals(List.of("result 5000", "pause", "resume", "pause", "stop", "destroy"), second.events);
        assertTrue(removed.events.isEmpty());
    }

    @Test
    public void visibleStateCallbackHearsBackgroundAndReturn() {
        ActivityController<LLActivity> controller = Robolectric.buildActivity(LLActivity.class).setup();
        Callbacks visible = new Callbacks();
        LLActivity.LLActivitySetCallbackChangeVisibleState(visible.callback);
        ActivityManager manager = (ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE);

        // Listing the app's own package as a foreground process makes the stop and restart below
        // look like staying in front, so no visibility change is expected.
        ActivityManager.RunningAppProcessInfo foreground = new ActivityManager.RunningAppProcessInfo();
        foreground.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        foreground.pkgList = new String[]{controller.get().getPackageName()};
        shadowOf(manager).setProcesses(List.of(foreground));
        controller.pause().stop().restart().start().resume();
        assertTrue(visible.calls.isEmpty());

        // With no running processes listed, stop reports false once, and the restart that follows
        // reports true.
        shadowOf(manager).setProcesses(Collections.emptyList());
        controller.pause().stop();
        controller.restart();
        assertEquals(List.of(List.of(false), List.of(true)), visible.calls);
    }

    @Test
    public void showToastShowsTheMessage() {
        start();
        // The shown text is read back from Robolectric's toast shadow.
        LLActivity.LLActivityShowToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showPopupBuildsButtonsByIndexAndCallsTheClickedOne() {
        start();
        Callbacks positive = new Callbacks();
        Callbacks negative = new Callbacks();
        // Button titles are read by index: 0 positive, 1 negative, 2 neutral. The empty entry at
        // index 1 leaves the negative button GONE. The false argument is checked below as the
        // dialog not being cancelable.
        LLActivity.LLActivityShowPopup("Title", "Message", false, new String[]{"OK", "", "Later"},
                positive.callback, negative.callback, null, true);
        // Idling runs the work the call queued on the main thread before the latest dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(Typeface.BOLD, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getTypeface().getStyle());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

        // After a second idle, the positive callback holds one call with no arguments and the
        // negative callback holds none.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(List.of()), positive.calls);
        assertTrue(negative.calls.isEmpty());
    }

    @Test
    public void isNeedToUpdateComparesInstalledWithOnlineVersion() {
        // Right after start no update is needed; the online version is then set directly on the
        // field.
        LLActivity activity = start();
        assertFalse(LLActivity.LLActivityIsNeedToUpdate());
        // Online 1.1 against the installed version gives true, and 0.9 gives false.
        activity.onlineAppVersion = "1.1";
        assertTrue(LLActivity.LLActivityIsNeedToUpdate());
        activity.onlineAppVersion = "0.9";
        assertFalse(LLActivity.LLActivityIsNeedToUpdate());
        // Each part compares as a number: 1.10 is newer than 1.9
        activity.currentAppVersion = "1.9";
        activity.onlineAppVersion = "1.10";
        assertTrue(LLActivity.LLActivityIsNeedToUpdate());
    }

    @Test
    public void processReferrerClassifiesWebAndAppReferrers() {
        // A web referrer reports its host as the info, together with its scheme and the full URI
        // string.
        startWithReferrer(Uri.parse("https://example.com/page"));
        assertTrue(LLActivity.LLActivityGetIsReferrerInfoValid());
        assertEquals("example.com", LLActivity.LLActivityGetReferrerInfo());
        assertEquals("https", LLActivity.LLActivityGetReferrerScheme());
        assertEquals("https://example.com/page", LLActivity.LLActivityGetReferrerString());

        // An android-app referrer reports its package name as the info.
        startWithReferrer(Uri.parse("android-app://com.example.app"));
        assertTrue(LLActivity.LLActivityGetIsReferrerInfoValid());
        assertEquals("com.example.app", LLActivity.LLActivityGetReferrerInfo());
        assertEquals("android-app", LLActivity.LLActivityGetReferrerScheme());

        // This package is classed as not valid even though it is an android-app referrer.
        startWithReferrer(Uri.parse("android-app://com.google.appcrawler"));
        assertFalse(LLActivity.LLActivityGetIsReferrerInfoValid());
    }

    @Test
    public void processReferrerWithoutReferrerIsNotValid() {
        // Robolectric gives every activity a referrer: take it away, as a launch with none
        ReflectionHelpers.setField(start(), "mReferrer", null);
        // With no referrer the info is not valid and the scheme reads as the empty string rather
        // than null.
        LLActivity.LLActivityProcessReferrer();
        assertFalse(LLActivity.LLActivityGetIsReferrerInfoValid());
        assertEquals("", LLActivity.LLActivityGetReferrerScheme());
    }

    @Test
    public void debugLogsUnderPrefixedTagOnlyWhileEnabled() {
        LLActivity.LLActivitySetDebugEnable(false);
        start();
        // While debugging is disabled, starting logs nothing under the prefixed tag.
        assertTrue(ShadowLog.getLogsForTag("beldavel.LLActivity").isEmpty());
        LLActivity.LLActivitySetDebugEnable(true);
        start();
        // After enabling, the first entry under the tag is the start message.
        assertEquals("Start LLActivity", ShadowLog.getLogsForTag("beldavel.LLActivity").get(0).msg);
        // Turned off again, as the test found it.
        LLActivity.LLActivitySetDebugEnable(false);
    }
}
