/*
 * Acts as a list of RecycleMoney entries by extending ArrayList, and adds one extra total string
 * alongside the elements. Each RecycleMoney holds an sku id, an int qty, a unit, and money and
 * name as strings. Money and total are kept as text, so no arithmetic happens here. Both the list
 * and its element type implement BaseBean with a null data key.
 */
package com.priletor.saas.driver.bean;

import android.text.TextUtils;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

public class RecycleMoneyList extends ArrayList<RecycleMoneyList.RecycleMoney> implements BaseBean {

    public RecycleMoneyList() {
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
     * Separate from the list elements. Nothing here sums the entries into it, so it stays null
     * until setTotal is called.
     */
    private String total;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Element type of the enclosing list; its fields are independent of the list's total.
     */
    public static class RecycleMoney implements BaseBean {

        private String recycleSkuId;
        private int qty;
        private String unit;
        private String money;
        private String name;

        public RecycleMoney() {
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

        public String getMoney() {
            return money;
        }

        public String getName() {
            return name;
        }

        public int getQty() {
            return qty;
        }

        public String getRecycleSkuId() {
            return recycleSkuId;
        }

        /**
         * A null or empty unit yields "", so display code can append it directly; the field is not
         * changed.
         */
        public String getUnit() {
            return TextUtils.isEmpty(unit) ? "" : unit;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }

        public void setRecycleSkuId(String recycleSkuId) {
            this.recycleSkuId = recycleSkuId;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
