/*
 * Maps a damage info object to a DamageInfo bean holding its damage and after-sale order ids. The
 * nested driver_pay_info object is handed to DriverPayInfoParser.
 */
package com.priletor.saas.driver.parser;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.DamageInfo;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class DamageInfoParser extends ResponseParser {

	public DamageInfoParser() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}
	
	/**
	 * Returns null for null input, which lets the after-sale parsers pass a missing damage_info
	 * straight through.
	 */
	public DamageInfo parseDamageInfo (JSONObject jobj) throws JSONException {
		DamageInfo damageInfo = null;
		if (jobj != null) {
			damageInfo = new DamageInfo();
			damageInfo.setDamage_order_id(optString(jobj, "damage_order_id"));
			damageInfo.setAfs_order_id(optString(jobj, "afs_order_id"));
			damageInfo.setDriver_pay_info(new DriverPayInfoParser().parseDriverPayInfo(optJSONObject(jobj, "driver_pay_info")));
		}
		return damageInfo;
	}

	
	@Override
	public BaseBean parse(Object t) throws JSONException {
		return parseDamageInfo((JSONObject) t);
	}
}
