// Stand-in for the maker's barcode library com.lsh123.zxing: the scan feedback. The beep
// sound is left out; the vibration is real (200 ms, needs the VIBRATE permission).
package com.lsh123.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class BeepManager {

    private Activity activity;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public void playBeepSoundAndVibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200L);
        }
    }

    /**
     * Nothing is held open, so there is nothing to release.
     */
    public void close() {
    }
}
