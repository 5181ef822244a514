/*
 * Turns the order_list object of a response into a CombineShopOrderList and records the is_begin
 * flag. Each keyed entry is parsed with CombineShopOrderParser. The keys themselves are not kept:
 * only their values become list items, in the order the keys iterator yields them.
 */
package com.priletor.saas.driver.parser;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.CombineShopOrder;
import com.priletor.saas.driver.bean.CombineShopOrderList;
import com.fenvetia.http.hook.BaseBean;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CombineShopOrderListParser extends ResponseParser {

	public CombineShopOrderListParser() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public BaseBean parse(Object t) throws JSONException {
		JSONObject o = (JSONObject) t;
		return parseCombineShopOrderList(o);
    }

    public CombineShopOrderList parseCombineShopOrderList(
			JSONObject jobj) throws JSONException {
		// Using getJSONObject makes order_list mandatory. A missing or non-object value throws
		// JSONException out of parse, and so does any entry inside it whose value is not an
		// object.
		JSONObject order_listObj = jobj.getJSONObject("order_list");
		CombineShopOrderList combineShopOrderList = new CombineShopOrderList();
		combineShopOrderList.setIs_begin(optBoolean(jobj, "is_begin"));
		
		Iterator<?> keys = order_listObj.keys();
		while( keys.hasNext() ){
		    String key = (String)keys.next();
		    JSONObject combineShopOrderJson = order_listObj.getJSONObject(key);
		    CombineShopOrder combineShopOrder = new CombineShopOrderParser().parseCombineShopOrder(combineShopOrderJson);
		    combineShopOrderList.add(combineShopOrder);
		}
		
		return combineShopOrderList;
	}

}
