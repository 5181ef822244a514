/*
 * Converts one section of an order page (shipping, receipt, return or after-sale) into an
 * OrderProductList. Each detail_list entry becomes an OrderProduct through OrderProductParser, and
 * the section totals, timestamps and order ids are copied onto the list.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.OrderProduct;
import com.priletor.saas.driver.bean.OrderProductList;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderProductListParser extends ResponseParser {

    public OrderProductList parseOrderProductList (JSONObject jsonObject) throws JSONException {
        OrderProductList orderProductList = null;
        if (jsonObject != null) {
            final JSONArray orderProductListArray = optJSONArray(jsonObject, "detail_list");
            // The list is created before the array is checked, so a non-null section with no
            // detail_list still yields an empty list carrying its totals and ids; only a null
            // section gives null.
            orderProductList = new OrderProductList();
            final int listSize = getLength(orderProductListArray);
            if (listSize > 0) {
                final OrderProductParser orderProductParser = new OrderProductParser();
                // Entries are added in JSON order, and any entry that parses to null is skipped.
                for (int i = 0; i < listSize; i++) {
                    OrderProduct orderProduct = orderProductParser.parseOrderProduct(optJSONObject(orderProductListArray, i));
                    if (orderProduct != null) {
                        orderProductList.add(orderProduct);
                    }
                }
            }
            // afs_money and afs_sku_count are set only when their keys are present, leaving the
            // bean's own values untouched otherwise; the remaining fields are written
            // unconditionally.
            if (jsonObject.has("afs_money")) {
                orderProductList.setAfs_money(optString(jsonObject, "afs_money"));
            }
            if (jsonObject.has("afs_sku_count")) {
                orderProductList.setAfsCount(optString(jsonObject, "afs_sku_count"));
            }
            orderProductList.setSkuCount(optString(jsonObject, "sku_count"));
            orderProductList.setTotal(optString(jsonObject, "total"));
            orderProductList.setMoney(optFloat(jsonObject, "money"));
            orderProductList.setReceiptAt(optLong(jsonObject, "receipt_at"));
            orderProductList.setReturnAt(optLong(jsonObject, "return_at"));
            orderProductList.setShippingOrderId(optString(jsonObject, "shipping_order_id"));
            orderProductList.setReceiptOrderId(optString(jsonObject, "receipt_order_id"));
            orderProductList.setReturnOrderId(optString(jsonObject, "return_order_id"));
            orderProductList.setAfsReturnOrderId(optString(jsonObject, "afs_return_order_id"));
            orderProductList.setDelayType(optInt(jsonObject, "delay_type"));
        }
        return orderProductList;
    }

    @Override
    public BaseBean parse(Object jsonObject) throws JSONException {
        return parseOrderProductList((JSONObject) jsonObject);
    }
}
