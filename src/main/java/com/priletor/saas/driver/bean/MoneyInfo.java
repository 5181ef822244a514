/*
 * Wraps one money value as a String, 0 in the sample, so callers must parse it before arithmetic;
 * the data-key methods do nothing.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

public class MoneyInfo implements BaseBean {

    /**
     * money : 0
     */

    private String money;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String key) {

    }
}
