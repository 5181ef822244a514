/*
 * Runs each stats cycle while logged in and ensures the location service is running. It fetches
 * the waybill list; if that fetch succeeded or reported error code 1001 or 1002, it uploads all
 * cached locations under a day old. The cycle then records the GPS time that
 * LocationScheduler.scheduleStatsUpload reads and re-arms itself 300 s later with code 1234. In
 * the 1001/1002 case, a successful upload also clears the user and stops the location services.
 */
package com.priletor.saas.driver.ui.location;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.elianshang.tools.DateFormatter;
import com.elianshang.tools.Logger;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.PrioritizedTask;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.bean.WaybillList;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.tool.AlarmScheduler;
import com.priletor.saas.driver.tool.ServerTimeOffset;
import com.fenvetia.http.model.HttpResponse;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StasticsLocationService extends IntentService {
  public StasticsLocationService() {
    super("");
  }

  /**
   * Makes up to three waybill requests. State is 1 on success, when the list is saved through
   * LocationReporter, 2 on error code 1001 or 1002, and 0 otherwise. A null response leaves state
   * at 0, so it retries as well.
   */
  private int uploadCachedLocations() {
    int state = 0;
    int count = 0;
    do {
      count++;
      HttpResponse<WaybillList> response = ApiClient.getWaybillList("0", "40");
      if (response != null) {
        if (response.getCode() == HttpResponse.SUCCESS) {
          state = 1;
        } else if (response.getErrorCode() != 1001 && response.getErrorCode() != 1002) {
          state = 0;
        } else {
          state = 2; // 需要重新登录
        }

        if (state == 1) {
          LocationReporter.saveShipList(response.getData());
        }
      }
    } while (state == 0 && count < 3);

    return state;
  }

  /**
   * Returns null for an empty payload or unparsable JSON; otherwise the stored time is shifted by
   * the offset, e.g. time 1000 with offset 50 writes "time":1050.
   */
  private JSONObject buildLocationJson(long timeOffset, String payload, long time) {
    JSONObject json = null;
    if (!TextUtils.isEmpty(payload)) {
      time += timeOffset;
      try {
        json = new JSONObject(payload);
        json.put("time", time);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return json;
  }

  private void uploadLocations(final boolean isUserLogOut) {
    new PrioritizedTask() {
      @Override public void execute() {
        final long timeOffset = ServerTimeOffset.timeOffset;

        ArrayList<CachedLocation> cachedLocations = DbManager.locationCache.queryLocations();
        long now = DateFormatter.now();
        if (cachedLocations != null) {

          Iterator<CachedLocation> it = cachedLocations.iterator();
          while (it.hasNext()) {
            CachedLocation location = it.next();
            if (location != null) {
              final long time = location.getTime();
              // Entries more than 86400000 ms (one day) old are deleted from the database and
              // dropped before the batch is built.
              if (now - time > 86400000L) {
                DbManager.locationCache.deleteLocation(location.getCacheKey());
                it.remove();
              }
            }
          }

          JSONArray gpsArray = new JSONArray();
          for (CachedLocation cachedLocation : cachedLocations) {
            final String batch = cachedLocation.getPayload();
            final long time = cachedLocation.getTime();
            JSONObject json = buildLocationJson(timeOffset, batch, time);
            gpsArray.put(json);
          }

          // An empty cache still produces "[]", which is sent.
          final String gpsData = gpsArray.toString();

          Logger.log("GPS上传:" + gpsData);

          HttpResponse<ResponseState> response =
              ApiClient.reportAppStats("gps", "210001", gpsData);
          if (response != null) {
            if (response.getCode() == HttpResponse.SUCCESS) {
              // Rows are deleted only after a successful response; on failure they stay for the
              // next cycle until they age out.
              for (CachedLocation cachedLocation : cachedLocations) {
                DbManager.locationCache.deleteLocation(cachedLocation.getCacheKey());
              }

              if (isUserLogOut) {
                BaseApplication.getInstance().setUser(null);
                LocationScheduler.stopServices(StasticsLocationService.this);
              }
            }
          }
        }
      }
    };
  }

  @Override protected void onHandleIntent(Intent intent) {
    // Returning here skips the rescheduling below, so the cycle stops until something arms it
    // again.
    if (!BaseApplication.getInstance().isLogin()) return;

    LocationScheduler.startLocationService(this);

    int state = uploadCachedLocations();
    // A state of 0 after three tries skips the upload, but the time update and rescheduling below
    // still run.
    if (state > 0) {
      uploadLocations(state == 2);
    }

    PatchStore.getInstance().updateGpsTime();

    AlarmScheduler.scheduleService(StasticsLocationService.class, this, 300000L, 1234);
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {

    return super.onStartCommand(intent, flags, startId);
  }
}
