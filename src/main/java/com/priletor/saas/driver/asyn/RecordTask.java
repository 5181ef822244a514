/*
 * Starts a new recording entry. In the background it marks a delay and takes the server time as
 * the record id. On the UI thread it then creates an empty file for the recording, saves a
 * RecordItem to RecordStore, tells the listener, and asks for the start location. The driver and
 * vehicle values given to the constructor are copied into the record's fields. When the location
 * arrives, the record is stored again with its start point.
 */
package com.priletor.saas.driver.asyn;

import android.os.AsyncTask;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.elianshang.tools.HashUtil;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.record.RecordItem;
import com.priletor.saas.driver.record.RecordStore;
import com.priletor.saas.driver.tool.DriverRecordPath;
import com.priletor.saas.driver.tool.LocationUtils;
import com.priletor.saas.driver.tool.ServerTimeOffset;

import java.io.File;
import java.io.IOException;

public class RecordTask extends AsyncTask<Object, Void, Long> {
    private String driverName;
    private String driverPhone;
    private String carNo;
    private String plate;

    private RecordListener listener;

    public RecordTask(String driverName, String driverPhone, String carNo, String plate) {
        this.driverName = driverName;
        this.driverPhone = driverPhone;
        this.carNo = carNo;
        this.plate = plate;
    }

    private long createRecordId() {
        ApiClient.markDelayArrived();
        // The id is the server time, so the same value is also used as the record's start time.
        return ServerTimeOffset.getServerTime();
    }

    private File createRecordFile(long recordId) {
        // 创建记录文件
        String recordFileName = "driver_android_record_" + recordId + "_" + BaseApplication.getInstance().getUid();
        // The readable name built from the record id and the current user id is passed through
        // HashUtil.hash, and only the hashed string is used as the file name.
        recordFileName = HashUtil.hash(recordFileName);
        File recordFile = new File(DriverRecordPath.getDriverRecordDir(), recordFileName);

        // A file that already exists under the hashed name is returned as is; a new one is created
        // only after any missing parent directories are made.
        if (!recordFile.exists()) {
            try {
                File dir = recordFile.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (recordFile.exists()) {
                    recordFile.delete();
                }
                recordFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                // Null tells onPostExecute that setup failed, and it then reports error code 2 to
                // the listener.
                return null;
            }
        }
        return recordFile;
    }

    @Override
    protected Long doInBackground(Object... params) {
        return createRecordId();
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Long recordId) {
        // File creation happens here on the UI thread, once the id from doInBackground is known.
        final File recordFile = createRecordFile(recordId);
        if (recordFile == null) {
            if (listener != null) {
                listener.onError(2, "录音初始化失败");
            }
            return;
        }
        final String recordFileName = recordFile.getName();
        final String recordFilePath = recordFile.getAbsolutePath();

        final RecordItem record = new RecordItem();
        record.setWaybillNo(driverName);
        record.setAddressId(driverPhone);
        record.setShopSoId(carNo);
        record.setMarketName(plate);
        record.setStartTime(recordId);
        record.setFileName(recordFileName);
        record.setFilePath(recordFilePath);
        record.setStatus(1);
        RecordStore.getInstance().add(record);

        // onSaved fires before the location request completes, so the record it receives has no
        // start coordinates yet.
        if (listener != null) {
            // 告知客户记录开始
            listener.onSaved(record);
        }

        // 获取坐标
        LocationUtils.requestLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null location leaves the record without a start point and skips the second
                // store.
                if (aMapLocation != null) {
                    RecordItem.LatLng2 latLng = new RecordItem.LatLng2();
                    latLng.setLat(aMapLocation.getLatitude());
                    latLng.setLng(aMapLocation.getLongitude());
                    latLng.setName(aMapLocation.getPoiName());
                    latLng.setAddress(aMapLocation.getAddress());
                    record.setStartLatLng(latLng);
                    // 再次存储记录，更新起点坐标
                    RecordStore.getInstance().add(record);
                }
            }
        });
    }


    public interface RecordListener {
        // 当录音保存成功
        void onSaved(RecordItem record);

        // 错误消息
        void onError(int errorCode, String errorMsg);
    }
}
