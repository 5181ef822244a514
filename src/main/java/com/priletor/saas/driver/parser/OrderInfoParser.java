/*
 * Builds an OrderInfo for one order from its JSON object, combining nested parsers with many flat
 * fields. The address, receipt, return, ext and damage sub-objects are fetched with optJSONObject
 * and handed to their own parsers, while the flat fields are copied with the opt helpers.
 * OrderListPageParser and OrderPageParser both reach their orders through parseOrderInfo.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.Address;
import com.priletor.saas.driver.bean.OrderInfo;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoParser extends ResponseParser {

    public OrderInfo parseOrderInfo (JSONObject jsonObject) throws JSONException {
        OrderInfo orderInfo = null;
        if (jsonObject != null) {
            // Once jsonObject is non-null an OrderInfo is returned even if every key is missing;
            // only a null input gives null.
            orderInfo = new OrderInfo();
            AddressParser addressParser = new AddressParser();

            // Sub-objects are parsed before the flat fields, and a missing section is passed on as
            // whatever optJSONObject returns, so each sub-parser decides how an absent section is
            // represented.
            Address address = addressParser.parseAddress(optJSONObject(jsonObject, "address_info"));// 配送地址
            OrderInfo.ReceiptInfo receiptInfo = new ReceiptInfoParser().parseReceiptInfo(optJSONObject(jsonObject, "receipt_info"));
            OrderInfo.ReturnInfo returnInfo = new ReturnInfoParser().parseReturnInfo(optJSONObject(jsonObject, "return_info"));

            orderInfo.setAddress(address);
            orderInfo.setReceiptInfo(receiptInfo);
            orderInfo.setReturnInfo(returnInfo);

            orderInfo.setOrderId(optString(jsonObject, "order_id"));// 订单Id
            // The JSON key is arrived_at, read as a long, although the setter is named ArriveAt.
            orderInfo.setArriveAt(optLong(jsonObject, "arrived_at"));
            orderInfo.setShippingOrderId(optString(jsonObject, "shipping_order_id"));// 配送订单Id
            orderInfo.setSkuCount(optString(jsonObject, "sku_count"));// 订单总数
            orderInfo.setMoney(optFloat(jsonObject, "money"));// 金额
            orderInfo.setDiscountedMoney(optFloat(jsonObject, "discounted_money"));// 实付金额
            orderInfo.setSaleName(optString(jsonObject, "sale_name"));// 业务员姓名
            orderInfo.setSalePhone(optString(jsonObject, "sale_phone"));// 业务员手机
            // The route_id key feeds the waybill number, so the JSON key and the bean field have
            // different names here.
            orderInfo.setWayBillNo(optString(jsonObject, "route_id"));// 运单号
            orderInfo.setPayTypeName(optString(jsonObject, "pay_type_name"));// 支付方式
            orderInfo.setPre_money(optString(jsonObject, "pre_money"));// 预支订金
            orderInfo.setFloor_money(optString(jsonObject, "floor_money"));// 未支付总额
            orderInfo.setIs_precedence(optBoolean(jsonObject, "is_precedence"));// 是否需要优先展示的订单
            orderInfo.setPay(optBoolean(jsonObject, "is_pay"));// 是否需要支付
            orderInfo.setTrans_time(optString(jsonObject, "trans_time"));// 送货时间
            // ExtParser yields null unless ext holds a proof_info with images, so the ext field
            // may be null even when an ext object is sent.
            orderInfo.setExt(new ExtParser().parseExt(optJSONObject(jsonObject, "ext")));// 扩展字段
            orderInfo.setKa(optBoolean(jsonObject, "is_ka"));// 是否为 KA 订单
            orderInfo.setProof(optBoolean(jsonObject, "is_proof"));// 该订单的签收模式是否为售后.
            orderInfo.setSoUserId(optString(jsonObject, "so_user_id"));// 业务员ID
            orderInfo.setJzFlag(optBoolean(jsonObject, "jz_flag"));// jz_flag 交账标志 是否是交账订单
            orderInfo.setPromotionPay(optString(jsonObject, "promotion_pay"));// promotion_pay 该订单享受的订单级优惠
            orderInfo.setPrepay(optBoolean(jsonObject, "is_prepay"));// is_prepay 是否为预付款订单
            orderInfo.setType(optString(jsonObject, "type"));// 支付类型
            orderInfo.setDamage_info(new DamageInfoParser().parseDamageInfo(optJSONObject(jsonObject, "damage_info")));//破损信息
        }

        return orderInfo;
    }

    @Override
    public BaseBean parse(Object jsonObject) throws JSONException {
        return parseOrderInfo((JSONObject) jsonObject);
    }

}
