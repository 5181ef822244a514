package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

/**
 * money here is a String, unlike the float in LakalaPayInfo, so moving a value between the two
 * needs an explicit parse or format.
 */
public class LakalaSuccessOrder implements BaseBean {
    String status;
    String transId;
    String money;
    String orderId;
    String detailId;
    String addressId;
    String position;
    public LakalaSuccessOrder() {
    }
    /**
     * Parameter order is detailId, transId, money, orderId, addressId, position. This differs from
     * the field order, and since all are Strings, swapped arguments still compile. status is not
     * set here; LakalaOrderDao sets it on the rows it reads back.
     */
    public LakalaSuccessOrder(String detailId, String transId, String money, String orderId, String addressId, String position) {
        this.detailId = detailId;
        this.transId = transId;
        this.money = money;
        this.orderId = orderId;
        this.addressId = addressId;
        this.position = position;
    }
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String s) {

    }
}
