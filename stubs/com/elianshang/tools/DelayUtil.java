// Stand-in for the maker's utility library com.elianshang.tools: pauses the calling thread.
package com.elianshang.tools;

import android.content.Context;

public class DelayUtil {

    public static void delay(Context context, long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
