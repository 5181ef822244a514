/*
 * Maps a JSON object onto an OrderInfo.ReturnInfo bean, reading money as a float, sku_count as a
 * string and return_at as a long; parse() casts and delegates.
 */
package com.priletor.saas.driver.parser;

import android.text.TextUtils;

import com.priletor.saas.driver.bean.OrderInfo;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnInfoParser extends ResponseParser {

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseReturnInfo((JSONObject) object);
    }

    public OrderInfo.ReturnInfo parseReturnInfo(JSONObject returnInfoJsonObj) throws JSONException {
        OrderInfo.ReturnInfo returnInfo = null;
        if (returnInfoJsonObj != null) {
            String returnOrderId = optString(returnInfoJsonObj, "return_order_id");
            // The bean exists only when return_order_id is non-empty; otherwise null is returned,
            // as for null input, and the remaining fields are skipped.
            if (!TextUtils.isEmpty(returnOrderId)) {
                returnInfo = new OrderInfo.ReturnInfo();
                returnInfo.setMoney(optFloat(returnInfoJsonObj, "money"));
                returnInfo.setSkuCount(optString(returnInfoJsonObj, "sku_count"));
                returnInfo.setReturnAt(optLong(returnInfoJsonObj, "return_at"));
                returnInfo.setReturnOrderId(returnOrderId);
            }
        }
        return returnInfo;
    }
}
