/*
 * Parses one combined shop order: its address_info through AddressParser, its route id, and a flat
 * list of parent/child order groups drawn from two maps, fid_list and afs_list. Each map entry is
 * keyed by a parent id and holds an array of child ids. The after-sale entries are also tagged
 * with type "3". Entries from fid_list come first in the combined list, followed by afs_list
 * entries.
 */
package com.priletor.saas.driver.parser;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.Address;
import com.priletor.saas.driver.bean.CombineShopOrder;
import com.priletor.saas.driver.bean.CombineShopOrder.Order;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CombineShopOrderParser extends ResponseParser {

	public CombineShopOrderParser() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}

	/**
	 * Builds one Order per key, with the key as parent id, the array items as child ids, and type
	 * left unset. Example: {"P1":["C1","C2"],"P2":[]} yields P1 with two children and P2 with an
	 * empty child list.
	 */
	private List<Order> parseFidOrders (JSONObject orders) {
		ArrayList<Order> parentList = new ArrayList<>();
		Order order;

		Iterator<?> keys = orders.keys();
		while (keys.hasNext()) {
			order = new Order();
			String parentId = (String) keys.next();
			order.setParent_id(parentId);

			// A key whose value is not an array still produces an Order. optJSONArray returns null
			// in that case, the copy loop is skipped, and the child list stays empty.
			JSONArray array = orders.optJSONArray(parentId);
			ArrayList<String> childList = new ArrayList<>();
			if (array != null && array.length() >= 1) {
				for (int i = 0; i < array.length(); i++) {
					// optString turns non-string items into text, so a numeric child id 123 is
					// stored as "123".
					childList.add(array.optString(i));
				}
			}
			
			order.setChildrenId(childList);
			parentList.add(order);
		}
		return parentList;
	}

	/**
	 * Walks the map the same way as parseFidOrders, except that every order is tagged with type
	 * "3".
	 */
	private List<Order> parseAfsOrders (JSONObject orders) {
		ArrayList<Order> parentList = new ArrayList<Order>();
		Order order;
		Iterator<?> keys = orders.keys();
		while (keys.hasNext()) {
			order = new Order();
			String parentId = (String) keys.next();
			order.setParent_id(parentId);
			order.setType("3");
			JSONArray array = orders.optJSONArray(parentId);
			ArrayList<String> childList = new ArrayList<String>();
			if (array != null && array.length() >= 1) {
				for (int i = 0; i < array.length(); i++) {
					childList.add(array.optString(i));
				}
			}
			order.setChildrenId(childList);
			parentList.add(order);
		}
		return parentList;
	}

	public CombineShopOrder parseCombineShopOrder(JSONObject jsonObject) throws JSONException {
		CombineShopOrder combineShopOrder = new CombineShopOrder();
		AddressParser addressParser = new AddressParser();
		JSONObject addressJson = jsonObject.optJSONObject("address_info");
		Address address = addressParser.parseAddress(addressJson);
		combineShopOrder.setAddress_info(address);

		// The list starts empty, so the bean gets a list even when both maps are absent.
		List<Order> fid_list = new ArrayList<Order>();
		JSONObject fid_list_json = jsonObject.optJSONObject("fid_list");
		if (fid_list_json != null) {
			fid_list.addAll(parseFidOrders(fid_list_json));
		}
		
		JSONObject afs_list_json = jsonObject.optJSONObject("afs_list");
		if (afs_list_json != null) {
			fid_list.addAll(parseAfsOrders(afs_list_json));
		}
		
		combineShopOrder.setFid_list(fid_list);
		combineShopOrder.setroute_id(jsonObject.optString("route_id"));
		
		return combineShopOrder;
	}


	@Override
	public BaseBean parse(Object t) throws JSONException {
		return parseCombineShopOrder((JSONObject) t);
	}
}
