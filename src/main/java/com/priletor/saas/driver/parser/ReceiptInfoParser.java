/*
 * Maps a JSON object onto an OrderInfo.ReceiptInfo bean, reading money as a float, sku_count as a
 * string and receipt_at as a long; parse() casts and delegates.
 */
package com.priletor.saas.driver.parser;

import android.text.TextUtils;

import com.priletor.saas.driver.bean.OrderInfo;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptInfoParser extends ResponseParser {

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseReceiptInfo((JSONObject) object);
    }

    public OrderInfo.ReceiptInfo parseReceiptInfo(JSONObject receiptInfoJsonObj) throws JSONException {
        OrderInfo.ReceiptInfo receiptInfo = null;
        if (receiptInfoJsonObj != null) {
            String receiptOrderId = optString(receiptInfoJsonObj, "receipt_order_id");
            // The bean is only built when receipt_order_id is non-empty, so a missing id returns
            // null just like null input does, and the other fields are then not read.
            if (!TextUtils.isEmpty(receiptOrderId)) {
                receiptInfo = new OrderInfo.ReceiptInfo();
                receiptInfo.setMoney(optFloat(receiptInfoJsonObj, "money"));
                receiptInfo.setSkuCount(optString(receiptInfoJsonObj, "sku_count"));
                receiptInfo.setReceptAt(optLong(receiptInfoJsonObj, "receipt_at"));
                receiptInfo.setReceiptOrderId(receiptOrderId);
            }
        }
        return receiptInfo;
    }
}
