/*
 * Helpers for location-related screens: labelling location source codes, starting navigation in an
 * installed map app, and checking that GPS is on. Each navigate method returns true only after it
 * has started the map app's activity. When the app is missing or the launch throws, it shows a
 * dialog whose confirm button opens that map's mobile website, and it returns false.
 * checkGpsEnabled registers the activity with the application. If the GPS provider is off, it then
 * shows a dialog that either exits the app or opens location settings.
 */
package com.priletor.saas.driver.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.ui.activity.WelcomeActivity;
import com.priletor.saas.driver.ui.activity.YougongLauncher;

public class NavigationHelper {

    /**
     * Maps location type codes to labels, for example 5 gives "WIFI". 3 and any code not listed
     * give "UNKNOW".
     */
    public static String mapTypeName(int type) {
        return type == 1 ? "GPS" : type == 2 ? "SAME" :
                type == 4 ? "CACHE" : type == 5 ? "WIFI" :
                        type == 6 ? "CALL" : type == 7 ? "AMAP" :
                                type == 8 ? "OFFLINE" : "UNKNOW";
    }

    /**
     * The cancel button gets a null handler, and only confirm opens the web map.
     */
    public static void showNoAmapDialog(final Activity activity) {
        DialogUtils.showTwoButtonDialog(activity, activity.getString(R.string.notice_no_gaodemap), "取消", "确定", null,
                (dialog1, which) -> openAmapWeb(activity), false);
    }

    /**
     * Opens the page through any app that handles ACTION_VIEW. A missing handler or any other
     * failure is only logged.
     */
    public static void openAmapWeb(Context activity){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("http://wap.amap.com/"));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lat and lng go into the URI as given, with an empty poiname. Any exception falls through to
     * the no-app dialog and a false result.
     */
    public static boolean navigateByAmap(Activity activity, double lat, double lng){
        try{
            if (isAppInstalled("com.autonavi.minimap")) {
                Intent intent =Intent.getIntent("androidamap://navi?sourceApplication=司机MAX"
                        + "&poiname=&lat="+lat+"&lon="+lng+"&dev=0&style=2");

                activity.startActivity(intent);
                return true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        showNoAmapDialog(activity);
        return false;
    }

    /**
     * The location is sent with coord_type gcj02, so callers must pass lat and lng in that
     * coordinate system.
     */
    public static boolean navigateByBaidu(Activity activity, double lat, double lng,String destName){
        try{
            if (isAppInstalled("com.baidu.BaiduMap")) {
                Intent intent =Intent.getIntent("intent://map/geocoder?location="
                        +lat+","+lng+"&coord_type=gcj02&src=司机MAX#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                activity.startActivity(intent);
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        showNoBaidumapDialog(activity);
        return false;
    }

    private static boolean isAppInstalled(String packageName) {

        // Asks the package manager: another app's data directory is not visible to this app.
        return ActivityUtil.isInstalled(packageName);
    }

    public static void showNoBaidumapDialog(final Activity activity) {

        DialogUtils.showTwoButtonDialog(activity, activity.getString(R.string.notice_no_baidumap), "取消", "确定", null,
                (dialog1, which) -> openBaiduWeb(activity), false);

    }

    public static void openBaiduWeb(Context activity){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("http://mo.baidu.com/map/"));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the launcher and welcome screens by comparing simple class names only. Every other
     * activity is registered with the application even when GPS is already on.
     */
    public static void checkGpsEnabled(final Activity activity){
        String className= activity.getClass().getSimpleName();
        if (YougongLauncher.class.getSimpleName().equals(className)
                || WelcomeActivity.class.getSimpleName().equals(className)) {
            return;
        }
        BaseApplication.getInstance().addActivity(activity);
        if (!isGpsEnabled(activity)) {
            DialogUtils.showConfirmDialog(activity,
                    activity.getString(R.string.notice),
                    activity.getString(R.string.text_request_gps),
                    activity.getString(R.string.exit),
                    activity.getString(R.string.open_gps),
                    (dialog, which) -> BaseApplication.getInstance().exit(),
                    (dialog1, which) -> openLocationSettings(activity), false);

        }
    }

    /**
     * Only the GPS provider counts; network-based location being on does not make this true.
     */
    private static final boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGpsProviderEnabled;
    }

    private static void openLocationSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets a non-Activity context start the screen. The flag stays set when the same
        // intent is reused for the fallback.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
