/*
 * An ArrayList of CombineShopOrder that also carries an is_begin flag and satisfies BaseBean.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;
import java.util.Collection;

public class CombineShopOrderList extends ArrayList<CombineShopOrder> implements BaseBean {

    private boolean is_begin;

    public CombineShopOrderList() {
    }

    /**
     * Copies the given elements into the new list; is_begin starts false, since only setIs_begin
     * changes it.
     */
    public CombineShopOrderList(Collection<? extends CombineShopOrder> collection) {
        super(collection);
    }

    public boolean is_begin() {
        return is_begin;
    }

    public void setIs_begin(boolean is_begin) {
        this.is_begin = is_begin;
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String key) {

    }
}
