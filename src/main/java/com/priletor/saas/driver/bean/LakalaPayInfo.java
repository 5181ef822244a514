/*
 * Holds the status, title, result, two payment ids, an amount and module fields for a payment
 * call, each behind a plain getter and setter with no checks.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

/**
 * 描述   调取拉卡拉支付控件的参数
 */
public class LakalaPayInfo implements BaseBean {
    private String status;
    private String title;//订单摘要
    private String result;
    /**
     * pay_detail_id and pay_id are separate String ids, and nothing here ties one to the other.
     */
    private String pay_detail_id;
    private String pay_id;
    /**
     * Unlike the String amounts in the other beans, money is a float, so it holds about seven
     * significant digits and is 0.0 until set.
     */
    private float money;
    private String module;
    private String module_type;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getPay_detail_id() {
        return pay_detail_id;
    }

    public void setPay_detail_id(String pay_detail_id) {
        this.pay_detail_id = pay_detail_id;
    }

    public String getPay_id() {
        return pay_id;
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getModule_type() {
        return module_type;
    }

    public void setModule_type(String module_type) {
        this.module_type = module_type;
    }
    @Override
    public String getDataKey() {
        return null;
    }

    /**
     * Ignores its argument, so getDataKey still returns null after a call.
     */
    @Override
    public void setDataKey(String s) {

    }
}
