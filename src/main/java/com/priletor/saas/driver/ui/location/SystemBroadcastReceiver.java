/*
 * Restarts the background schedule for every received broadcast except a connectivity change with
 * no network; boot also re-enables the one-time startup report.
 */
package com.priletor.saas.driver.ui.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elianshang.tools.NetworkUtils;
import com.priletor.saas.driver.database.PatchStore;

public class SystemBroadcastReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
      LocationScheduler.restartServices(context);
      PatchStore.getInstance().setReportEnabled(true);
    } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      // A connectivity change without a network does nothing, so alarms and services keep their
      // current state.
      if (NetworkUtils.isNetworkAvailable(context)) {
        LocationScheduler.restartServices(context);
      }
    } else {
      LocationScheduler.restartServices(context);
    }
  }
}
