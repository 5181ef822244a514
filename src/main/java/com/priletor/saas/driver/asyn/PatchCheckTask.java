package com.priletor.saas.driver.asyn;

import android.os.AsyncTask;

import com.fenvetia.http.model.HttpResponse;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.bean.PatchInfo;
import com.priletor.saas.driver.tool.ActivityUtil;

/**
 * Asks the server for a hot-fix patch for this version code. A successful answer that carries a
 * patch goes to onPatchAvailable; anything else (no patch, server or network error) to onNoPatch.
 */
public class PatchCheckTask extends AsyncTask<Integer, Void, HttpResponse<PatchInfo>> {

    private PatchListener listener;

    public PatchCheckTask(PatchListener listener) {
        this.listener = listener;
    }

    @Override
    protected HttpResponse<PatchInfo> doInBackground(Integer... params) {
        int versionCode = ActivityUtil.getVersionCode(BaseApplication.getInstance());
        return ApiClient.checkHotfix(String.valueOf(versionCode));
    }

    @Override
    protected void onPostExecute(HttpResponse<PatchInfo> response) {
        if (listener == null) {
            return;
        }
        if (response != null && response.getCode() == HttpResponse.SUCCESS
                && response.getData() != null && response.getData().getPatch() != null) {
            listener.onPatchAvailable(response.getData());
        } else {
            listener.onNoPatch();
        }
    }

    public interface PatchListener {
        void onNoPatch();

        void onPatchAvailable(PatchInfo info);
    }
}
