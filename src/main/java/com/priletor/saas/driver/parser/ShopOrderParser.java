/*
 * Turns a one-key JSON object, whose value is an array of order objects, into a ShopOrder. Every
 * element is parsed with one shared OrderInfoParser, while the shop-level fields come straight
 * from the raw JSON elements. The shop address is taken from the first order only, and the
 * ShopOrder is built only when that address is non-null.
 */
package com.priletor.saas.driver.parser;

import android.text.TextUtils;

import com.priletor.saas.driver.bean.Address;
import com.priletor.saas.driver.bean.OrderInfo;
import com.priletor.saas.driver.bean.ShopOrder;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderParser extends ResponseParser {

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseShopOrder((JSONObject) object);
    }

    public ShopOrder parseShopOrder(JSONObject jsonObject) throws JSONException {
        // Only the first key is read. keys.next() throws NoSuchElementException on an empty
        // object, and getJSONArray throws JSONException if the value is not an array.
        Iterator<String> keys = jsonObject.keys();
        String key = keys.next();
        JSONArray orderArray = jsonObject.getJSONArray(key);
        ShopOrder shopOrder = null;
        if (orderArray.length() > 0) {
            ArrayList<OrderInfo> orders = new ArrayList<>();
            OrderInfoParser orderInfoParser = new OrderInfoParser();
            // The first element is parsed twice: once here for its address, and again inside the
            // loop for the order list.
            OrderInfo oi = orderInfoParser.parseOrderInfo(orderArray.getJSONObject(0));
            Address address = oi.getAddress();
            String wheelbarrowf = null;
            String so_user_id = null;
            String waybillNo = null;
            // 各字段取第一个非空值
            for (int index = 0; index < orderArray.length(); index++) {
                JSONObject orderInfoJson = orderArray.getJSONObject(index);
                OrderInfo orderInfo = orderInfoParser.parseOrderInfo(orderInfoJson);
                orders.add(orderInfo);
                // Example: if order 0 has an empty so_user_id and order 1 has "u2", the shop gets
                // "u2", and later non-empty values are ignored.
                if (TextUtils.isEmpty(so_user_id))
                    so_user_id = optString(orderInfoJson, "so_user_id");
                if (TextUtils.isEmpty(wheelbarrowf))
                    wheelbarrowf = optString(orderInfoJson, "wheelbarrowf");
                // The route_id value is what becomes the shop's waybillNo.
                if (TextUtils.isEmpty(waybillNo))
                    waybillNo = optString(orderInfoJson, "route_id");
            }
            // A null address on the first order makes the result null, even though every order was
            // already parsed.
            if (address != null) {
                shopOrder = new ShopOrder();
                shopOrder.setAddress(address);
                shopOrder.setOrders(orders);
                shopOrder.setSoUserId(so_user_id);
                shopOrder.setWheelbarrowf(wheelbarrowf);
                shopOrder.setWaybillNo(waybillNo);
            }
        }
        return shopOrder;
    }
}
