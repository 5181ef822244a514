/*
 * On any broadcast it receives, asks LocationScheduler to schedule the foreground work, skipping a
 * null context.
 */
package com.priletor.saas.driver.ui.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ForegroundPoolBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context!=null) {
            LocationScheduler.scheduleForeground(context);
        }

    }
}
