/*
 * Splash screen that waits for three things before moving on to login or the main screen: the
 * required permissions, a two-second delay and, on launcher devices, a check that this app is the
 * default home screen. SplashHandler holds the activity weakly and handles two messages: 1 marks
 * the delay as done and 2 tries to navigate. Message 2 is sent when the delay ends and when
 * permissions are found granted, but it navigates only once isNavigationBlocked returns false, so
 * whichever condition clears last triggers the move. On the granted path checkPermissions also
 * stores device ids and starts push, patch and tactic work. Otherwise it asks for the permissions
 * and checks again after a grant or after the settings screen.
 */
package com.priletor.saas.driver.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.dodola.rocoo.Hack;
import com.elianshang.tools.DeviceIdUtils;
import com.elianshang.tools.PermissionUtils;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.asyn.TacticTask;
import com.priletor.saas.driver.patch.PatchManager;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.tool.PushManager;
import com.priletor.saas.driver.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 启动页
 */
public class WelcomeActivity extends BaseActivity implements PermissionUtils.PermissionListener {


    private SplashHandler splashHandler;

    /**
     * Navigation needs delayDone, permissionsGranted and launcherChecked all true and backPressed
     * false; see isNavigationBlocked.
     */
    private boolean delayDone = false;
    private boolean backPressed = false;
    private boolean permissionsGranted = false;
    private boolean launcherChecked = false;

