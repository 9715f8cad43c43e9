/*
 * Schedules local notifications with AlarmManager and shows them when the alarm broadcast arrives.
 * The static entry points forward to one instance held by the nested Singleton holder. init
 * creates the notification channel on Android 8.0 and later. scheduleLocalNotification parses the
 * date, sets a wakeup alarm whose broadcast Intent targets this same class, and records the
 * alarm's int ID in a string set stored under a prefixed preferences key. onReceive rebuilds the
 * notification from the Intent extras and posts it. cancelLocalNotifications cancels every alarm
 * recorded under a key and then removes the key.
 */
package com.beldavel.LLNotificationManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLCustomPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LLNotificationManager extends BroadcastReceiver {

// 定义常量---------------------------------------------

    private static final String NOTIFICATION_ID = "com.beldavel.LLNotificationManager.EXTRA_ID";
    /**
     * The extra keys are written in setLocalNotification and read back in onReceive, so both sides
     * must use the same constants.
     */
    private static final String NOTIFICATION_TEXT = "com.beldavel.LLNotificationManager.EXTRA_TEXT";
    private static final String NOTIFICATION_TITLE = "com.beldavel.LLNotificationManager.EXTRA_TITLE";
    private static final String NOTIFICATION_APP_BUNDLE_ID = "com.beldavel.LLNotificationManager.EXTRA_APP_BUNDLE_ID";
    private static final String TAG = "LLNotificationManager";
    /**
     * The small icon is looked up by this name and resource type in the package carried in the
     * extras; getIdentifier returns 0 when no such resource exists.
     */
    private static final String DEFAULT_ICON = "nm_notification_icon";
    private static final String DEFAULT_ICON_RES_TYPE = "drawable";
    /**
     * dateValue must match this pattern (month/day/four-digit year, 24-hour time) and is parsed in
     * the device's default locale and time zone.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
    /**
     * Used as both the channel ID and its user-visible name in init, and passed to
     * Notification.Builder on Android 8.0 and later.
     */
    private static final String CHANNEL_ID = "General";
    private static final boolean TEST = false; // 是否为测试模式
    private static LLNotificationManager instanceTest;

// 定义变量---------------------------------------------

    private String _preferencesPrefix = ""; // 保存首选项前缀
    private Object _activity; // Activity对象

// 构建函数---------------------------------------------

    public LLNotificationManager(Activity activity) {
        super();
    }

    public LLNotificationManager() {
        super();
        
        LLCustomDebug.logDebug(TAG, "Start LLNotificationManager");
   }


// 公有函数---------------------------------------------

    /**
     * 取消所有给定键值的本地通知，如果不存在给定键，将什么都不做
     *
     * @param key
     */
    public static void LLNotificationManagerCancelAllLocalNotificationWithKey(String key) {
        getInstance().cancelLocalNotifications(key);
    }

    public static void LLNotificationCancelAllLocalNotificationWithKey(String key) {
        LLNotificationManagerCancelAllLocalNotificationWithKey(key);
    }

    /**
     * 预约通知
     *
     * @param key       用于管理消息的密钥的名称
     * @param id        通知ID
     * @param title     通知标题
     * @param text      通知文本
     * @param dateValue 通知时间
     */
    public static void LLNotificationManagerScheduleLocalNotification(String key, String id, String title, String text, String dateValue) {
        getInstance().scheduleLocalNotification(key, id, title, text, dateValue);
    }


// 私有函数---------------------------------------------

    private static LLNotificationManager getInstance() {
        return Singleton.getInstance();
    }

    private Activity getCurrentActivity() {
        return LLActivity.selfInstance;
    }

    private String getPreferencesPrefix() {
        // Filled lazily, so every stored key becomes "LLNotificationManager." plus the caller's
        // key; for example, key "daily" is stored as "LLNotificationManager.daily".
        if (_preferencesPrefix.isEmpty()) {
            _preferencesPrefix = TAG + ".";
        }
        return _preferencesPrefix;
    }

    public static void LLNotificationInit() {
        getInstance().init();
    }

    /**
     * 初始化，Android 8.0 及以上获取通知服务
     */
    private void init() {
        Activity activity = getCurrentActivity();

        // Notification channels exist only from API 26. Calling createNotificationChannel again
        // with the same ID does not create a duplicate channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LLCustomDebug.logDebug(TAG, "Create notifications channel General");
            NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * 取消所有给定键值的本地通知，如果不存在给定键，将什么都不做
     *
     * @param key
     */
    private void cancelLocalNotifications(String key) {
        Activity activity = getCurrentActivity();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The stored IDs were written with String.valueOf(int) in scheduleLocalNotification, so
        // parseInt restores the exact request codes.
        for (String id : LLCustomPreferences.getStringSet(activity, getPreferencesPrefix() + key, new HashSet<String>())) {
            // PendingIntent matching compares the request code and the Intent's component, not its
            // extras, so a bare Intent for this class finds the alarm that was scheduled with
            // extras.
            alarmManager.cancel(getAlarmIntent(activity, Integer.parseInt(id), new Intent(activity, LLNotificationManager.class)));
        }
        // Removing the key after cancelling means a later schedule under this key starts from an
        // empty set.
        LLCustomPreferences.remove(getCurrentActivity(), getPreferencesPrefix() + key);

        LLCustomDebug.logDebug(TAG, "Local notifications with 'key' has been canceled." + " Key: " + key);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra(NOTIFICATION_APP_BUNDLE_ID);
        // Falls back to 0 when the extra is missing.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setContentTitle(intent.getStringExtra(NOTIFICATION_TITLE))
                .setContentText(intent.getStringExtra(NOTIFICATION_TEXT))
                .setSmallIcon(context.getResources().getIdentifier(DEFAULT_ICON, DEFAULT_ICON_RES_TYPE, packageName))
                .setContentIntent(PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an ID that is already shown replaces that notification instead of adding a
        // second one.
        notificationManager.notify(id, builder.build());
    }

    /**
     * 闹钟的广播 PendingIntent，请求码为通知ID
     */
    private static PendingIntent getAlarmIntent(Context context, int id, Intent intent) {
        // Equal ID and component give the same PendingIntent. AlarmManager.set with an equal
        // PendingIntent replaces the earlier alarm, so rescheduling one ID never stacks alarms.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void setLocalNotification(LLLocalNotification ln, Date date) {
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(activity, LLNotificationManager.class)
                .putExtra(NOTIFICATION_ID, ln.getId())
                .putExtra(NOTIFICATION_TITLE, ln.getTitle())
                .putExtra(NOTIFICATION_TEXT, ln.getText())
                .putExtra(NOTIFICATION_APP_BUNDLE_ID, activity.getPackageName());

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock milliseconds and wakes the device. From API 19 set() may be
        // delivered inexactly, and a time already in the past fires almost immediately.
        alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), getAlarmIntent(activity, ln.getId(), intent));
    }

    /**
     * 预约通知
     *
     * @param key       用于管理消息的密钥的名称
     * @param id        通知ID
     * @param title     通知标题
     * @param text      通知文本
     * @param dateValue 通知时间
     */
    private void scheduleLocalNotification(String key, String id, String title, String text, String dateValue) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

        try {
            // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
            // rolls over into the next year instead of throwing.
            Date notificationDate = simpleDateFormat.parse(dateValue);

            LLCustomDebug.logDebug(TAG, "Set local notification" + " for " + dateValue + ", with key - " + key + ", and id - " + id);

            // The external ID is id concatenated with dateValue. The same id at two different
            // times therefore gives two separate alarms, while an identical id and date replace
            // the earlier alarm.
            LLLocalNotification notification = new LLLocalNotification(id + dateValue, title, text, notificationDate);

            setLocalNotification(notification, notificationDate);

            Activity activity = getCurrentActivity();
            // The stored set is copied and the new ID added, so a duplicate collapses in the set.
            // The whole set is then written back under the prefixed key so
            // cancelLocalNotifications can find every alarm for this key.
            Set<String> ids = new HashSet<String>(LLCustomPreferences.getStringSet(activity, getPreferencesPrefix() + key, new HashSet<String>()));
            ids.add(String.valueOf(notification.getId()));
            LLCustomPreferences.putStringSet(activity, getPreferencesPrefix() + key, ids);
        } catch (ParseException e) {
            // On a parse failure nothing is scheduled or recorded; the failure is only logged.
            LLCustomDebug.logDebug(TAG, "Invalid date: " + dateValue + ". Expected format: " + DATE_FORMAT);
        }
    }

    /**
     * The holder class is initialised on its first access, and JVM class initialisation creates
     * the instance exactly once, even across threads.
     */
    private static class Singleton {
        private final static LLNotificationManager instance = new LLNotificationManager();

        public static LLNotificationManager getInstance() {
            return instance;
        }
    }
}
