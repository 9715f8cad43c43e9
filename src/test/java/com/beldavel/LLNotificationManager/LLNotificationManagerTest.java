/*
 * Robolectric tests of local notifications. Scheduling sets an alarm whose PendingIntent posts the
 * notification. Each key keeps a saved set of ids in LLCustomPreferences, so cancelling a key
 * cancels just its alarms. startGame clears the cached preferences and starts an activity, and
 * savedIds reads a key's id set under the LLNotificationManager. prefix. An id is the hash code of
 * the notification's name joined with its date string.
 */
package com.beldavel.LLNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.QueuedWork;
import android.content.Context;
import android.os.Looper;

import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LLNotificationManagerTest {

    /**
     * Date in the format that scheduling accepts; a date written any other way schedules nothing,
     * as dateInAnotherFormatSchedulesNothing shows.
     */
    private static final String DATE = "12/24/2030 09:30:00";

    private LLActivity activity;
    private AlarmManager alarms;

    @Before
    public void startGame() {
        // The preferences are cached per process: each test starts as a new game would
        ReflectionHelpers.setStaticField(LLCustomPreferences.class, "sharedPreferences", null);
        activity = Robolectric.buildActivity(LLActivity.class).setup().get();
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    private Set<String> savedIds(String key) {
        // The empty HashSet default makes a key with nothing saved read as an empty set.
        return LLCustomPreferences.getStringSet(activity, "LLNotificationManager." + key, new HashSet<String>());
    }

    @Test
    public void initCreatesTheGeneralChannel() {
        LLNotificationManager.LLNotificationInit();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("General"));
    }

    @Test
    public void scheduledAlarmPostsTheNotificationWhenReceived() throws Exception {
        LLNotificationManager.LLNotificationInit();
        LLNotificationManager.LLNotificationManagerScheduleLocalNotification("daily", "gift", "Gift", "Your gift is ready", DATE);

        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The trigger time is the date parsed in the default locale and time zone, in epoch
        // milliseconds.
        long date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).parse(DATE).getTime();
        assertEquals(date, alarm.getTriggerAtMs());
        // Key daily now holds exactly one id, the hash of the name joined with the date.
        assertEquals(Set.of(String.valueOf(("gift" + DATE).hashCode())), savedIds("daily"));

        // Sending the alarm's PendingIntent by hand plays the alarm firing, and idling lets the
        // broadcast reach its receiver.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Gift", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your gift is ready", shadowOf(notification).getContentText().toString());
        // The notification is posted on the General channel that init created, has a small icon
        // set, and opens LLActivity when tapped.
        assertEquals("General", notification.getChannelId());
        assertNotEquals(0, notification.getSmallIcon().getResId());
        assertEquals(LLActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dateInAnotherFormatSchedulesNothing() {
        // Debug logging is on only so that the rejection reaches the log, and it is switched off
        // again straight after.
        LLActivity.LLActivitySetDebugEnable(true);
        LLNotificationManager.LLNotificationManagerScheduleLocalNotification("weekly", "gift", "Gift", "Text", "2030-12-24 09:30");
        LLActivity.LLActivitySetDebugEnable(false);

        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(savedIds("weekly").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("beldavel.LLNotificationManager").get(0).msg.startsWith("Invalid date"));
    }

    @Test
    public void cancellingAKeyCancelsOnlyItsAlarmsUnderEitherName() throws Exception {
        LLNotificationManager.LLNotificationManagerScheduleLocalNotification("first", "a1", "A", "A", DATE);
        // waitToFinish flushes queued SharedPreferences writes to disk, so the XML file read below
        // holds both ids.
        QueuedWork.waitToFinish();
        LLNotificationManager.LLNotificationManagerScheduleLocalNotification("first", "a2", "A", "A", DATE);
        QueuedWork.waitToFinish();
        // The preferences file is named after LLActivity's class name, inside the app's
        // shared_prefs folder.
        String saved = new String(Files.readAllBytes(new File(activity.getDataDir(),
                "shared_prefs/" + LLActivity.class.getName() + ".xml").toPath()));
        assertTrue(saved.contains(String.valueOf(("a1" + DATE).hashCode())));
        assertTrue(saved.contains(String.valueOf(("a2" + DATE).hashCode())));
        LLNotificationManager.LLNotificationManagerScheduleLocalNotification("second", "b1", "B", "B", DATE);

        // Only the two alarms under first are cancelled. The one alarm under second remains, and
        // only first's id set is emptied.
        LLNotificationManager.LLNotificationManagerCancelAllLocalNotificationWithKey("first");
        List<ScheduledAlarm> left = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, left.size());
        assertTrue(savedIds("first").isEmpty());
        assertEquals(1, savedIds("second").size());

        // Cancelling through the other entry point clears the last alarm and the ids saved for
        // second.
        LLNotificationManager.LLNotificationCancelAllLocalNotificationWithKey("second");
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(savedIds("second").isEmpty());
    }
}
