package com.priletor.saas.driver.record;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.elianshang.tools.NetworkUtils;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.asyn.RecordUploadTask;
import com.priletor.saas.driver.tool.AlarmScheduler;

import java.util.ArrayList;

/**
 * Process-wide holder of the recording alarms and the upload trigger.
 */
public class RecordScheduler {
    public static RecordScheduler instance;
    private boolean uploading;

    public RecordScheduler() {
    }

    public static synchronized RecordScheduler getInstance() {
        if (instance == null) {
            instance = new RecordScheduler();
        }
        return instance;
    }

    public synchronized void scheduleStop(long delayMills) {
        Intent intent = new Intent(BaseApplication.getInstance(), RecordService.class);
        intent.setAction("stop_recording");

        // Request code 10002 identifies the stop alarm. cancelStop must use the same code and
        // action to match it.
        AlarmScheduler.scheduleIntentService(intent, BaseApplication.getInstance(), delayMills, 10002);
    }

    public synchronized void scheduleNotification(long delayMills, String shippingId, String shippedId) {
        Intent intent = new Intent(BaseApplication.getInstance(), RecordService.class);
        intent.setAction("show_notification");
        intent.putExtra("shippingId", shippingId);
        intent.putExtra("shippedId", shippedId);

        // Request code 10001 identifies the notification alarm. The extras are not part of
        // PendingIntent matching, so cancelNotification still matches without them.
        AlarmScheduler.scheduleIntentService(intent, BaseApplication.getInstance(), delayMills, 10001);
    }

    public synchronized void uploadRecord(RecordItem item, Runnable callback) {
        RecordUploadTask task = new RecordUploadTask(item, callback);
        task.execute(0);
    }

    public synchronized void cancelNotification() {
        Intent intent = new Intent(BaseApplication.getInstance(), RecordService.class);
        intent.setAction("show_notification");
        PendingIntent pendingIntent = PendingIntent.getService(BaseApplication.getInstance(), 10001, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmScheduler.cancelAlarm(BaseApplication.getInstance(), pendingIntent);
    }

    public synchronized void cancelStop() {
        Intent intent = new Intent(BaseApplication.getInstance(), RecordService.class);
        intent.setAction("stop_recording");
        PendingIntent stopIntent = PendingIntent.getService(BaseApplication.getInstance(), 10002, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmScheduler.cancelAlarm(BaseApplication.getInstance(), stopIntent);
    }

    /**
     * On Wi-Fi a single RecordUploader runs at a time, and the uploading flag is cleared only by
     * its completion callback. On mobile data each pending record that is not addTap is sent on
     * its own, with no such guard.
     */
    public synchronized void uploadPending() {
        if (NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {
            if (uploading) {
                Log.e("RecordLog", "is uploading ,return");
                return;
            }
            uploading = true;
            new RecordUploader(BaseApplication.getInstance(), new Runnable() {
                @Override
                public void run() {
                    uploading = false;
                }
            }).startUpload();
        } else if (NetworkUtils.isMobileConnected(BaseApplication.getInstance())) {
            ArrayList<RecordItem> pendingRecords = RecordStore.getInstance().getPendingRecords();
            if (pendingRecords != null) {
                for (RecordItem item : pendingRecords) {
                    if (item.getStatus() != 1 && !item.isAddTap()) {
                        RecordScheduler.getInstance().uploadRecord(item, null);
                    }
                }
            }
        }
    }

    /**
     * Returns the duration in milliseconds as reported by MediaPlayer, or -1 if the file cannot be
     * opened or prepared.
     */
    public static int getAudioDuration(String filePath){
        int duration = -1 ;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare() ;
            duration = mediaPlayer.getDuration() ;
        }catch (Exception e){
            e.printStackTrace();
        }
        return duration ;
    }
}
