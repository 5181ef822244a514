/*
 * Groups the arrays under each key of order_list into ShopOrder entries. For every key, its array
 * is wrapped in a new one-key JSONObject, the shape ShopOrderParser.parseShopOrder expects,
 * because that method reads only the first key it sees.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.ShopOrder;
import com.priletor.saas.driver.bean.ShopOrderList;
import com.fenvetia.http.hook.BaseBean;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderListParser extends ResponseParser {

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseShopOrderList((JSONObject) object);
    }

    public ShopOrderList parseShopOrderList(JSONObject jsonObject) throws JSONException {
        // getJSONObject and getJSONArray throw JSONException when order_list is missing or a value
        // under it is not an array, so one bad key fails the whole list. is_begin, read through
        // optBoolean, is optional.
        JSONObject orderListObject = jsonObject.getJSONObject("order_list");
        ShopOrderList shopOrderList = new ShopOrderList();
        shopOrderList.setIs_begin(optBoolean(jsonObject, "is_begin"));
        Iterator<String> iterator = orderListObject.keys();
        // 每个 key 下的订单数组单独包装后交给 ShopOrderParser 解析
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONArray jsonArray = orderListObject.getJSONArray(key);
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put(key, jsonArray);
            ShopOrder shopOrder = new ShopOrderParser().parseShopOrder(jsonObjectData);
            // A key whose array is empty, or whose first order has no address, gives a null
            // ShopOrder, and that null is still added.
            shopOrderList.add(shopOrder);
        }
        return shopOrderList;
    }
}
