/*
 * Builds a CombineOrderPage from one response object. The shared address_info goes through
 * AddressParser, each element of the list array becomes an OrderPage via a single OrderPageParser,
 * and the remaining flags, money strings and freight are copied directly. Unlike most parsers
 * here, it never returns null, and it needs a non-null object because it calls methods on the
 * input immediately.
 */
package com.priletor.saas.driver.parser;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.Address;
import com.priletor.saas.driver.bean.CombineOrderPage;
import com.priletor.saas.driver.bean.OrderPage;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CombineOrderPageParser extends ResponseParser {

	public CombineOrderPageParser() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	public CombineOrderPage parseCombineOrderPage (JSONObject jsonObject) throws JSONException {
		
		CombineOrderPage combinePage = new CombineOrderPage();
		AddressParser addressParser = new AddressParser();
		JSONObject addressObj = jsonObject.optJSONObject("address_info");
		Address address = addressParser.parseAddress(addressObj);
		combinePage.setAddress(address);
		
		JSONArray listJsonArray = jsonObject.optJSONArray("list");
		ArrayList<OrderPage> orderPageList = new ArrayList<OrderPage>();
		// Whatever parseOrderPage returns for each position is added without filtering, including
		// any null result.
		if(listJsonArray != null && listJsonArray.length() >=0 ){
			OrderPageParser orderPageParser = new OrderPageParser();
			for(int i=0; i<listJsonArray.length(); i++){
				OrderPage orderPage = orderPageParser.parseOrderPage(listJsonArray.optJSONObject(i));
				orderPageList.add(orderPage);
			}
		}
		
		// The list is set even when the list key is absent, so callers see an empty list rather
		// than null.
		combinePage.setLists(orderPageList);
		// These fields use JSONObject's own opt methods, so a missing flag reads as false and a
		// missing money value as an empty string.
		combinePage.setIs_prepay(jsonObject.optBoolean("is_prepay"));
		combinePage.setIs_pay(jsonObject.optBoolean("is_pay"));
		combinePage.setIs_ka(jsonObject.optBoolean("is_ka"));
		combinePage.setIs_proof(jsonObject.optBoolean("is_proof"));
		combinePage.setJz_flag(jsonObject.optBoolean("jz_flag"));
		combinePage.setIs_confirm(jsonObject.optBoolean("is_confirm"));
		combinePage.setIs_can_confirm(jsonObject.optBoolean("is_can_confirm"));
		combinePage.setIs_can_report(jsonObject.optBoolean("is_can_report"));
		combinePage.setIs_can_cashpay(jsonObject.optBoolean("is_can_cashpay"));
		combinePage.setMoney(jsonObject.optString("money"));
		combinePage.setPreMoney(jsonObject.optString("preMoney"));
		// Freight alone goes through the inherited optFloat helper instead of a JSONObject method.
		combinePage.setFreight(optFloat(jsonObject, "freight"));


		return combinePage;
	}

	@Override
	public BaseBean parse(Object t) throws JSONException {
		return parseCombineOrderPage( (JSONObject) t);
	}
}
