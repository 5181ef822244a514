/*
 * Handles the periodic poll alarm and uploads the latest known location about every five minutes.
 * onReceive compares server time with the last successful upload time stored in PatchStore. If the
 * 300000 ms interval, less 30 s of slack, has not passed, it sets the alarm for the due time.
 * Otherwise it checks the hour window, reads the latest fix from LocationHolder and starts a
 * LocationUploadTask. The not-due, no-location and outside-window paths set the next alarm
 * themselves, and the task sets it when it finishes, so each poll schedules the next one.
 */
package com.priletor.saas.driver.ui.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elianshang.tools.DateFormatter;
import com.elianshang.tools.Logger;
import com.elianshang.tools.NetworkUtils;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.AsyncJob;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.tool.ServerTimeOffset;
import com.fenvetia.http.model.HttpResponse;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class LocationPollBroadcastReceiver extends BroadcastReceiver {
    /**
     * An instance field, so cancel() only reaches a task started by this same receiver object.
     */
    private LocationUploadTask uploadTask;
    /**
     * These static fields persist across receiver instances in the process: receiveCount numbers
     * the polls in the log, and lastLocation holds the last fix uploaded successfully, which is
     * used to log the distance moved.
     */
    private static int receiveCount = 0;
    private static LocationHolder.LocationInfo lastLocation;

    @Override
    public void onReceive(Context context, Intent intent) {
        long lastTs = PatchStore.getInstance().getLastUploadTime();
        long now = ServerTimeOffset.getServerTime();
        logMessage(context, "----------------------------");
        logMessage(context, "收到轮询广播:" + receiveCount++);
        // If the last upload was at T, the poll is due once now is greater than T + 270000 ms,
        // that is 4.5 minutes, leaving 30 s for alarm drift.
        if (now > lastTs + 300000L - 30 * 1000) {//留30秒误差
            logMessage(context, "到了轮询时间");
            if (!isInUploadWindow(context)) {
                return;
            }
            LocationHolder.LocationInfo locationInfo = LocationHolder.getInstance().getLastLocation();
            if (locationInfo != null) {
                if (lastLocation != null) {
                    logMessage(context, "当前位置与上一位置距离是：" + GeoDistance.distance(lastLocation, locationInfo));
                }
                logMessage(context, "开始上传位置:" + locationInfo.toString());
                if (uploadTask != null) {
                    uploadTask.cancel();
                }
                uploadTask = new LocationUploadTask(context, locationInfo);
                uploadTask.start();

            } else {
                logMessage(context, "没有获取到位置");
                logMessage(context, "设置定时闹钟");
                // With no fix available yet, the next poll is set a full interval from now.
                LocationScheduler.schedulePollAfter(context, now + 300000L);
                return;
            }
        } else {
            logMessage(context, "还没到了轮询时间");
            logMessage(context, "设置定时闹钟");
            // When not yet due, the alarm is set for the exact due time; for example, a last
            // upload 100 s ago gives an alarm in 200 s.
            LocationScheduler.schedulePollAfter(context, lastTs + 300000L);
        }
    }

    private class LocationUploadTask extends AsyncJob {

        String locationTag;
        Context context;
        LocationHolder.LocationInfo location;


        public LocationUploadTask(Context ctx, LocationHolder.LocationInfo loc) {
            this.context = ctx;
            this.location = loc;
            // The upload payload is the fix's toString() wrapped in square brackets.
            this.locationTag = "[" + loc.toString() + "]";
        }


        /**
         * Only a success advances lastUploadTime and lastLocation. Both outcomes set the next poll
         * five minutes ahead, so after a failure the upload waits a full interval before it is
         * tried again.
         */
        public void onUploaded(ResponseState result) {
            if (result == null) {
                logMessage(context, "位置上传失败---");
                logMessage(context, "设置定时闹钟");
                LocationScheduler.schedulePollAfter(context, ServerTimeOffset.getServerTime() + 300000L);
            } else {
                lastLocation = location;
                PatchStore.getInstance().setLastUploadTime(ServerTimeOffset.getServerTime());
                logMessage(context, "位置上传成功");
                logMessage(context, "设置定时闹钟");
                LocationScheduler.schedulePollAfter(context, ServerTimeOffset.getServerTime() + 300000L);
            }
        }

        @Override
        public void onResult(Object result) {
            ResponseState state = (ResponseState) result;
            onUploaded(state);
        }

        @Override
        public Object compute() {
            ResponseState state = fetchState();
            return state;
        }

        /**
         * Returns null when there is no network, no response or a non-success code; onUploaded
         * treats null as a failure.
         */
        public ResponseState fetchState() {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return null;
            } else {
                HttpResponse<ResponseState> response = ApiClient.uploadPosition(locationTag);
                if (response == null) return null;
                ResponseState result = response.getData();
                if (response.getCode() != HttpResponse.SUCCESS) {
                    result = null;
                }
                return result;
            }
        }
    }

    /**
     * Takes the hour from server time truncated to the hour. Before 06:00, it sets the next poll
     * for 06 of the same day, built as a yyyyMMddHH string with month and day padded to two
     * digits. A ParseException returns false without setting an alarm.
     */
    private boolean isInUploadWindow(Context context) {
        try {
            Date curDate = DateFormatter.toDate(ServerTimeOffset.getServerTime(), "yyyyMMddHH");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(curDate);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, hence the +1 before the month is formatted.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour < 6 || hour > 24) {
                logMessage(context, "不在指定上传位置时间(早6点到晚24点)内");
                String start = String.valueOf(year) + (month < 10 ? "0" + month : month)
                        + (day < 10 ? "0" + day : day) + "06";
                long startTime = DateFormatter.parseTime(start, "yyyyMMddHH");
                logMessage(context, "设置定时闹钟，6点开启");
                LocationScheduler.schedulePollAfter(context, startTime);
                return false;
            } else {
                logMessage(context, "在指定上传位置时间(早6点到晚24点)内");
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void logMessage(Context context, String message) {
        Logger.log("", "" + message);
    }
}
