package com.priletor.saas.driver.asyn;

import android.os.AsyncTask;

import com.fenvetia.http.model.HttpResponse;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.record.RecordItem;
import com.priletor.saas.driver.record.RecordStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers one recording with the server (addTape). On success the item is marked addTap and
 * saved again through RecordStore, so it is not registered twice, and then onSuccess (may be null)
 * runs on the main thread.
 */
public class RecordUploadTask extends AsyncTask<Integer, Void, Boolean> {

    private RecordItem item;
    private Runnable onSuccess;

    public RecordUploadTask(RecordItem item, Runnable onSuccess) {
        this.item = item;
        this.onSuccess = onSuccess;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // address_id, route_id (the waybill number), status, begin and end times, the object key
        // of the audio file, and the start and end positions as ext.
        HttpResponse<ResponseState> response = ApiClient.addTape(item.getAddressId(), item.getWaybillNo(),
                item.getStatus(), item.getStartTime(), item.getEndTime(), item.getMp3FileName(), getExt());
        return response != null && response.getCode() == HttpResponse.SUCCESS;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            item.setAddTap(true);
            RecordStore.getInstance().add(item);
            if (onSuccess != null) {
                onSuccess.run();
            }
        }
    }

    /**
     * {"startLatLng":{lat,lng,name,address},"endLatLng":{...}}, each only when the item has it.
     * RecordItem shows its positions only through its JSON form, so they are taken from there.
     */
    private String getExt() {
        JSONObject ext = new JSONObject();
        try {
            JSONObject record = new JSONObject(item.toString());
            if (record.has("startLatLng")) {
                ext.put("startLatLng", record.getJSONObject("startLatLng"));
            }
            if (record.has("endLatLng")) {
                ext.put("endLatLng", record.getJSONObject("endLatLng"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext.toString();
    }
}
