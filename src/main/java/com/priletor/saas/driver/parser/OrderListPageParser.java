/*
 * Turns a paged order-list response into an OrderListPage holding one OrderInfo per order_list
 * entry, plus the total count.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.OrderInfo;
import com.priletor.saas.driver.bean.OrderListPage;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListPageParser extends ResponseParser {

    public OrderListPage parseOrderListPage (JSONObject jsonObject) throws JSONException {
        OrderListPage orderListPage = null;
        if (jsonObject != null) {
            final JSONArray orderInfoList = optJSONArray(jsonObject, "order_list");
            final int orderlistSize = getLength(orderInfoList);
            if (orderlistSize > 0) {
                OrderInfoParser orderInfoParser = new OrderInfoParser();
                orderListPage = new OrderListPage();
                OrderInfo orderInfo;
                // Orders keep their JSON order, and entries that parse to null are skipped.
                for (int i = 0; i < orderlistSize; i++) {
                    orderInfo = orderInfoParser.parseOrderInfo(optJSONObject(orderInfoList, i));
                    if (orderInfo != null) {
                        orderListPage.add(orderInfo);
                    }
                }

                // A page with no parsed orders is discarded, so callers see null both for an empty
                // order_list and for one whose entries all parse to null.
                if (orderListPage.size() == 0) {// 只有当orderList有数据的时候,才有可能有总数
                	orderListPage = null;
                }
            
            	if (orderListPage != null) {
    				// total is read with getInt rather than an opt helper, and only when the page
    				// kept at least one order; three entries with total 40 give a page of three
    				// orders and total 40.
    				orderListPage.setTotal(getInt(jsonObject, "total"));
    			}
            }
        }

        return orderListPage;
    }

    @Override
    public BaseBean parse(Object jsonObject) throws JSONException {
        return parseOrderListPage((JSONObject) jsonObject);
    }
}
