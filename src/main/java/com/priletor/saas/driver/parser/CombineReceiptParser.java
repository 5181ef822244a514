/*
 * Wraps the single scalar boolean of a response in a CombineReceiptbean. A missing scalar reads as
 * false through JSONObject.optBoolean, and parse casts its argument and expects a non-null object.
 */
package com.priletor.saas.driver.parser;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.CombineReceiptbean;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONObject;

public class CombineReceiptParser extends ResponseParser {

	public CombineReceiptParser() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	public CombineReceiptbean parseCombineReceipt(JSONObject jsonObject){
		CombineReceiptbean combineReceiptbean = new CombineReceiptbean();
		combineReceiptbean.setScalar(jsonObject.optBoolean("scalar"));
		return  combineReceiptbean;
	}

	@Override
	public BaseBean parse(Object t) {
		return  parseCombineReceipt((JSONObject) t);
	}
}
