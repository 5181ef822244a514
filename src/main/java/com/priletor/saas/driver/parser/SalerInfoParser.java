/*
 * Copies seven string fields of a JSON object into a SalerInfo bean through optString; parse()
 * casts and delegates.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.SalerInfo;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class SalerInfoParser extends ResponseParser{

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseSalerInfo((JSONObject) object);
    }

    public SalerInfo parseSalerInfo(JSONObject salerInfo) throws JSONException {
        SalerInfo salerInfo1 = null;
        // Null input yields null. Any non-null object yields a bean with no required field, so an
        // object lacking uid still produces a SalerInfo.
        if (salerInfo != null) {
            salerInfo1 = new SalerInfo();
            salerInfo1.setUid(optString(salerInfo,"uid"));
            salerInfo1.setSales_name(optString(salerInfo,"sales_name"));
            salerInfo1.setSales_account(optString(salerInfo,"sales_account"));
            salerInfo1.setStatus(optString(salerInfo,"status"));
            salerInfo1.setAddress_id(optString(salerInfo,"address_id"));
            salerInfo1.setContact_phone(optString(salerInfo,"contact_phone"));
            salerInfo1.setMarket_uid(optString(salerInfo,"market_uid"));
        }
        return salerInfo1;
    }
}
