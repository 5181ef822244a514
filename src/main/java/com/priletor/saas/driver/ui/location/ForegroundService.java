package com.priletor.saas.driver.ui.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.tool.AlarmScheduler;
import com.priletor.saas.driver.ui.activity.MainActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Keeps the app running in the foreground with a persistent notification.
 * {@link Service#startForeground}, {@link Service#stopForeground} and
 * setForeground are looked up through reflection so older platforms are handled too. */
public class ForegroundService extends Service {
    private NotificationManager notificationManager;
    private static final Class<?>[] booleanParamTypes = new Class[] {boolean.class};
    private static final Class<?>[] startForegroundParamTypes = new Class[] {
            int.class, Notification.class
    };
    private static final Class<?>[] stopForegroundParamTypes = new Class[] {
            boolean.class
    };


    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    private Method setForegroundMethod;
    private boolean compatMode = false;
    private Object[] boolArgs = new Object[1];
    private Object[] startArgs = new Object[2];
    private Object[] stopArgs = new Object[1];
    private PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        try {
            startForegroundMethod = ForegroundService.class.getMethod("startForeground", startForegroundParamTypes);
            stopForegroundMethod = ForegroundService.class.getMethod("stopForeground", stopForegroundParamTypes);



        } catch (NoSuchMethodException e) {
            startForegroundMethod = stopForegroundMethod = null;


        }
        // setForeground is needed only where startForeground is missing.
        if (startForegroundMethod == null) try {
            setForegroundMethod = getClass().getMethod("setForeground",
                    booleanParamTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(
                    "OS doesn't have Service.startForeground OR Service.setForeground!");
        }
            Notification.Builder notification = new Notification.Builder(this);
            // The PendingIntent to launch our activity if the user selects this notification
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,new Intent(this, MainActivity.class) , 0);
            notification.setContentIntent(contentIntent);
            notification.setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.notification_icon : R.drawable.icon);
            notification.setTicker("");
            notification.setContentTitle("");
            notification.setContentText("司机端正在使用中,请不要关闭");
            // Starting within service.
            startForegroundCompat(1, notification.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("GifHeaderParser", "onDestroy");
        stopForegroundCompat(1);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        acquireWakeLock();
        scheduleWakeup();
        PatchStore.getInstance().onServiceStart();
        AlarmScheduler.scheduleService(ForegroundService.class, this, 45000L, 1236);
        return START_STICKY;
    }

    private void scheduleWakeup() {
        try{
            LocationScheduler.restartServices(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void acquireWakeLock() {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // One wake lock is held while the service runs; the repeated start commands reuse it.
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    void stopForegroundCompat(int id) {
        if (compatMode) {
            // In compatibility mode, call stopForeground() through reflection if it is
            // available (otherwise stopForegroundMethod is null).
            if (stopForegroundMethod != null) {
                stopArgs[0] = Boolean.TRUE;
                invokeMethod(stopForegroundMethod, stopArgs);
            } else {
                notificationManager.cancel(id);
                boolArgs[0] = Boolean.FALSE;
                invokeMethod(setForegroundMethod, boolArgs);
            }
        } else if (Build.VERSION.SDK_INT>=5){
            // If we are running on a new version of the platform, we want to simply
            // call through to stopForeground() like normal.
            stopForeground(true);
        } else {
            // On older platforms, remove the notification and clear the foreground
            // state through setForeground().
            notificationManager.cancel(id);
            boolArgs[0] = Boolean.FALSE;
            invokeMethod(setForegroundMethod, boolArgs);
        }
    }

    void startForegroundCompat(int id, Notification notification) {
        if (compatMode) {
            // If we are running in compatibility mode, then we want to call through to the
            // new startForeground() API if available (if our startForegroundMethod field
            // is null, then we couldn't get it so it is not available).
            if (startForegroundMethod != null) {
                startArgs[0] = id;
                startArgs[1] = notification;
                invokeMethod(startForegroundMethod, startArgs);
            } else {
                // When running on pre-new APIs in compatibility mode, we need to first
                // tell the service it is now in the foreground, and then set the
                // notification so the user knows about it.
                boolArgs[0] = Boolean.TRUE;
                invokeMethod(setForegroundMethod, boolArgs);
                notificationManager.notify(id, notification);
            }
        } else if (Build.VERSION.SDK_INT>=5) {
            // If we are running on a newer version of the platform, we want to call
            // through to startForeground() like normal.
            startForeground(id, notification);
        } else {
            // On older platforms, set the foreground state through setForeground()
            // and post the notification.
            boolArgs[0] = Boolean.TRUE;
            invokeMethod(setForegroundMethod, boolArgs);
            notificationManager.notify(id, notification);
        }
    }

    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        }
    }
}
