/*
 * A list of Waybill objects that also carries a total count. total is set independently of the
 * list's contents, so it need not equal size().
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

public class WaybillList extends ArrayList<Waybill> implements BaseBean {

    private int total;

    public WaybillList() {
        // never true; only keeps a reference to Hack
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public String getDataKey() {
        return null;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public void setDataKey(String dataKey) {
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
