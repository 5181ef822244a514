/*
 * Wraps the single money field of a JSON object, kept as a string, in a MoneyInfo bean; a null
 * object gives null.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.MoneyInfo;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyInfoParser extends ResponseParser {
	
	public MoneyInfo parseMoneyInfo (JSONObject dataObject) throws JSONException {
		MoneyInfo moneyInfo = null;
		if (dataObject != null) {
			moneyInfo = new MoneyInfo();
			moneyInfo.setMoney(optString(dataObject, "money"));
		}
		return moneyInfo;
	}

    @Override
    public BaseBean parse(Object jsonObject) throws JSONException {
        return parseMoneyInfo((JSONObject) jsonObject);
    }

}
