/*
 * Assembles an order-detail page. The order_info object becomes the OrderInfo, and the
 * shipping_info, receipt_info, return_info and afs_info sections each become an OrderProductList
 * through their own OrderProductListParser. Page-level flags, coupon money, freight and driver
 * payment info are read from the top-level object. All sections are parsed first, but the page is
 * kept only when the order info parsed.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.OrderInfo;
import com.priletor.saas.driver.bean.OrderPage;
import com.priletor.saas.driver.bean.OrderProductList;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPageParser extends ResponseParser {

    public OrderPage parseOrderPage (JSONObject jsonObject) throws JSONException {
        OrderPage orderPage = null;
        if (jsonObject != null) {
            // parseOrderInfo returns null only for a null order_info, and that alone decides
            // whether any page is returned.
            final OrderInfo orderInfo = new OrderInfoParser().parseOrderInfo(optJSONObject(jsonObject, "order_info"));
            final OrderProductList shipOrderProductList = new OrderProductListParser().parseOrderProductList(optJSONObject(jsonObject, "shipping_info"));
            final OrderProductList receiptOrderProductList = new OrderProductListParser().parseOrderProductList(optJSONObject(jsonObject, "receipt_info"));
            final OrderProductList returnOrderProductList = new OrderProductListParser().parseOrderProductList(optJSONObject(jsonObject, "return_info"));
            final OrderProductList backOrderProductList = new OrderProductListParser().parseOrderProductList(optJSONObject(jsonObject, "return_info"));
            final OrderProductList afsOrderProductList = new OrderProductListParser().parseOrderProductList(optJSONObject(jsonObject, "afs_info"));
            
            // Without order info the result is null, and any product lists already parsed are
            // discarded.
            if (orderInfo != null) {
            	orderPage = new OrderPage();
            	orderPage.setOrderInfo(orderInfo);
            	orderPage.setShipOrderProductList(shipOrderProductList);
                orderPage.setReceiptOrderProductList(receiptOrderProductList);
                orderPage.setReturnOrderProductList(returnOrderProductList);
            	orderPage.setBackOrderProductList(backOrderProductList);
            	orderPage.setAfsOrderProductList(afsOrderProductList);

                // 运费支付数据解析
                orderPage.setDriver_pay_info(new DriverPayInfoParser().parseDriverPayInfo(optJSONObject(jsonObject, "driver_pay_info")));
                // 是否可以点击 交款确认
                orderPage.setCanConfirm(optBoolean(jsonObject, "is_can_confirm"));
                // 是否可以有上报异常按钮
                orderPage.setCanReportError(optBoolean(jsonObject, "is_can_report"));
                
                // 当前订单有无优惠券使用(有优惠券 就展示对应金额, 无优惠券无对应字段就为空 不展示)
                orderPage.setCouponMoney(optString(jsonObject,"pay_coupon_money"));
                
                //是否已经确认过订单进入重算状态
                orderPage.setIs_confirm(optBoolean(jsonObject,"is_confirm"));

                // 当前订单是否可现金支付，默认可以
                // true，可以现金支付
                // false，不可现金支付
                if (jsonObject.has("is_can_cashpay")) {
                    // The flag is read only when the key exists, and an absent key means cash
                    // payment is allowed, so {} gives true while {"is_can_cashpay": false} gives
                    // false.
                    orderPage.setCanCashPay(optBoolean(jsonObject,"is_can_cashpay"));
                } else {
                    orderPage.setCanCashPay(true);
                }
                // freight is set last and read as a float, unlike the coupon money above, which
                // stays a string.
                orderPage.setFreight(optFloat(jsonObject, "freight"));

            }
        }

        return orderPage;
    }

    @Override
    public BaseBean parse(Object jsonObject) throws JSONException {
        return parseOrderPage((JSONObject) jsonObject);
    }

}
