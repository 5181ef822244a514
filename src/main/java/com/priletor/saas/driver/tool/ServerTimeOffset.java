/*
 * Estimates server time as the local clock plus timeOffset, where zero means no correction.
 */
package com.priletor.saas.driver.tool;

import com.elianshang.tools.DateFormatter;

public class ServerTimeOffset {
    public static long timeOffset = 0;

    public static long getServerTime() {
        return DateFormatter.now()+timeOffset;
    }
}
