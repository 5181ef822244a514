package com.priletor.saas.driver.upload;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.asyn.LightWeightThread;
import com.priletor.saas.driver.bean.UploadAtom;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.ui.activity.ShippedDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadServer extends Service {

    /**
     * Holds a single ship id; a second register replaces the first. While set, that ship's finish
     * and failure notifications are suppressed, but its broadcasts still go out.
     */
    public String registeredShipId;

    private LightWeightThread handler;
    /**
     * Reset to 1 in onCreate and advanced once per notification, so within one service lifetime
     * each notification gets its own id and PendingIntent request code.
     */
    private int notificationId = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationId = 1;
        initHandler();
        // Every creation of the service, including a sticky restart, resends everything left in
        // DbManager.orderStateStore.
        handler.postMessage(1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // After a sticky restart the intent can be null; handleCommand ignores it, and the resend
        // posted from onCreate covers the pending work.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Stops the handler thread's looper so it does not outlive the service.
            handler.getLooper().quit();
        }
    }

    private void initHandler() {
        handler = new LightWeightThread() {
            @Override
            protected void handleMessage2(Message msg) {
                if (msg.what == 1) {
                    resendPendingUploads();
                }
            }
        };
    }

    /**
     * 重发未完成的图片上传
     */
    private void resendPendingUploads() {
        // Each record becomes a JSON object with the shipId, dbId, images and dates keys that
        // UploadTask.run reads. The images and timestamp strings must be JSON array text;
        // otherwise the JSONException is caught and only that record is skipped.
        ArrayList<UploadAtom> uploadAtoms = DbManager.orderStateStore.listPendingUploads();
        if (uploadAtoms != null && uploadAtoms.size() > 0) {
            for (UploadAtom atom : uploadAtoms) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("shipId", atom.getShipId());
                    object.put("dbId", atom.getDbId());
                    object.put("images", new JSONArray(atom.getImages()));
                    object.put("dates", new JSONArray(atom.getTimestamp()));
                    // Goes through startService, so resends take the same "start" path in
                    // handleCommand as new uploads.
                    startUpload(UploadServer.this, object.toString(), atom.getDbId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleCommand(Intent intent) {
        if (intent != null) {
            String todo = intent.getStringExtra("todo");
            if ("start".equals(todo)) {
                String data = intent.getStringExtra("data");
                String dbId = intent.getStringExtra("dbId");
                // dbId from the intent only sets the task's equality key; run takes the record id
                // from the JSON instead.
                UploadTask task = new UploadTask(this, data, dbId);
                task.execute();
            } else if ("finish".equals(todo)) {
                String shipId = intent.getStringExtra("shipId");
                // The notification is skipped when the finished ship is the registered one, but
                // the broadcast below is sent either way.
                if (!shipId.equals(registeredShipId)) {
                    showNotification(shipId, "示例配送", "司机示例端", "上传成功,点击查看签收单详情");
                }
                broadcastSuccess(shipId);
            } else if ("err".equals(todo)) {
                String shipId = intent.getStringExtra("shipId");
                int errCount = intent.getIntExtra("errCount", 0);
                if (!shipId.equals(registeredShipId)) {
                    // errCount is the number of images that failed, as counted by UploadTask.
                    showNotification(shipId, "示例配送", "司机示例端", "有" + errCount + "张图片,上传失败,点击查看");
                }
                broadcastFailure(shipId);
            } else if ("register".equals(todo)) {
                String shipId = intent.getStringExtra("shipId");
                registeredShipId = shipId;
            } else if ("unregister".equals(todo)) {
                String shipId = intent.getStringExtra("shipId");
                // Clears only on a match. Example: register "A", then register "B", then
                // unregister "A" leaves "B" registered.
                if (!TextUtils.isEmpty(shipId) && shipId.equals(registeredShipId)) {
                    registeredShipId = null;
                }
            }

        }
    }

    public static void startUpload(Context context, String jsonData, String dbId) {
        Intent intent = new Intent(context, UploadServer.class);
        intent.putExtra("todo", "start");
        intent.putExtra("data", jsonData);
        intent.putExtra("dbId", dbId);
        context.startService(intent);
    }

    public static void register(Context context, String deliverId) {
        Intent intent = new Intent(context, UploadServer.class);
        intent.putExtra("todo", "register");
        intent.putExtra("shipId", deliverId);
        context.startService(intent);
    }

    public static void unregister(Context context, String deliverId) {
        Intent intent = new Intent(context, UploadServer.class);
        intent.putExtra("todo", "unregister");
        intent.putExtra("shipId", deliverId);
        context.startService(intent);
    }

    public static void notifyFinished(Context context, String shipId) {
        Intent intent = new Intent(context, UploadServer.class);
        intent.putExtra("todo", "finish");
        intent.putExtra("shipId", shipId);
        context.startService(intent);
    }

    private void broadcastSuccess(String shipId) {
        // Receivers must listen for exactly this action string to learn of a successful upload.
        Intent i = new Intent("com.elianshang.yougong.diver.upload.success");
        i.putExtra("shipId", shipId);
        sendBroadcast(i);
    }

    public static void notifyFailed(Context context, String shipId, int errCount) {
        Intent intent = new Intent(context, UploadServer.class);
        intent.putExtra("todo", "err");
        intent.putExtra("shipId", shipId);
        intent.putExtra("errCount", errCount);
        context.startService(intent);
    }

    private void broadcastFailure(String shipId) {
        Intent i = new Intent("com.elianshang.yougong.diver.upload.fail");
        i.putExtra("shipId", shipId);
        sendBroadcast(i);
    }

    @SuppressWarnings("deprecation")
    private void showNotification(String shipId, String ticker, String title, String content) {

        // The single-argument builder is deprecated, which the SuppressWarnings above covers.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.icon)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(buildContentIntent(shipId, notificationId));
        Notification notification = builder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Post-increment: the first notification uses id 1, the next uses 2, so they do not
        // replace each other.
        notificationManager.notify(notificationId++, notification);
    }

    private PendingIntent buildContentIntent(String shipId, int requestCode) {
        Intent intent = new Intent(this, ShippedDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("shipId", shipId);
        intent.putExtra("type", 1);
        // The request code is the notification's id, so each notification keeps its own shipId.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }
}
