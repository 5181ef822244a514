package com.priletor.saas.driver.asyn;

import android.os.AsyncTask;

import com.priletor.saas.driver.record.RecordItem;
import com.priletor.saas.driver.record.RecordStore;
import com.priletor.saas.driver.tool.ServerTimeOffset;

import java.util.ArrayList;

/**
 * Loads the recordings saved by earlier runs into RecordStore and drops those started more than
 * EXPIRE_MILLIS ago (their saved entry and audio file go too). Then onFinish, which may be null,
 * runs on the main thread.
 */
public class ExpiredRecordCleanTask extends AsyncTask<Integer, Void, Void> {

    /**
     * A recording is kept for 7 days after it started, uploaded or not.
     */
    private static final long EXPIRE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private Runnable onFinish;

    public ExpiredRecordCleanTask(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        RecordStore store = RecordStore.getInstance();
        // Start times are server times (RecordTask), so the age is measured on the same clock.
        long now = ServerTimeOffset.getServerTime();
        for (RecordItem item : new ArrayList<>(store.loadAll().values())) {
            if (now - item.getStartTime() > EXPIRE_MILLIS) {
                store.delete(item);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (onFinish != null) {
            onFinish.run();
        }
    }
}
