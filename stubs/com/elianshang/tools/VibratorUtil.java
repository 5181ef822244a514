// Stand-in for the maker's utility library com.elianshang.tools: one vibration through the
// system Vibrator (needs the VIBRATE permission).
package com.elianshang.tools;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }
}
