/*
 * Has no fields; it satisfies BaseBean with a getDataKey that returns null and a setDataKey that
 * ignores its argument.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

public class WeixinPayInfo implements BaseBean {
    public WeixinPayInfo() {
        // never true; only keeps a reference to Hack
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String dataKey) {
    }

}
