/*
 * Completes a recording's end data. The background step stamps the current server time. Once that
 * finishes, the task asks LocationUtils for a location and writes both the end point and the end
 * time into the given RecordItem. The listener is notified only after a non-null location arrives;
 * with a null location the record gets no end data and no callback is made.
 */
package com.priletor.saas.driver.asyn;

import android.os.AsyncTask;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.record.RecordItem;
import com.priletor.saas.driver.tool.LocationUtils;
import com.priletor.saas.driver.tool.ServerTimeOffset;

// 获取结束坐标
public class RecordLocationTask extends AsyncTask<Object, Void, Long> {
    private OnRecordLocated listener;
    private RecordItem record;

    public RecordLocationTask(RecordItem record) {
        this.record = record;
    }

    private long createRecordId() {
        // markDelayArrived is called first, then the server time becomes the end time handed to
        // onPostExecute.
        ApiClient.markDelayArrived();
        return ServerTimeOffset.getServerTime();
    }

    @Override
    protected Long doInBackground(Object... params) {
        return createRecordId();
    }

    /**
     * The listener is read only when the location arrives, so it may be set after execute as long
     * as that happens before the callback.
     */
    public void setListener(OnRecordLocated listener) {
        this.listener = listener;
    }
    @Override
    protected void onPostExecute(final Long endTime) {
        // 获取终点坐标
        LocationUtils.requestLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    RecordItem.LatLng2 latLng = new RecordItem.LatLng2();
                    latLng.setLat(aMapLocation.getLatitude());
                    latLng.setLng(aMapLocation.getLongitude());
                    latLng.setName(aMapLocation.getPoiName());
                    latLng.setAddress(aMapLocation.getAddress());
                    record.setEndLatLng(latLng);
                    record.setEndTime(endTime);

                    if (listener != null) {
                        listener.onLocated(record);
                    }
                }
            }
        });

    }

    public interface OnRecordLocated {
        void onLocated(RecordItem record);
    }
}
