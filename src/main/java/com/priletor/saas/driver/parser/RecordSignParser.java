/*
 * Extracts the sign string from a JSON object into a RecordSign bean; parse() casts and delegates.
 */
package com.priletor.saas.driver.parser;

import android.text.TextUtils;

import com.priletor.saas.driver.bean.RecordSign;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordSignParser extends ResponseParser {

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseRecordSign((JSONObject) object);
    }

    public RecordSign parseRecordSign(JSONObject jsonObject) throws JSONException {
        RecordSign recordSign = null;
        if (jsonObject != null) {
            String sign = optString(jsonObject, "sign");
            // An empty or missing sign gives null instead of a bean with an empty value.
            if (!TextUtils.isEmpty(sign)) {
                recordSign = new RecordSign();
                recordSign.setSign(sign);
            }
        }
        return recordSign;
    }
}
