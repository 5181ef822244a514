/*
 * Holds a shop name, an order id, a voucher type and a separate display form of the order id, all
 * as text. The constructor sets all four together, and setters can change each one later.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

public class NoNetShippingBean implements BaseBean {
    private String shopName;
    private String orderId;
    private String voucherType;
    /**
     * Kept apart from orderId, so the value shown can differ from the stored id.
     */
    private String orderIdShow;

    /**
     * Arguments go shopName, orderId, voucherType, orderIdShow; all four are Strings, so swapped
     * arguments still compile.
     */
    public NoNetShippingBean(String shopName, String orderId, String voucherType, String orderIdShow) {
        this.shopName = shopName;
        this.orderId = orderId;
        this.voucherType = voucherType;
        this.orderIdShow = orderIdShow;
    }

    public String getOrderIdShow() {
        return orderIdShow;
    }

    public void setOrderIdShow(String orderIdShow) {
        this.orderIdShow = orderIdShow;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getVoucherType() {
        return voucherType;
    }

    public void setVoucherType(String voucherType) {
        this.voucherType = voucherType;
    }
    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String key) {

    }
}
