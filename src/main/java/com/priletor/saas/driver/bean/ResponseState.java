/*
 * Carries no fields. It is a BaseBean whose data key is always null and whose setter discards its
 * input, so it serves only as a type with no payload.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

public class ResponseState implements BaseBean {

    public ResponseState() {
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
}
