package com.priletor.saas.driver.ui.location;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.tool.AlarmScheduler;

/**
 * Sticky keep-alive service. Every start ensures that its one wake lock is held and re-arms both
 * its own alarm and the foreground check. The wake lock is released when the service ends.
 */
public class StickService extends Service {
  private PowerManager.WakeLock wakeLock;

  private void scheduleForegroundCheck() {
    // Falls back to the service's own context when the application instance is null.
    ContextWrapper ctx =
        BaseApplication.getInstance() == null ? this : BaseApplication.getInstance();
    AlarmScheduler.scheduleServerTime(ForegroundPoolBroadcastReceiver.class, ctx, 0, 2347);
  }

  public void acquireWakeLock() {
    PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

    if (wakeLock == null) {
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");
    }
    if (!wakeLock.isHeld()) {
      wakeLock.acquire();
    }
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();
  }

  @Override public void onDestroy() {
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
    wakeLock = null;
    super.onDestroy();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {

    // A single partial wake lock is held while the service runs.
    acquireWakeLock();

    scheduleForegroundCheck();
    // Re-arms itself every 120000 ms under request code 1237.
    AlarmScheduler.scheduleService(StickService.class, this, 120000L, 1237);

    return START_STICKY;
  }
}
