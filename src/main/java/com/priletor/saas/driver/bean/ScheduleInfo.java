/*
 * Stores an int status, a long orderTime, an isOrder flag and a msg string. Until set, these
 * default to zero, false or null. The BaseBean key methods hold nothing.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

/**
 * 安排送货返回的信息
 */
public class ScheduleInfo implements BaseBean {

    private int status;
    /**
     * Kept as a raw long with no unit conversion here.
     */
    private long orderTime;
    /**
     * Exposed as isOrder and setOrder, so the setter name drops the is prefix.
     */
    private boolean isOrder;
    private String msg;

    public ScheduleInfo() {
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

    public String getMsg() {
        return msg;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public int getStatus() {
        return status;
    }

    public boolean isOrder() {
        return isOrder;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOrder(boolean order) {
        isOrder = order;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