    public WelcomeActivity() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        splashHandler = new SplashHandler(this);
        // checkPermissions can send message 2 at once, but that message is handled only after init
        // returns, so launcherChecked, set below, is settled by then.
        checkPermissions();
        splashHandler.sendEmptyMessageDelayed(1, 2000);
        if (!ActivityUtil.isLauncherDevice()) {
            launcherChecked = true;
        } else {
            // When the default home on a launcher device is another app or unset, launcherChecked
            // stays false and the splash never navigates. Instead the dialog asks the user to pick
            // this app, resets the home setting, opens the chooser and closes this screen.
            if (!getPackageName().equals(getDefaultLauncherPackage(this))) {
                DialogUtils.showMessageDialog(this, "示例桌面不是系统的默认桌面，请在随后的弹窗中选择'示例桌面'，并点始终", "确定", new DialogInterface.OnClickListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetDefaultLauncher(WelcomeActivity.this);
                        openHomeLauncher();
                        WelcomeActivity.this.finish();
                    }
                }, false);
            } else {
                launcherChecked = true;
            }
        }
    }

    public static String getDefaultLauncherPackage(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Asks the package manager which activity answers the home intent; returns its package
        // name, or null when there is no activity info or when the answer is the system chooser.
        final ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        // "android" means no default launcher is set and the system chooser would be shown
        return res.activityInfo != null && !res.activityInfo.packageName.equals("android")
                ? res.activityInfo.packageName : null;
    }

    private void checkPermissions() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO
        };
        // Granted path: set the flag and send message 2, so navigation can go ahead once the other
        // conditions hold.
        if (PermissionUtils.hasPermissions(this, permissions)) {
            permissionsGranted = true;
            splashHandler.sendEmptyMessage(2);
            // Device and unique ids are computed and stored only while no unique id is saved, and
            // the unique id is derived from the device id.
            if (TextUtils.isEmpty(BaseApplication.getInstance().getUniqueId())) {
                String deviceId = DeviceIdUtils.getDeviceId(this);
                String uniqueId = DeviceIdUtils.getUniqueId(this, deviceId);
                BaseApplication.getInstance().setUniqueId(uniqueId);
                BaseApplication.getInstance().setDeviceId(deviceId);
            }
            PushManager.initPush(BaseApplication.getInstance());
            PushManager.refreshPushAlias();
            PatchManager.getInstance().checkPatch(null);
            TacticTask tacticTask = new TacticTask(this, null);
            tacticTask.start();
        } else {
            // Missing permissions are requested with request code 1, and the listener here
            // finishes the screen. Results come back through onPermissionsGranted or
            // onPermissionsDenied.
            PermissionUtils.requestPermissions(this,
                    "为了更好的服务您,需要申请" + "读取手机设备信息、访问存储、定位和录音的权限"
                    , R.string.confirm, R.string.exit
                    , new DialogInterface.OnClickListener() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(Hack.class);
                            }
                        }

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }
                    , 1
                    , false
                    , permissions);
        }
    }

    private static class SplashHandler extends Handler {
        /**
         * A weak reference, so a queued message such as the delayed message 1 doesn't keep the
         * activity reachable; messages that arrive after it has been collected are dropped.
         */
        WeakReference<WelcomeActivity> activityRef;

        SplashHandler(WelcomeActivity activity) {
            activityRef = new WeakReference<>(activity);
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WelcomeActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        // Delay done: set the flag and run the navigation check again, since
                        // permissions may already have been granted.
                        activity.delayDone = true;
                        sendEmptyMessage(2);
                        break;

                    case 2:
                        // A logged-out user goes to login and a logged-in user to the main screen
                        // with argument 0; either way this screen finishes.
                        if (!activity.isNavigationBlocked()) {
                            if (!BaseApplication.getInstance().isLogin()) {
                                LoginActivity.start(activity);
                                activity.finish();
                            } else {
                                MainActivity.start(activity,0);
                                activity.finish();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }

    }

    @Override
    public void onPermissionsGranted(List<String> perms) {
        // Only a grant covering all five requested permissions reruns checkPermissions; with three
        // of five granted, for example, nothing happens here and permissionsGranted stays false.
        int size = perms.size();
        if (size == 5) {
            checkPermissions();
        }
    }

    public boolean isNavigationBlocked() {
        return backPressed || !permissionsGranted || !delayDone || !launcherChecked;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void onPermissionsDenied(List<String> perms) {
        // Any denial sends the user toward the app settings screen to grant permissions there.
        showPermissionSettingsDialog();
    }

    private void showPermissionSettingsDialog() {
        DialogUtils.showTwoButtonDialog(this, "去设置-应用-司机MAX-权限中开启读取设备信息、访问存储、定位和录音位的权限,以正常使用应用"
                , "去设置", "退出"
                , new DialogInterface.OnClickListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                        // Request code 11 routes the return from settings to onActivityResult,
                        // which checks permissions again.
                        WelcomeActivity.this.startActivityForResult(intent, 11);
                    }
                }
                , new DialogInterface.OnClickListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WelcomeActivity.this.finish();
                    }
                }
                , false
        );
    }

    public void resetDefaultLauncher(Activity activity) {
        ComponentName componentName;
        try {
            // Enables this activity's component, resolves the home intent, then puts the component
            // back to its default enabled state; any failure is only printed.
            componentName = new ComponentName(activity, WelcomeActivity.class);
            PackageManager pm = activity.getPackageManager();
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            Intent selector = new Intent();
            selector.setAction(Intent.ACTION_MAIN);
            selector.addCategory(Intent.CATEGORY_HOME);
            pm.resolveActivity(selector, PackageManager.MATCH_DEFAULT_ONLY);
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openHomeLauncher() {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Targets the system ResolverActivity with the home category, so the user is shown the
            // home-app chooser; a failure to start it is printed and ignored.
            ComponentName cn = new ComponentName("android", "com.android.internal.app.ResolverActivity");
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setComponent(cn);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings checks permissions again, which either goes ahead or asks once
        // more.
        if (requestCode == 11) {
            checkPermissions();
        }
    }

    @Override
    public void onBackPressed() {
        // Setting backPressed before finishing stops a pending message 2 from starting another
        // screen after this one closes.
        backPressed = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks PatchManager to cancel its tasks when the splash is destroyed, after
        // checkPermissions may have started a patch check.
        PatchManager.getInstance().cancelTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
