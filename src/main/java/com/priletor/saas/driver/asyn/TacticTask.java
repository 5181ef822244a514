package com.priletor.saas.driver.asyn;

import android.content.Context;

import com.fenvetia.http.model.HttpResponse;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.bean.Tactic;

/**
 * Fetches the server configuration in the background, without loading dialog or error toasts.
 * TacticParser stores it in Tactic (and PatchStore) while parsing; the listener, which may be null,
 * is told afterwards.
 */
public class TacticTask extends BaseNetTask<Tactic> {

    private TacticListener listener;

    public TacticTask(Context context, TacticListener listener) {
        super(context, false, false);
        this.listener = listener;
    }

    @Override
    public HttpResponse<Tactic> doInBackground() {
        return ApiClient.getConfig();
    }

    @Override
    public void onPostExecute(int code, Tactic tactic) {
        if (listener != null) {
            listener.onTacticLoaded(tactic);
        }
    }

    public interface TacticListener {
        void onTacticLoaded(Tactic tactic);
    }
}
