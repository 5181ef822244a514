/*
 * Maps a driver payment JSON object onto a DriverPayInfo bean, copying seven fields as strings;
 * parse is the generic entry point that casts its argument and delegates to parseDriverPayInfo.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.DriverPayInfo;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverPayInfoParser extends ResponseParser {

	public DriverPayInfo parseDriverPayInfo (JSONObject dataObject) throws JSONException {
		// Stays null when dataObject is null, so OrderPageParser gets null for a missing
		// driver_pay_info section.
		DriverPayInfo driver_pay_info = null;
		if (dataObject != null) {
			driver_pay_info = new DriverPayInfo();
			driver_pay_info.setPayat(optString(dataObject, "payat"));
			driver_pay_info.setPay_money(optString(dataObject, "pay_money"));
			driver_pay_info.setPay_status(optString(dataObject, "pay_status"));
			driver_pay_info.setRefunded_money(optString(dataObject, "refunded_money"));
			driver_pay_info.setDamage_order_id(optString(dataObject, "damage_order_id"));
			driver_pay_info.setDriver_id(optString(dataObject, "driver_id"));
			driver_pay_info.setUnpay_money(optString(dataObject, "unpay_money"));
		}
		return driver_pay_info;
	}

	@Override
	public BaseBean parse(Object jsonObject) throws JSONException {
		// An argument that is not a JSONObject fails here with ClassCastException before any field
		// is read.
		JSONObject dataObject = (JSONObject) jsonObject;
		return parseDriverPayInfo(dataObject);
	}

}
