/*
 * Converts the list array of a JSON object into a WaveCollectBean, holding one CollectBean per
 * element with name, item_qty, sale_unit and item_supply_code as strings. Null input, or a missing
 * or empty list, returns null, so a returned bean always carries at least one entry.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.WaveCollectBean;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaveCollectBeanParser extends ResponseParser {

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseWaveCollect((JSONObject) object);
    }

    public WaveCollectBean parseWaveCollect(JSONObject jsonObject) throws JSONException {

        if (jsonObject != null) {
            WaveCollectBean collectBean = new WaveCollectBean();
            ArrayList<WaveCollectBean.CollectBean> collectBeanLists = new ArrayList<>();
            JSONArray collectJsonArr = optJSONArray(jsonObject, "list");
            if (collectJsonArr != null && collectJsonArr.length() > 0) {
                int len = getLength(collectJsonArr);

                // Each index adds exactly one CollectBean, in array order. Unlike
                // RecycleMoneyListParser, nothing is caught here, so a JSONException from any
                // element aborts the whole parse.
                for (int i = 0; i < len; i++) {
                    WaveCollectBean.CollectBean cb = new WaveCollectBean.CollectBean();
                    JSONObject obj = optJSONObject(collectJsonArr,i);
                    cb.setName(optString(obj,"name"));
                    cb.setQty(optString(obj,"item_qty"));
                    cb.setSaleUnit(optString(obj,"sale_unit"));
                    cb.setCode(optString(obj,"item_supply_code"));
                    collectBeanLists.add(cb);
                }
                // The bean is returned from inside the guard; every path that skips it falls
                // through to null.
                collectBean.setCollect(collectBeanLists);
                return collectBean;
            }
        }
        return null;
    }
}
