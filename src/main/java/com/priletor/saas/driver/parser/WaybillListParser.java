/*
 * Parses the route_list array of a response into a WaybillList using WaybillParser, keeping only
 * entries that parse to a waybill, and records the total count.
 */
package com.priletor.saas.driver.parser;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.Waybill;
import com.priletor.saas.driver.bean.WaybillList;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaybillListParser extends ResponseParser {

	public WaybillListParser() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}
	
	public WaybillList parseWaybillList (JSONObject jobj) throws JSONException {
		WaybillList waybillList = null;
		if (jobj != null) {
			JSONArray waybillArray = optJSONArray(jobj, "route_list");
			int waybillCount = getLength(waybillArray);
			// No list is created when the array is missing or empty, so null is returned in that
			// case.
			if (waybillCount > 0) {
				waybillList = new WaybillList();
				WaybillParser wayBillParser = new WaybillParser();
				for (int i = 0; i < waybillCount; i++) {
					Waybill wayBill = wayBillParser.parseWaybill(optJSONObject(waybillArray, i));
					if (wayBill != null) waybillList.add(wayBill);
				}
				// The total is read only when the array had entries, and through getInt rather
				// than optInt.
				waybillList.setTotal(getInt(jobj, "total"));
				// If every entry was rejected, the list is dropped and null returned, which
				// discards the total as well.
				if (waybillList.size() == 0) waybillList = null;
			}
		}
		return waybillList;
	}
	
	@Override
	public BaseBean parse(Object t) throws JSONException {
		return parseWaybillList((JSONObject) t);
	}
}
