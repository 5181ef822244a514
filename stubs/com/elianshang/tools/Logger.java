// Stand-in for the maker's utility library com.elianshang.tools: debug logging to logcat.
package com.elianshang.tools;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag == null || tag.length() == 0 ? TAG : tag, String.valueOf(msg));
    }
}
