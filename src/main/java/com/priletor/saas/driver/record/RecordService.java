package com.priletor.saas.driver.record;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.ui.activity.MainActivity;
import com.priletor.saas.driver.ui.activity.ShippedDetailActivity;
import com.priletor.saas.driver.ui.activity.ShippingDetailActivity;

import java.util.Random;

/**
 * Receives the alarms set by RecordScheduler: "show_notification" warns the driver, and
 * "stop_recording" ends the recording.
 */
public class RecordService extends Service {

    public RecordService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RecordLogger.log("Record service,   onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RecordLogger.log("Record service,   onStartCommand");

        if (intent == null) {
            RecordLogger.log("intent is null");
            // With START_STICKY the system may restart the service with a null intent, which is
            // only logged.
            return START_STICKY;
        } else {
            String action = intent.getAction();
            if (TextUtils.equals(action, "show_notification")) {
                String shippingId = intent.getStringExtra("shippingId");
                String shippedId = intent.getStringExtra("shippedId");
                showRecordingNotification(shippingId,shippedId);
                // The stop alarm is set again with the same request code 10002, 15 minutes after
                // the warning.
                RecordScheduler.getInstance().scheduleStop(15 * 60 * 1000);
                RecordLogger.log("显示通知,15分钟录音超时，自动结束");

            } else if (TextUtils.equals(action, "stop_recording")) {
                RecordLogger.log("录音超时，开始结束录音");
                stopRecording();
            }
        }
        return START_STICKY;
    }

    private void stopRecording() {
        // success=false, so the record is stored with status 4.
        RecordController.getInstance().stopRecording(null, false);
    }

    private void showRecordingNotification(String shippingId, String shippedId) {
        String name = getString(R.string.app_name);

        String content = "您当前仍在交货，15分钟后将自动结束，如需继续，请再次开启";


        NotificationCompat.Style style = new NotificationCompat.BigTextStyle().bigText(content).setBigContentTitle(name);

        // A random code gives each notification its own PendingIntent and notification id, so an
        // earlier one is not overwritten.
        int clickRequestCode = new Random().nextInt();

        Intent clickIntent;

        // The click opens the shipping detail screen if shippingId is set, otherwise the shipped
        // detail screen, otherwise the main screen.
        if(!TextUtils.isEmpty(shippingId)){
            clickIntent = new Intent(this, ShippingDetailActivity.class);
            clickIntent.putExtra("shipId",shippingId);
        }else if(!TextUtils.isEmpty(shippedId)){
            clickIntent = new Intent(this, ShippedDetailActivity.class);
            clickIntent.putExtra("shipId",shippedId);
        }else{
            clickIntent = new Intent(this, MainActivity.class);
        }
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, clickRequestCode, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(RecordService.this)
                .setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.notification_icon: R.drawable.icon)
                .setTicker(name)
                .setContentTitle(name)
                .setContentText(content)
                .setStyle(style)
                .setContentIntent(contentIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(1000)
                .build();
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        //设置small icon的背景色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.color = getResources().getColor(android.R.color.holo_orange_light);
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(clickRequestCode, notification);
    }

}
