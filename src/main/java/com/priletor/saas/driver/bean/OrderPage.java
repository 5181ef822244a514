/*
 * Groups one OrderInfo with five OrderProductList groups (ship, receipt, return, back and afs) and
 * order-level values such as freight, couponMoney and confirm, cash-pay and error-report flags.
 * Every member is a plain field accessor. Nothing is computed or checked, so each field may still
 * be null or false when read. toString prints orderInfo, the ship, receipt and return lists,
 * couponMoney and canConfirm only.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

public class OrderPage implements BaseBean {
    private float freight;//配送运费
    /**
     * Text, unlike the float freight, so callers must parse it before doing arithmetic. It may be
     * null.
     */
    private String couponMoney;//优惠金额
    private boolean canCashPay;
    /**
     * Separate from canConfirm below. Each has its own getter and setter, and setting one does not
     * change the other.
     */
    private boolean is_confirm;
    private boolean canReportError;//是否可以上报错误
    /**
     * Has a getter and setter only. It does not appear in toString.
     */
    DriverPayInfo driver_pay_info;
    private boolean canConfirm;

    OrderInfo orderInfo;
    /**
     * Each list is an ArrayList subclass that carries its own header fields (order ids,
     * timestamps, money) besides the products. Any of the five may be null.
     */
    OrderProductList shipOrderProductList;
    OrderProductList receiptOrderProductList;
    OrderProductList returnOrderProductList;
    OrderProductList backOrderProductList;
    OrderProductList afsOrderProductList;

    public OrderPage() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public float getFreight() {
        return freight;
    }

    public void setFreight(float freight) {
        this.freight = freight;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public void setCouponMoney(String couponMoney) {
        this.couponMoney = couponMoney;
    }

    public boolean isCanCashPay() {
        return canCashPay;
    }

    public void setCanCashPay(boolean canCashPay) {
        this.canCashPay = canCashPay;
    }

    public boolean is_confirm() {
        return is_confirm;
    }

    public void setIs_confirm(boolean is_confirm) {
        this.is_confirm = is_confirm;
    }

    public boolean isCanReportError() {
        return canReportError;
    }

    public void setCanReportError(boolean canReportError) {
        this.canReportError = canReportError;
    }

    public DriverPayInfo getDriver_pay_info() {
        return driver_pay_info;
    }

    public void setDriver_pay_info(DriverPayInfo driver_pay_info) {
        this.driver_pay_info = driver_pay_info;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public OrderProductList getReceiptOrderProductList() {
        return receiptOrderProductList;
    }

    public OrderProductList getReturnOrderProductList() {
        return returnOrderProductList;
    }

    public OrderProductList getShipOrderProductList() {
        return shipOrderProductList;
    }

    @Override
    public void setDataKey(String dataKey) {

    }

    @Override
    public String getDataKey() {
        return null;
    }

    public void setReceiptOrderProductList(OrderProductList receiptOrderProductList) {
        this.receiptOrderProductList = receiptOrderProductList;
    }

    public void setReturnOrderProductList(OrderProductList returnOrderProductList) {
        this.returnOrderProductList = returnOrderProductList;
    }

    public void setShipOrderProductList(OrderProductList shipOrderProductList) {
        this.shipOrderProductList = shipOrderProductList;
    }

    @Override
    public String toString() {
        return "OrderPage{" +
                "orderInfo=" + orderInfo +
                ", shipOrderProductList=" + shipOrderProductList +
                ", receiptOrderProductList=" + receiptOrderProductList +
                ", returnOrderProductList=" + returnOrderProductList +
                ", couponMoney='" + couponMoney + '\'' +
                ", canConfirm=" + canConfirm +
                '}';
    }

    public boolean isCanConfirm() {
        return canConfirm;
    }

    public void setCanConfirm(boolean canConfirm) {
        this.canConfirm = canConfirm;
    }

    /**
     * Like afsOrderProductList, it has a getter and setter but is left out of toString.
     */
    public OrderProductList getBackOrderProductList() {
        return backOrderProductList;
    }

    public void setBackOrderProductList(OrderProductList backOrderProductList) {
        this.backOrderProductList = backOrderProductList;
    }

    public OrderProductList getAfsOrderProductList() {
        return afsOrderProductList;
    }

    public void setAfsOrderProductList(OrderProductList afsOrderProductList) {
        this.afsOrderProductList = afsOrderProductList;
    }
}
