// Stand-in for the maker's utility library com.elianshang.tools: the device's brand, model and
// Android version.
package com.elianshang.tools;

import android.os.Build;

public class DeviceUtil {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
