/*
 * Parses a page of after-sale orders into an AfsListResult made of three parts: the total count, a
 * string map taken from status_conf, and one AfsListBean for each position of afs_order_list. Each
 * list entry gets its sale, damage and address sections from SalerInfoParser, DamageInfoParser and
 * AddressParser. New instances of these parsers are constructed for every element.
 */
package com.priletor.saas.driver.parser;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.AfsListBean;
import com.priletor.saas.driver.bean.AfsListResult;
import com.fenvetia.http.hook.BaseBean;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AfsListParser extends ResponseParser {

	public AfsListParser() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}
	
	public AfsListResult parseAfsListResult (JSONObject jobj) throws JSONException {
		AfsListResult afsListResult = null;
		if (jobj != null) {
			afsListResult = new AfsListResult();
			afsListResult.setTotal(optInt(jobj, "total"));
			
			// The map is always set on the result and stays empty when status_conf is absent.
			HashMap<String, String> statusMap = new HashMap<String, String>();
			JSONObject status_conf = optJSONObject(jobj, "status_conf");
			// This reads keys straight from "status_conf" when that object is present;
			// otherwise the map stays empty.
			Iterator<?> keys = status_conf != null ? status_conf.keys() : null;
			if(keys != null){
				while (keys.hasNext()) {
					String key = (String) keys.next();
					statusMap.put(key, optString(status_conf, key));
				}
			}
			
			afsListResult.setStatus_conf(statusMap);
			
			// Unlike the detail parser, this loop filters nothing. Every array position adds a
			// bean, even when the element is not an object and JSONArray.optJSONObject returns
			// null for it.
			JSONArray orderArray = optJSONArray(jobj, "afs_order_list");
			if(orderArray != null && orderArray.length() > 0){
				for(int i=0; i<orderArray.length(); i++){
					JSONObject orderObj = orderArray.optJSONObject(i);
					AfsListBean listBean = new AfsListBean();
					listBean.setSale_info(new SalerInfoParser().parseSalerInfo(optJSONObject(orderObj, "sale_info")));
					listBean.setStatus(optString(orderObj, "status"));
					listBean.setAfs_order_id(optString(orderObj, "afs_order_id"));
					listBean.setRoute_id(optString(orderObj, "route_id"));
					listBean.setDamage_order_id(optString(orderObj, "damage_order_id"));
					listBean.setDamage_info(new DamageInfoParser().parseDamageInfo(optJSONObject(orderObj, "damage_info")));
					listBean.setAddress_info(new AddressParser().parseAddress(optJSONObject(orderObj, "address_info")));
					afsListResult.add(listBean);
				}
			}
 		}
		return afsListResult;
	}
	
	@Override
	public BaseBean parse(Object t) throws JSONException {
		return parseAfsListResult((JSONObject) t);
	}
}
