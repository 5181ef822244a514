/*
 * Carries one boolean, scalar, behind plain accessors; getDataKey returns null and setDataKey
 * ignores its argument, as in the other beans here.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

public class CombineReceiptbean implements BaseBean {


    private boolean scalar;

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String key) {

    }

    public boolean isScalar() {
        return scalar;
    }

    public void setScalar(boolean scalar) {
        this.scalar = scalar;
    }
}
