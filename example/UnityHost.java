// Start example: does the Unity host's part. Unity launches LLActivity and the game's C# scripts call the
// plug-in's static methods, handing in AndroidJavaProxy callbacks; here Robolectric is the host and each
// callback prints what it gets. Run: mvn test -Dtest=UnityHost -Dsurefire.failIfNoSpecifiedTests=false
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLMoPubManager.LLMoPubManager;
import com.beldavel.LLNetworkReachability.LLNetworkReachability;
import com.beldavel.LLNotificationManager.LLNotificationManager;
import com.beldavel.LLStoreManager.LLStoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * RobolectricTestRunner runs LLActivity and the Android system services it uses on the JVM, and
 * the single test method plays one game session step by step in source order.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /** A callback that prints each OnCallback it gets, as a script's AndroidJavaProxy would hear it. */
    private static ILLLibSetCallback printing(final String name) {
        // The dynamic proxy routes every method of ILLLibSetCallback to the one handler, so
        // whatever the plug-in calls is printed under the given name.
        return (ILLLibSetCallback) Proxy.newProxyInstance(ILLLibSetCallback.class.getClassLoader(),
                new Class<?>[]{ILLLibSetCallback.class}, (proxy, method, args) -> {
                    // A call with no arguments reaches the handler with args null, so it is
                    // printed as [] rather than null; printing("popupPlay") called with none
                    // prints popupPlay.OnCallback[].
                    System.out.println(name + ".OnCallback" + Arrays.toString(args == null ? new Object[0] : args));
                    // Returning null fits void methods only; for a method with a primitive return
                    // type the proxy would throw a NullPointerException when unboxing null.
                    return null;
                });
    }

    private static void print(String call, Object result) {
        // String concatenation prints a null result as "null" instead of failing.
        System.out.println(call + " -> " + result);
    }

    /** Lets the main thread run what falls due in the next two seconds (the ads reload after a delay). */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void run() throws PendingIntent.CanceledException {
        // Sends android.util.Log output to standard out so plug-in log lines appear between the
        // printed results, and is set first so logging during setup shows too.
        ShadowLog.stream = System.out;
        // Called before the activity is built so the setting is already in effect during launch.
        LLActivity.LLActivitySetDebugEnable(true);
        // The launch intent carries an EXTRA_REFERRER Uri, which the referrer calls further down
        // are printed against.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra(Intent.EXTRA_REFERRER, Uri.parse("https://example.com/promo"));
        // setup() drives create, start, postCreate, resume and visible, leaving the activity
        // resumed before any plug-in call, as after a real launch.
        ActivityController<LLActivity> unity = Robolectric.buildActivity(LLActivity.class, launch).setup();
        print("getSelfInstance", LLActivity.getSelfInstance());

        // Registered before the pause and resume cycle so any visibility changes reported during
        // it are printed.
        LLActivity.LLActivitySetCallbackChangeVisibleState(printing("visibleState"));
        ActivityManager activityManager = (ActivityManager) unity.get().getSystemService(Context.ACTIVITY_SERVICE);
        // Gives the ActivityManager an empty running-process list before the lifecycle moves, so
        // process lookups made during the cycle see an empty list.
        shadowOf(activityManager).setProcesses(Collections.emptyList());
        unity.pause().stop();
        // Restart, start and resume follow the stop in the order Android uses when a stopped
        // activity returns to the front.
        unity.restart().start().resume();

        LLActivity.LLActivityShowToast("Hello from the game");
        print("LLActivityShowToast", ShadowToast.getTextOfLatestToast());

        LLActivity.LLActivityShowPopup("Update", "A new level is out", true, new String[]{"Play", "Later", null},
                printing("popupPlay"), printing("popupLater"), null, true);
        // Runs main-thread work the popup call posted before the latest dialog is looked up.
        idle();
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        print("LLActivityShowPopup", shadowOf(popup).getTitle() + ": " + shadowOf(popup).getMessage());
        // The idle after the click lets any callback posted by the button's handler run and print
        // before the next step.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        print("LLActivityIsNeedToUpdate", LLActivity.LLActivityIsNeedToUpdate());

        // Called before the four getters so they all print after the referrer has been processed.
        LLActivity.LLActivityProcessReferrer();
        print("LLActivityGetIsReferrerInfoValid", LLActivity.LLActivityGetIsReferrerInfoValid());
        print("LLActivityGetReferrerInfo", LLActivity.LLActivityGetReferrerInfo());
        print("LLActivityGetReferrerScheme", LLActivity.LLActivityGetReferrerScheme());
        print("LLActivityGetReferrerString", LLActivity.LLActivityGetReferrerString());

        LLMoPubManager.LLMoPubSetCoreCallbacks(printing("adInitialized"), printing("adRequested"), printing("adLoad"));
        LLMoPubManager.LLMoPubSetAdCallbacks(printing("adShow"), printing("adHide"), printing("adClicked"), printing("adExpire"));
        // The int and String arrays have three entries each and are passed in matching order.
        LLMoPubManager.LLMoPubManagerInit(new int[]{2, 1, 4}, new String[]{"interstitial", "video", "banner"}, new String[0],
                "{\"ironsource\":{\"appKey\":\"key\"}}", 0, 1, 0, 0, 0, 0, 0,
                printing("adsInitFinished"), printing("consentFormLoadedFailed"));
        // Runs main-thread work posted during init that falls due within two seconds, before
        // availability is queried.
        idle();
        print("LLMoPubManagerIsInterstitialAvailable", LLMoPubManager.LLMoPubManagerIsInterstitialAvailable());
        LLMoPubManager.LLMoPubManagerShowInterstitial();
        print("LLMoPubManagerIsVideoAvailable", LLMoPubManager.LLMoPubManagerIsVideoAvailable());
        LLMoPubManager.LLMoPubManagerShowVideo();
        // Placed after both show calls so the work they post falls due before the banner is
        // queried.
        idle();
        print("LLMoPubBannerAvailable", LLMoPubManager.LLMoPubBannerAvailable());
        LLMoPubManager.LLMoPubShowBanner();
        LLMoPubManager.LLMoPubHideBanner();

        LLNetworkReachability.LLNetworkReachabilityInit(printing("networkReachabilityChanged"));
        // Printed before any network callback fires, giving the status as it stands right after
        // init.
        print("LLNetworkReachabilityNetworkStatus", LLNetworkReachability.LLNetworkReachabilityNetworkStatus());
        // The device's part: a network comes up
        ConnectivityManager connectivity = (ConnectivityManager) unity.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // onAvailable is called on each registered NetworkCallback, as the system would when a
        // network connects; with none registered nothing happens.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }

        LLNotificationManager.LLNotificationInit();
        LLNotificationManager.LLNotificationManagerScheduleLocalNotification("daily", "gift", "Daily gift", "Come back for your gift", "12/24/2030 09:30:00");
        AlarmManager alarms = (AlarmManager) unity.get().getSystemService(Context.ALARM_SERVICE);
        // Counts the alarms the AlarmManager holds after the single schedule call.
        print("scheduled alarms", shadowOf(alarms).getScheduledAlarms().size());
        // The device's part: the alarm goes off
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        // Runs what sending the alarm's PendingIntent posted to the main thread before the
        // notifications are read.
        idle();
        NotificationManager notifications = (NotificationManager) unity.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each posted notification is printed; if none was posted the loop prints nothing.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            print("notification posted", shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
        }
        LLNotificationManager.LLNotificationManagerScheduleLocalNotification("daily", "chest", "Chest", "Your chest is open", "12/25/2030 09:30:00");
        // Both schedule calls used the key daily, so the cancel by key is aimed at both, and the
        // count printed next shows what remains.
        LLNotificationManager.LLNotificationManagerCancelAllLocalNotificationWithKey("daily");
        print("scheduled alarms after cancelling 'daily'", shadowOf(alarms).getScheduledAlarms().size());

        // Registered before any store call so results of the purchase below can reach the printing
        // callbacks.
        LLStoreManager.LLStoreManagerRegisterCallbacks(printing("productRequest"), printing("purchaseSuccess"),
                printing("purchaseFailed"), printing("restoreComplete"), printing("historyLoaded"));
        print("LLStoreManagerCanMakePurchase", LLStoreManager.LLStoreManagerCanMakePurchase());
        // No idle follows, so only work the purchase call finishes before returning is reflected
        // before the test ends.
        LLStoreManager.LLStoreManagerPurchaseProduct("coins_100", "order-1");
    }
}
