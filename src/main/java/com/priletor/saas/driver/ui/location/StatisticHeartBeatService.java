/*
 * Runs every 60 s. While logged in, it keeps the location service and stats alarm going; it then
 * always sends a heartbeat, records its time and re-arms itself with code 1235.
 */
package com.priletor.saas.driver.ui.location;

import android.app.IntentService;
import android.content.Intent;

import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.AlarmScheduler;

public class StatisticHeartBeatService extends IntentService {
  public StatisticHeartBeatService() {
    super("StatisticHeartBeatService");
  }

  private void sendHeartBeat() {
    LocationReporter.sendHeartbeat(this);
    if (!ActivityUtil.isLakalaTerminal()) return;

    // On Lakala terminals the startup report is sent once per enable: success clears the flag, and
    // failure leaves it set for the next beat.
    if (!PatchStore.getInstance().isReportEnabled()) return;

    LocationReporter.sendStartUp(this, new LocationRequestTask.ResultListener() {
      @Override public void onSuccess() {
        PatchStore.getInstance().setReportEnabled(false);
      }

      @Override public void onFailure() {

      }
    });
  }

  @Override protected void onHandleIntent(Intent intent) {
    if (BaseApplication.getInstance().isLogin()) {
      LocationScheduler.startLocationService(this);
      LocationScheduler.scheduleStatsUpload(this);
    }

    sendHeartBeat();
    PatchStore.getInstance().updateHeartBeatTime();

    AlarmScheduler.scheduleService(StatisticHeartBeatService.class, this, 60000L, 1235);
  }
}
