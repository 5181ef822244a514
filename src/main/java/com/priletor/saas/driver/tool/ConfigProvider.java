/*
 * Gives static access to the server settings and product code, choosing TestConfig or
 * ReleaseConfig from the application's manifest meta-data. Every getter calls loadConfig first, so
 * the choice is made on first use and kept in static fields afterwards.
 */
package com.priletor.saas.driver.tool;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.priletor.saas.driver.BaseApplication;

public class ConfigProvider {

    private static ServerConfig config;
    private static String pcode;

    public static boolean isTestEnv() {
        loadConfig();
        return config.isTestEnv();
    }

    public static String getApiBaseUrl() {
        loadConfig();
        return config.getApiBaseUrl();
    }

    public static String getPCode() {
        loadConfig();
        return pcode;
    }

    public static String getOssEndpoint() {
        loadConfig();
        return config.getOssEndpoint();
    }

    public static String getBucketName() {
        loadConfig();
        return config.getBucketName();
    }

    public static String getUploadCallbackUrl() {
        loadConfig();
        return config.getUploadCallbackUrl();
    }

    // picks the environment once from the manifest meta-data
    private static void loadConfig() {
        // Only runs while config is null. CONFIG must equal "test" exactly to select TestConfig;
        // any other value or a missing key selects ReleaseConfig.
        if (config == null) {
            try {
                ApplicationInfo appInfo = BaseApplication.getInstance().getPackageManager().getApplicationInfo(BaseApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    String confString = appInfo.metaData.getString("CONFIG");
                    if ("test".equals(confString)) {
                        config = new TestConfig();
                    } else {
                        config = new ReleaseConfig();
                    }
                    String pcodeStr = appInfo.metaData.getString("PCODE");
                    // An absent or empty PCODE, like missing meta-data, stores "unknown", so
                    // getPCode does not return an empty string in these cases.
                    if (TextUtils.isEmpty(pcodeStr)) {
                        pcode = "unknown";
                    } else {
                        pcode = pcodeStr;
                    }
                } else {
                    config = new ReleaseConfig();
                    pcode = "unknown";
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

}
