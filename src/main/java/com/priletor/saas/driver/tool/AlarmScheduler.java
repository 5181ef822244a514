/*
 * Schedules and cancels AlarmManager wake-up alarms that start a service or send a broadcast after
 * a delay in milliseconds. Each public method builds a PendingIntent from a class or intent and a
 * request code, then hands it to scheduleAlarm or cancelAlarm. scheduleServerTime first turns an
 * absolute server time into such a delay.
 */
package com.priletor.saas.driver.tool;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elianshang.tools.DateFormatter;
import com.elianshang.tools.Logger;

import java.text.ParseException;

public class AlarmScheduler {

    /**
     * Becomes true once setExact has thrown NoSuchMethodError; from then on every alarm in the
     * process goes straight to set.
     */
    private static boolean exactAlarmSupported;

    @SuppressLint("NewApi")
    private static void scheduleAlarm(Context context, long delay, PendingIntent pendingIntent) {
        Logger.log("zhjh", "开启闹钟,延时:" + delay);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any alarm already registered for an equal PendingIntent before
        // the new one is set.
        alarmManager.cancel(pendingIntent);
        try {
            // The log shows the firing time on the server clock, but the alarm itself is set
            // against the device clock plus the delay.
            Logger.log("zhjh", "定时在:" + DateFormatter.format(ServerTimeOffset.getServerTime() + delay, "yyyy-MM-dd HH:mm:ss"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // falls back to set() once setExact() turns out to be missing
        if (!exactAlarmSupported) {
            try {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
            } catch (NoSuchMethodError er) {
                er.printStackTrace();
                exactAlarmSupported = true;
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
            }
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
        }
    }

    public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static void scheduleIntentService(Intent serviceIntent, Context context, long delay, int requestCode) {
        PendingIntent pendingIntent =
                PendingIntent.getService(context, requestCode, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        scheduleAlarm(context, delay, pendingIntent);
    }

    public static void cancelService(Class clazz, Context context, int requestCode) {
        PendingIntent pendingIntent =
                PendingIntent.getService(context, requestCode, new Intent(context, clazz), PendingIntent.FLAG_CANCEL_CURRENT);
        cancelAlarm(context, pendingIntent);
    }

    public static void scheduleBroadcast(Class clazz, Context context, long delay, int requestCode) {
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, requestCode, new Intent(context, clazz), 0);
        scheduleAlarm(context, delay, pendingIntent);
    }

    public static void scheduleService(Class clazz, Context context, long delay, int requestCode) {
        PendingIntent pendingIntent =
                PendingIntent.getService(context, requestCode, new Intent(context, clazz), PendingIntent.FLAG_CANCEL_CURRENT);
        scheduleAlarm(context, delay, pendingIntent);
    }

    public static void scheduleServerTime(Class clazz, Context context, long notifyTime, int requestCode) {
        // The delay is notifyTime minus the current server time: notifyTime 1,000,060,000 with
        // server time 1,000,000,000 gives 60000 ms, and a notifyTime already past gives a negative
        // delay.
        scheduleBroadcast(clazz, context, notifyTime
                - ServerTimeOffset.getServerTime(), requestCode);
    }

}
