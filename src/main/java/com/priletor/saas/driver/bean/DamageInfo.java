/*
 * Ties an after-sales order id and a damage order id to the DriverPayInfo that holds their payment
 * state; all values pass through plain setters and getters.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

public class DamageInfo implements BaseBean {
    private String afs_order_id;
    private String damage_order_id;

    public DriverPayInfo getDriver_pay_info() {
        return driver_pay_info;
    }

    public void setDriver_pay_info(DriverPayInfo driver_pay_info) {
        this.driver_pay_info = driver_pay_info;
    }

    /**
     * Null until set; DriverPayInfo has its own damage_order_id, and nothing here keeps it in step
     * with the one in this class.
     */
    private DriverPayInfo driver_pay_info;

    public String getAfs_order_id() {
        return afs_order_id;
    }

    public void setAfs_order_id(String afs_order_id) {
        this.afs_order_id = afs_order_id;
    }

    public String getDamage_order_id() {
        return damage_order_id;
    }

    public void setDamage_order_id(String damage_order_id) {
        this.damage_order_id = damage_order_id;
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String key) {

    }
}
