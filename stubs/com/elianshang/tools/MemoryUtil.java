// Stand-in for the maker's utility library com.elianshang.tools: storage paths and the space
// left on the external storage.
package com.elianshang.tools;

import android.os.Environment;

public class MemoryUtil {

    /**
     * Space left on the external storage, where recordings and photos are written, in MB.
     */
    public static long getAvailableMemory() {
        return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The root the app keeps its own folders under: the external storage.
     */
    public static String getStorageRoot() {
        return getExternalStoragePath();
    }
}
