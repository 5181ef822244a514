/*
 * Sends one tracking event to the server as an AsyncJob: compute runs sendRequest, and onResult
 * passes its ResponseState to notifyResult, which calls the optional listener's onSuccess for a
 * non-null state and onFailure otherwise. sendRequest first probes the connection. When the probe
 * passes and the event parses as JSON, the event's time is shifted by ServerTimeOffset.timeOffset;
 * otherwise the time is replaced by "-1" before sending.
 */
package com.priletor.saas.driver.ui.location;

import android.content.Context;
import android.text.TextUtils;

import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.AsyncJob;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.tool.ServerTimeOffset;
import com.fenvetia.http.model.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationRequestTask extends AsyncJob {
    private String params;
    private String requestName;
    private String eventCode;
    private ResultListener listener;

    public LocationRequestTask(Context context, String params, String requestName, String bhvCode) {
        this.requestName = requestName;
        this.params = params;
        this.eventCode = bhvCode;
    }

    /**
     * Returns null for empty or unparsable params. The time is read as a long (0 when absent) and
     * written back as a number, so a time of "1000" with an offset of 250 becomes 1250.
     */
    private JSONObject addTimeOffset(long timeOffset, String params) {
        JSONObject object = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                object = new JSONObject(params);
                long time = object.optLong("time");
                object.put("time", time + timeOffset);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * If parsing fails, the params come back unchanged; on success the time becomes the string
     * "-1".
     */
    private String withTimeReset(String params) {
        if (params != null) {
            try {
                JSONObject object = new JSONObject(params);
                object.put("time", "-1");
                params = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Calls markDelayArrived at most three times and returns true as soon as one response has code
     * HttpResponse.SERVER_ERROR; a null response or any other code counts as a failed try.
     */
    private boolean checkConnection() {
        boolean connected = false;
        int connectTimes = 0;
        do {
            connectTimes++;
            HttpResponse<ResponseState> resp = ApiClient.markDelayArrived();
            if (resp != null) {
                if (resp.getCode() == HttpResponse.SERVER_ERROR) {
                    connected = true;
                }
            }
        } while (!connected && connectTimes < 3);
        return connected;
    }

    public ResponseState sendRequest() {
        ResponseState responseState = null;
        HttpResponse<ResponseState> resp = null;
        //先检测连通性
        if (checkConnection()) {
            JSONObject object = addTimeOffset(ServerTimeOffset.timeOffset, this.params);
            if (object != null) {//解析表明数据正常
                resp = ApiClient.reportAppStats(requestName, eventCode, object.toString());
                // Data is returned only for a SUCCESS code; a null result makes notifyResult call
                // onFailure.
                if (resp != null && resp.getCode() == HttpResponse.SUCCESS) {
                    responseState = resp.getData();
                }
            } else {
                // withTimeReset reassigns the params field, so a later sendRequest on this task
                // would also send time "-1".
                params = withTimeReset(params);
                resp = ApiClient.reportAppStats(requestName, eventCode, params);
                if (resp != null && resp.getCode() == HttpResponse.SUCCESS) {
                    responseState = resp.getData();
                }
            }
        } else {
            params = withTimeReset(params);
            resp = ApiClient.reportAppStats(requestName, eventCode, params);
            if (resp != null && resp.getCode() == HttpResponse.SUCCESS) {
                responseState = resp.getData();
            }
        }
        return responseState;
    }

    public void notifyResult(ResponseState resultState) {
        if (listener != null) {
            if (resultState != null) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object result) {
        notifyResult((ResponseState) result);
    }

    @Override
    public Object compute() {
        return sendRequest();
    }

    public interface ResultListener {
        void onSuccess();

        void onFailure();
    }
}
