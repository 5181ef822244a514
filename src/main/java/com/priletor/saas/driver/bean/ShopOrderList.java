/*
 * A list of ShopOrder that also carries an is_begin flag. It extends ArrayList and implements
 * BaseBean with a null data key.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;
import java.util.Collection;

public class ShopOrderList extends ArrayList<ShopOrder> implements BaseBean {

    /**
     * Unlike the copying constructor, this one holds no Hack reference.
     */
    public ShopOrderList() {
    }

    /**
     * Copies the given collection's elements in its iteration order; a null collection throws
     * NullPointerException.
     */
    public ShopOrderList(Collection<? extends ShopOrder> collection) {
        super(collection);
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

    /**
     * Not part of the list contents; false until setIs_begin is called.
     */
    private boolean is_begin;

    public boolean is_begin() {
        return is_begin;
    }

    public void setIs_begin(boolean is_begin) {
        this.is_begin = is_begin;
    }
}
