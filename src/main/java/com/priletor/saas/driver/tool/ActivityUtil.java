package com.priletor.saas.driver.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.WindowManager;

import com.priletor.saas.driver.BaseApplication;

/**
 * App, device and window helpers. The package checks ask the application's PackageManager.
 */
public class ActivityUtil {

    /**
     * Lakala's payment app, found only on Lakala POS terminals.
     */
    private static final String LAKALA_PAYMENT_PACKAGE = "com.lkl.cloudpos.payment";
    private static final String AMAP_PACKAGE = "com.autonavi.minimap";
    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    /**
     * The manifest versionName, or null when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    /**
     * The manifest versionCode, or 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The UMENG_CHANNEL meta-data of the application, or null when it is not set.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData == null ? null : appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getPlatform() {
        return "android";
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * A Lakala POS terminal: the Lakala payment app is installed.
     */
    public static boolean isLakalaTerminal() {
        return isInstalled(LAKALA_PAYMENT_PACKAGE);
    }

    /**
     * Devices on which this app must be the home screen. These are the Lakala POS terminals, whose
     * own launcher YougongLauncher replaces.
     */
    public static boolean isLauncherDevice() {
        return isLakalaTerminal();
    }

    /**
     * Navigate with AMap directly, without offering a choice: AMap is installed and Baidu map is
     * not.
     */
    public static boolean isAmapOnly() {
        return isInstalled(AMAP_PACKAGE) && !isInstalled(BAIDU_MAP_PACKAGE);
    }

    /**
     * Sets the window's alpha, e.g. 1f for fully opaque.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Sets this window's screen brightness, from 0f to 1f (maximum).
     */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    static boolean isInstalled(String packageName) {
        try {
            BaseApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
