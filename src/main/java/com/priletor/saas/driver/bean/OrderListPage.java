/*
 * An ArrayList of OrderInfo that also carries a separate int total. The total is set through
 * setTotal and is not derived from size(), so it can differ from the number of elements held.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

public class OrderListPage extends ArrayList<OrderInfo> implements BaseBean {
    int total;

    public OrderListPage() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void setDataKey(String dataKey) {

    }

    @Override
    public String getDataKey() {
        return null;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }


}
