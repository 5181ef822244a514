package com.priletor.saas.driver.asyn;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A message handler with its own thread, started on construction. Messages sent through
 * postMessage reach handleMessage2 on that thread, one at a time. Quit getLooper() to end it.
 */
public class LightWeightThread {

    private HandlerThread thread;
    private Handler handler;

    public LightWeightThread() {
        thread = new HandlerThread("LightWeightThread");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMessage2(msg);
            }
        };
    }

    public void postMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * Runs on this object's own thread.
     */
    protected void handleMessage2(Message msg) {
    }

    public Looper getLooper() {
        return thread.getLooper();
    }
}
