// Stand-in for the maker's utility library com.elianshang.tools: the device id (ANDROID_ID)
// and an id made once per install from it.
package com.elianshang.tools;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtils {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * MD5 of the device id and the package name; a random UUID stands in for a missing device id.
     */
    public static String getUniqueId(Context context, String deviceId) {
        String seed = TextUtils.isEmpty(deviceId) ? UUID.randomUUID().toString() : deviceId;
        return HashUtil.hash(seed + context.getPackageName());
    }
}
