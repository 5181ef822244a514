/*
 * Groups a recycling record: recycleId, status and money strings, two boolean flags and a list of
 * RecycleItems. Each RecycleItems entry holds two Recycle slots, recycle1 and recycle2, and either
 * may be null. Fields are only stored and returned through accessors. The boolean setters drop the
 * is prefix of their fields.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

public class RecyclePage implements BaseBean {

    private String recycleId;
    private String status;
    private String money;
    /**
     * Read via isRecycle and written via setRecycle; false until set.
     */
    private boolean isRecycle;
    private boolean isDelivered;
    /**
     * Null until setRecycles; the getter returns this same list instance.
     */
    private ArrayList<RecycleItems> recycles;

    public RecyclePage() {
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

    public String getRecycleId() {
        return recycleId;
    }

    public ArrayList<RecycleItems> getRecycles() {
        return recycles;
    }

    public String getStatus() {
        return status;
    }

    public boolean isDelivered() {
        return isDelivered;
    }

    public boolean isRecycle() {
        return isRecycle;
    }

    public void setDelivered(boolean delivered) {
        isDelivered = delivered;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setRecycle(boolean recycle) {
        isRecycle = recycle;
    }

    public void setRecycleId(String recycleId) {
        this.recycleId = recycleId;
    }

    public void setRecycles(ArrayList<RecycleItems> recycles) {
        this.recycles = recycles;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Does not implement BaseBean, unlike the outer class.
     */
    public static class RecycleItems {

        private Recycle recycle2;
        private Recycle recycle1;

        public RecycleItems() {
            // Never runs; only references Hack.
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        public Recycle getRecycle1() {
            return recycle1;
        }

        public Recycle getRecycle2() {
            return recycle2;
        }

        public void setRecycle1(Recycle recycle1) {
            this.recycle1 = recycle1;
        }

        public void setRecycle2(Recycle recycle2) {
            this.recycle2 = recycle2;
        }
    }

}
