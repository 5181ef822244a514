/*
 * Pairs a Waybill with an OrderListPage in one BaseBean. Both start null and are only stored and
 * returned; getDataKey is always null.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

/**
 * 通过运单号查看该运单的信息
 */
public class ScanWaybill implements BaseBean {

    /**
     * Set and read independently; nothing ties this waybill to the entries of orderListPage.
     */
    private Waybill waybill;
    private OrderListPage orderListPage;

    public ScanWaybill() {
        // Never runs; only references Hack.
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String s) {

    }

    public OrderListPage getOrderListPage() {
        return orderListPage;
    }

    public Waybill getWaybill() {
        return waybill;
    }

    public void setOrderListPage(OrderListPage orderListPage) {
        this.orderListPage = orderListPage;
    }

    public void setWaybill(Waybill waybill) {
        this.waybill = waybill;
    }
}
