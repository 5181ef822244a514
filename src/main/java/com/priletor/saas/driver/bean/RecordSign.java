/*
 * Wraps a single sign string as a BaseBean; getDataKey returns null and setDataKey ignores its
 * input, so sign is the only data carried.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

public class RecordSign implements BaseBean {

    /**
     * Null until setSign is called.
     */
    private String sign;

    public RecordSign() {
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

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
