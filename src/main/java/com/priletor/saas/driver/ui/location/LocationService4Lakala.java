/*
 * Sticky background service that keeps an AMap client producing GPS-first, high-accuracy fixes
 * every 45 s and holds a partial wake lock while alive. The static serviceId records the newest
 * instance's hash, so listeners left from older instances can detect themselves. Each fix that
 * arrives at least 40 s after the last record updates LocationHolder. It is then handed to
 * LocationReporter.recordGps on a PrioritizedTask, which also advances lastUploadTime.
 */
package com.priletor.saas.driver.ui.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.elianshang.tools.DateFormatter;
import com.elianshang.tools.NetworkUtils;
import com.priletor.saas.driver.asyn.PrioritizedTask;

public class LocationService4Lakala extends Service {
  /**
   * Shared by all instances; onCreate overwrites it before startLocating, so the new listener's
   * ownerId matches.
   */
  private static int serviceId = 0;

  private long lastUploadTime;
  AMapLocationClient locationClient;
  AMapLocationListener locationListener;
  private PowerManager.WakeLock wakeLock;

  public LocationService4Lakala() {
  }

  private void startLocating() {
    // An already running client is kept; a stopped one is torn down and replaced.
    if (locationClient != null) {
      if (locationClient.isStarted()) return;

      try {
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stopLocation();
        locationClient.onDestroy();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    AMapLocationClientOption option = new AMapLocationClientOption();
    option.setGpsFirst(true);
    option.setLocationCacheEnable(false);
    option.setMockEnable(false);
    option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    option.setWifiActiveScan(true);
    option.setInterval(45000);
    option.setKillProcess(false);

    locationClient = new AMapLocationClient(this);
    locationClient.setLocationOption(option);
    locationClient.startLocation();

    locationListener = new AMapLocationListener() {
      // Captured at creation, so each listener remembers which instance and client it belongs to.
      private final int ownerId = LocationService4Lakala.this.hashCode();
      private final AMapLocationClient client = LocationService4Lakala.this.locationClient;

      @Override public void onLocationChanged(AMapLocation location) {
        if (ownerId != serviceId) {//自己不是最新创建的实例
          // A stale listener returns while its client still runs; once that client has stopped it
          // is torn down here, and the fix below is still recorded.
          if (client != null) {
            if (client.isStarted()) return;

            try {
              client.unRegisterLocationListener(this);
              client.stopLocation();
              client.onDestroy();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }

        final long now = DateFormatter.now();
        final long last = lastUploadTime;
        // 40 s is below the 45 s interval, so regular fixes pass. Example: a fix 30 s after the
        // last record is skipped, and one 46 s after is recorded. A difference of 0 or less also
        // records.
        if (now - last < 40000 && now - last > 0) {
          // Too soon: nothing is recorded and the cached fixes keep their times.
        } else {
          // Without a fix, or on a non-zero error code, -1 is recorded for the coordinates and
          // type, and LocationHolder is left unchanged.
          String state = String.valueOf(-1);
          String county = String.valueOf(-1);
          int type = -1;
          if (location != null && location.getErrorCode() == 0) {
            state = String.valueOf(location.getLatitude());
            county = String.valueOf(location.getLongitude());
            type = location.getLocationType();

            LocationHolder.getInstance()
                .updateLocation(LocationService4Lakala.this, LocationHolder.toLocationInfo(location));
          }

          final String latitude = state;
          final String longitude = county;
          final int locationType = type;
          new PrioritizedTask() {
            @Override public void execute() {
              LocationReporter.recordGps(latitude, longitude, locationType, now,
                  NetworkUtils.isNetworkAvailable(LocationService4Lakala.this));

              // Set only after recordGps returns, so fixes handled before then still compare
              // against the older time.
              lastUploadTime = now;
            }
          };
        }
      }
    };
    locationClient.setLocationListener(locationListener);
  }

  public void acquireWakeLock() {
    PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

    // A lock that exists but is no longer held is replaced by a new one.
    if (wakeLock != null && wakeLock.isHeld()) {
      return;
    }
    wakeLock =
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");
    wakeLock.acquire();
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();

    serviceId = hashCode();

    startLocating();

    acquireWakeLock();
  }

  @Override public void onDestroy() {
    super.onDestroy();

    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
    wakeLock = null;

    if (locationClient != null) {
      try {
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stopLocation();
        locationClient.onDestroy();
        // Nulled only if teardown succeeds; after an exception the old reference stays.
        locationClient = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    return START_STICKY;
  }
}
