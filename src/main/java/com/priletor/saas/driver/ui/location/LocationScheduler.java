/*
 * Static entry points that arm or cancel the app's background alarms and services. restartServices
 * always arms the heartbeat. Only when logged in does it also arm the location poll, start the
 * location service and, on Lakala terminals, the stats upload. The heartbeat, stats and foreground
 * schedulers share one catch-up rule: read the last run time from PatchStore and wait out the rest
 * of the period, or run at once.
 */
package com.priletor.saas.driver.ui.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elianshang.tools.DateFormatter;
import com.elianshang.tools.Logger;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.AlarmScheduler;

public class LocationScheduler {

  public static void schedulePoll(Context context) {
    scheduleLocationPoll(context, 0);
  }

  public static void schedulePollAfter(Context context, long triggerAtMillis) {
    scheduleLocationPoll(context, triggerAtMillis);
  }

  public static void cancelPoll(Context context) {
    cancelPollAlarm(context);
  }

  /**
   * Request code 2345 pairs this alarm with cancelPollAlarm, which builds its PendingIntent with
   * the same receiver and code.
   */
  private static void scheduleLocationPoll(Context context, long triggerAtMillis) {
    AlarmScheduler.scheduleServerTime(LocationPollBroadcastReceiver.class, context,
        triggerAtMillis, 2345);
  }

  public static synchronized void restartServices(Context context) {
    if (context == null) return;
    // Runs before the login check, so the heartbeat keeps going while logged out.
    scheduleHeartBeat(context);
    if (!BaseApplication.getInstance().isLogin()) return;
    schedulePoll(context);
    startLocationService(context);
    if (ActivityUtil.isLakalaTerminal()) {
      scheduleStatsUpload(context);
    }
  }

  /**
   * Stops the location service startLocationService starts; the Lakala build also cancels the
   * stats alarm.
   */
  public static synchronized void stopServices(Context context) {
    if (context == null) return;
    // Only the poll and stats alarms are cancelled here; the heartbeat alarm keeps running.
    cancelPoll(context);
    if (ActivityUtil.isLakalaTerminal()) {
      cancelStatsUpload(context);
    }
    Intent i = new Intent(context, LocationService4Lakala.class);
    context.stopService(i);
  }

  public static synchronized void startLocationService(Context context) {
    context.startService(new Intent(context, LocationService4Lakala.class));
  }

  public static synchronized void startStickService(Context context) {
    context.startService(new Intent(context, StickService.class));
  }

  public static synchronized void scheduleStatsUpload(Context context) {
    long lastGpsTime = PatchStore.getInstance().getLastGpsTime();
    long current = DateFormatter.now();
    long gpsTimeIntervals = current - lastGpsTime;
    // Example: a last upload 100 s ago gives 100000 ms, so the next run waits 300000 - 100000 =
    // 200000 ms. An interval of 0 or less, or of 298 s and up, runs at once, and a last time of 0
    // gives a huge interval that also runs at once.
    if (gpsTimeIntervals < 298000L
        && gpsTimeIntervals > 0) {
      Logger.log("距离上次记录时间不到5分钟");
      AlarmScheduler.scheduleService(StasticsLocationService.class, context,
          300000L - gpsTimeIntervals, 1234);
    } else {
      Logger.log("超过5分钟 立即上传:" + DateFormatter.now() + "," + lastGpsTime);
      AlarmScheduler.scheduleService(StasticsLocationService.class, context, 0, 1234);
    }
  }

  public static synchronized void cancelStatsUpload(Context context) {
    // Uses the same code 1234 as scheduleStatsUpload and StasticsLocationService's own
    // rescheduling, so it targets that alarm.
    AlarmScheduler.cancelService(StasticsLocationService.class, context, 1234);
  }

  public static synchronized void scheduleHeartBeat(Context context) {
    long lastHeartBeatTime = PatchStore.getInstance().getLastHeartBeatTime();
    long current = DateFormatter.now();
    long heartBeatIntervals = current - lastHeartBeatTime;
    // Same rule with a 60 s period: 20 s since the last beat means a wait of 40000 ms.
    if (heartBeatIntervals < 58000L
        && heartBeatIntervals > 0) {
      AlarmScheduler.scheduleService(StatisticHeartBeatService.class, context,
          60000L - heartBeatIntervals, 1235);
    } else {
      AlarmScheduler.scheduleService(StatisticHeartBeatService.class, context, 0, 1235);
    }
  }

  public static synchronized void scheduleForeground(Context context) {
    long lastForegroundTime = PatchStore.getInstance().getLastForegroundTime();
    long currentTime = DateFormatter.now();
    long foregroundTimeIntervals = currentTime - lastForegroundTime;
    // Same rule with a 45 s period and a 2 s margin: 43 s or more since the last run starts it
    // immediately.
    if (foregroundTimeIntervals < 43000L
        && foregroundTimeIntervals > 0) {
      AlarmScheduler.scheduleService(ForegroundService.class, context,
          45000L - foregroundTimeIntervals, 1236);
    } else {
      AlarmScheduler.scheduleService(ForegroundService.class, context, 0, 1236);
    }
  }

  private static void cancelPollAlarm(Context context) {
    Intent intent = new Intent(context, LocationPollBroadcastReceiver.class);
    PendingIntent sender = PendingIntent.getBroadcast(context, 2345, intent,
        PendingIntent.FLAG_CANCEL_CURRENT);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(sender);
  }
}
