/*
 * Converts the list array of a JSON object into a WaveListBean, holding one WaveBean per element
 * with wave_id and created_at as strings. Null input, or a missing or empty list, returns null
 * instead of a bean with no waves.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.WaveListBean;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaveListBeanParser extends ResponseParser {

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseWaveList((JSONObject) object);
    }

    public WaveListBean parseWaveList(JSONObject jsonObject) throws JSONException {

        if (jsonObject != null) {
            WaveListBean waveListBean = new WaveListBean();
            ArrayList<WaveListBean.WaveBean> waveBeanList = new ArrayList<>();
            JSONArray waveJsonArr = optJSONArray(jsonObject, "list");
            if (waveJsonArr != null && waveJsonArr.length() > 0) {
                int len = getLength(waveJsonArr);

                // One WaveBean is added per index, in array order. No exception is caught, so a
                // JSONException from any element ends the parse and propagates to the caller.
                for (int i = 0; i < len; i++) {
                    WaveListBean.WaveBean wb = new WaveListBean.WaveBean();
                    JSONObject obj = optJSONObject(waveJsonArr,i);
                    wb.setWaveId(optString(obj,"wave_id"));
                    wb.setWaveCreated(optString(obj,"created_at"));
                    waveBeanList.add(wb);
                }
                // Only this path returns a bean; every other path reaches the null at the end.
                waveListBean.setWaves(waveBeanList);
                return waveListBean;
            }
        }
        return null;
    }
}
