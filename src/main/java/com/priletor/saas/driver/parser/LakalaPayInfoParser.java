/*
 * Maps a payment-status JSON object onto a LakalaPayInfo bean, keeping money as a float and the
 * module, ids and status as strings. parse casts its argument to JSONObject and delegates to
 * parseLakalaPayInfo.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.LakalaPayInfo;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class LakalaPayInfoParser extends ResponseParser {

    public LakalaPayInfo parseLakalaPayInfo (JSONObject dataObject) throws JSONException {
        // A null input gives a null bean; otherwise all six setters run whichever keys are
        // present.
        LakalaPayInfo lakalaPayInfo = null;
        if (dataObject != null) {
            lakalaPayInfo = new LakalaPayInfo();
            lakalaPayInfo.setModule(optString(dataObject, "module"));
            lakalaPayInfo.setModule_type(optString(dataObject, "module_type"));
            lakalaPayInfo.setMoney(optFloat(dataObject, "money"));
            lakalaPayInfo.setPay_detail_id(optString(dataObject, "pay_detail_id"));
            lakalaPayInfo.setPay_id(optString(dataObject, "pay_id"));
            lakalaPayInfo.setStatus(optString(dataObject, "status"));
        }
        return lakalaPayInfo;
	}

	@Override
	public BaseBean parse(Object jsonObject) throws JSONException {
		JSONObject dataObject = (JSONObject) jsonObject;
        return parseLakalaPayInfo(dataObject);
	}

}
