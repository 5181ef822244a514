/*
 * Builds the after-sale detail result from a response object: parseAfsDetailResult unwraps the
 * afs_info object and parseAfsDetail fills an AfsDetailBean from it. Product lines come from the
 * detail_list array through OrderProductParser, and the two config objects become string maps. The
 * sale, damage and address sub-objects go to SalerInfoParser, DamageInfoParser and AddressParser.
 * A missing detail_list or config object yields an empty list or map rather than null.
 */
package com.priletor.saas.driver.parser;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.AfsDetailBean;
import com.priletor.saas.driver.bean.AfsDetailResult;
import com.priletor.saas.driver.bean.OrderProduct;
import com.priletor.saas.driver.bean.OrderProductList;
import com.fenvetia.http.hook.BaseBean;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AfsDetailParser extends ResponseParser {

	public AfsDetailParser() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}
	
	/**
	 * Copies every key of a flat object into a map of string values via optString. A null object
	 * gives an empty map, never null, so the bean always receives a map. Example:
	 * {"1":"a","2":"b"} becomes a two-entry map keyed "1" and "2".
	 */
	private HashMap<String, String> parseStringMap(JSONObject jsonObject) throws JSONException {
		HashMap<String, String> stringMap = new HashMap<String, String>();
		if (jsonObject != null) {
			Iterator<?> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				stringMap.put(key, optString(jsonObject, key));
			}
		}
		return stringMap;
	}

	/**
	 * Returns null only for null input. When afs_info resolves to null, the result still exists
	 * but holds a null detail, because parseAfsDetail returns null for null input.
	 */
	public AfsDetailResult parseAfsDetailResult (JSONObject jobj) throws JSONException {
		AfsDetailResult afsDetailResult = null;
		if (jobj != null) {
			afsDetailResult = new AfsDetailResult();
			afsDetailResult.setAfs_info(parseAfsDetail(optJSONObject(jobj, "afs_info")));
		}
		return afsDetailResult;
	}

	
	public AfsDetailBean parseAfsDetail (JSONObject jobj) throws JSONException {
		AfsDetailBean afsListBean = null;
		if (jobj != null) {
			afsListBean = new AfsDetailBean();
			JSONArray detail_list_array = optJSONArray(jobj, "detail_list");
			OrderProductList productList = new OrderProductList();
			// The product list is created before the count check, so detail_list is set to an
			// empty list when the array is missing or empty. Entries that parse to null are
			// dropped, so the list can be shorter than the array.
			int count = getLength(detail_list_array);
			if (count > 0) {
				OrderProductParser orderProductParser = new OrderProductParser();
				for (int i = 0; i < count; i++) {
					OrderProduct orderProduct = orderProductParser
							.parseOrderProduct(optJSONObject(detail_list_array,
									i));
					if (orderProduct != null)
						productList.add(orderProduct);
				}
			}
			afsListBean.setDetail_list(productList);
		
			afsListBean.setStatus_conf(parseStringMap(optJSONObject(jobj, "status_conf")));
			afsListBean.setRefund_way_conf(parseStringMap(optJSONObject(jobj, "refund_way_conf")));
			
			// Each nested section gets a fresh parser instance. When damage_info or address_info
			// is missing, those fields stay null, because those two parsers return null for null
			// input.
			afsListBean.setSale_info(new SalerInfoParser().parseSalerInfo(optJSONObject(jobj, "sale_info")));
			afsListBean.setDamage_info(new DamageInfoParser().parseDamageInfo(optJSONObject(jobj, "damage_info")));
			afsListBean.setAddress_info(new AddressParser().parseAddress(optJSONObject(jobj, "address_info")));
			
			// Money, amount and timestamp fields are kept as the raw strings from optString, with
			// no numeric conversion here.
			afsListBean.setRefund_money_total(optString(jobj, "refund_money_total"));
			afsListBean.setDelivered_at(optString(jobj, "delivered_at"));
			afsListBean.setReturned_at(optString(jobj, "returned_at"));
			afsListBean.setAfs_order_id(optString(jobj, "afs_order_id"));
			afsListBean.setRefund_way(optString(jobj, "refund_way"));
			afsListBean.setAmount(optString(jobj, "amount"));
			afsListBean.setActual_amount(optString(jobj, "actual_amount"));
			afsListBean.setRequested_at(optString(jobj, "requested_at"));
			afsListBean.setStatus(optString(jobj, "status"));
			afsListBean.setDamage_order_id(optString(jobj, "damage_order_id"));
			afsListBean.setRefunded_money(optString(jobj, "refunded_money"));

		}
		return afsListBean;
	}
	@Override
	public BaseBean parse(Object t) throws JSONException {
		return parseAfsDetailResult((JSONObject) t);
	}
}
