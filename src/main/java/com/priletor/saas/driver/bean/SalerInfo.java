/*
 * Holds seven string fields describing a sales contact: address_id, market_uid, sales_name, uid,
 * sales_account, status and contact_phone. Each has a plain getter and setter with no validation
 * or default, so any unset field reads as null. Field and accessor names keep their underscores
 * and match one to one. The BaseBean data key is always null, and setDataKey ignores its argument.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

public class SalerInfo implements BaseBean {

    private String address_id;
    private String market_uid;
    private String sales_name;
    private String uid;
    private String sales_account;
    /**
     * A string rather than a number, so comparisons need equals, not ==.
     */
    private String status;
    private String contact_phone;

    public SalerInfo() {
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

    public String getAddress_id() {
        return address_id;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getMarket_uid() {
        return market_uid;
    }

    public String getSales_account() {
        return sales_account;
    }

    public String getSales_name() {
        return sales_name;
    }

    public String getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public void setMarket_uid(String market_uid) {
        this.market_uid = market_uid;
    }

    public void setSales_account(String sales_account) {
        this.sales_account = sales_account;
    }

    public void setSales_name(String sales_name) {
        this.sales_name = sales_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
