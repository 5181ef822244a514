/*
 * Records a driver's payment state for a damage order: the status, the paid, refunded and unpaid
 * amounts, the payat value, and the related ids. Every field is a String with a plain getter and
 * setter, so no value is checked or computed here.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

public class DriverPayInfo implements BaseBean {

    /**
     * Amounts and status stay as text, so any sum or comparison, such as pay_money against
     * unpay_money, needs the caller to parse them and to handle null or empty values.
     */
    private String pay_status;
    private String pay_money;
    private String driver_id;
    private String refunded_money;
    private String unpay_money;

    public String getPayat() {
        return payat;
    }

    public void setPayat(String payat) {
        this.payat = payat;
    }

    private String payat;

    public String getDamage_order_id() {
        return damage_order_id;
    }

    public void setDamage_order_id(String damage_order_id) {
        this.damage_order_id = damage_order_id;
    }

    /**
     * A separate copy from the damage_order_id held in DamageInfo.
     */
    private String damage_order_id;


    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getPay_money() {
        return pay_money;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getRefunded_money() {
        return refunded_money;
    }

    public void setRefunded_money(String refunded_money) {
        this.refunded_money = refunded_money;
    }

    public String getUnpay_money() {
        return unpay_money;
    }

    public void setUnpay_money(String unpay_money) {
        this.unpay_money = unpay_money;
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String key) {

    }
}
