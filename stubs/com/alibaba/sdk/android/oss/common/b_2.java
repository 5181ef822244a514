// Stand-in for the Aliyun OSS Android SDK com.alibaba.sdk.android.oss (not served), under the
// obfuscated names asyn/OssUploadTask calls: common.b_2 = OSSLog, the log
// switch; a() turns logging on.
package com.alibaba.sdk.android.oss.common;

import android.util.Log;

public class b_2 {

    private static boolean enabled;

    public static void a() {
        enabled = true;
    }

    public static void log(String message) {
        if (enabled) {
            Log.d("OSS", message);
        }
    }
}
