package com.priletor.saas.driver;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elianshang.tools.DeviceIdUtils;
import com.priletor.saas.driver.asyn.UserTask;
import com.priletor.saas.driver.bean.User;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.database.PatchStore;

import java.util.ArrayList;

/**
 * The application: holds the logged-in user, the device ids, the activities to close on exit and
 * whether one of the app's screens is in front.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * null while nobody is logged in.
     */
    private User user;

    /**
     * Activities registered through addActivity; a destroyed one drops out by itself.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();

    /**
     * Activities between onStart and onStop. More than 0 means a screen is in front.
     */
    private int startedCount = 0;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DbManager.init(this);
        // The user saved by an earlier login is logged in again.
        user = PatchStore.getInstance().getUser();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * A user is kept and saved in the background (PatchStore, then the push alias); null logs out
     * and forgets the saved user.
     */
    public void setUser(User user) {
        this.user = user;
        if (user != null) {
            new UserTask(user).start();
        } else {
            PatchStore.getInstance().clearUser();
        }
    }

    public boolean isLogin() {
        return user != null;
    }

    /**
     * The logged-in user's uid, or null when logged out. (Not getUserId: Context already has an
     * int getUserId().)
     */
    public String getUid() {
        return user == null ? null : user.getUid();
    }

    public String getToken() {
        return user == null ? null : user.getToken();
    }

    /**
     * The device id saved by setDeviceId. (Not getDeviceId: Context already has an int
     * getDeviceId().)
     */
    public String getSavedDeviceId() {
        return PatchStore.getInstance().getDeviceId();
    }

    public void setDeviceId(String deviceId) {
        PatchStore.getInstance().setDeviceId(deviceId);
    }

    public String getUniqueId() {
        return PatchStore.getInstance().getUniqueId();
    }

    public void setUniqueId(String uniqueId) {
        PatchStore.getInstance().setUniqueId(uniqueId);
    }

    public String getImei() {
        return DeviceIdUtils.getDeviceId(this);
    }

    /**
     * True while one of the app's activities is started, i.e. the app is in the foreground.
     */
    public boolean isActive() {
        return startedCount > 0;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Finishes every registered activity.
     */
    public void exit() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
