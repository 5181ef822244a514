/*
 * An ArrayList of OrderProduct that also carries header data for the group: shipping, receipt,
 * return and after-sale order ids, timestamps, money, counts and delayType. hasReceipted and
 * hasReturned take their answer only from whether the receipt or return order id is non-empty. The
 * remaining members are plain accessors. Header fields are independent of the elements, and
 * toString is inherited from ArrayList, so printing shows the products but none of these fields.
 */
package com.priletor.saas.driver.bean;

import android.text.TextUtils;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

public class OrderProductList extends ArrayList<OrderProduct> implements BaseBean {
    private String shippingOrderId;
    private String skuCount;
    /**
     * A String here, whereas OrderListPage keeps its total as an int. It is never compared with
     * size().
     */
    private String total;

    private String receiptOrderId;
    private long receiptAt;

    private String returnOrderId;
    private long returnAt;
    private float money;
    /**
     * Defaults to 0 when never set. Nothing in this class interprets it.
     */
    private int delayType;
    private String afs_money;

    private String afsCount;
    private String afsReturnOrderId;

    public OrderProductList() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public String getAfsCount() {
        return afsCount;
    }

    public void setAfsCount(String afsCount) {
        this.afsCount = afsCount;
    }

    public String getAfsReturnOrderId() {
        return afsReturnOrderId;
    }

    public void setAfsReturnOrderId(String afsReturnOrderId) {
        this.afsReturnOrderId = afsReturnOrderId;
    }

    public void setAfs_money(String afs_money) {
        this.afs_money = afs_money;
    }

    public String getAfs_money() {
        return afs_money;
    }

    @Override
    public void setDataKey(String dataKey) {

    }

    @Override
    public String getDataKey() {
        return null;
    }

    public long getReceiptAt() {
        return receiptAt;
    }

    public String getReceiptOrderId() {
        return receiptOrderId;
    }

    public String getReturnOrderId() {
        return returnOrderId;
    }

    public long getReturnAt() {
        return returnAt;
    }

    public int getDelayType() {
        return delayType;
    }

    public float getMoney() {
        return money;
    }

    public String getShippingOrderId() {
        return shippingOrderId;
    }

    public String getSkuCount() {
        return skuCount;
    }

    public void setDelayType(int delayType) {
        this.delayType = delayType;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setReceiptAt(long receiptAt) {
        this.receiptAt = receiptAt;
    }

    public void setReceiptOrderId(String receiptOrderId) {
        this.receiptOrderId = receiptOrderId;
    }

    public void setReturnAt(long returnAt) {
        this.returnAt = returnAt;
    }

    public void setReturnOrderId(String returnOrderId) {
        this.returnOrderId = returnOrderId;
    }

    public void setShippingOrderId(String shippingOrderId) {
        this.shippingOrderId = shippingOrderId;
    }

    public void setSkuCount(String skuCount) {
        this.skuCount = skuCount;
    }

    public boolean hasReceipted() {

        // Decided only by receiptOrderId: null or "" gives false even when receiptAt is set, and
        // any non-empty id, even " ", gives true.
        return !TextUtils.isEmpty(receiptOrderId);
    }

    public boolean hasReturned() {
        // Same rule as hasReceipted, using returnOrderId. returnAt is not consulted.
        return !TextUtils.isEmpty(returnOrderId);

    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
