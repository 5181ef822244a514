/*
 * Describes one recyclable item as flat fields: code, name, qty, recyclableNum and num counts, a
 * float price, two int codes cType and cCat, a unit and recycleSkuId. Values move only through
 * getters and setters with no checks between related counts. getUnit is the one getter that alters
 * its output: it turns a null or empty unit into an empty string so callers can append it without
 * a null check. The BaseBean key methods hold nothing.
 */
package com.priletor.saas.driver.bean;

import android.text.TextUtils;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

public class Recycle implements BaseBean {

    private String code;
    private String name;
    private int qty;
    /**
     * A float, so a price such as 0.1 is stored approximately.
     */
    private float price;
    private int cType;
    private int cCat;
    private int recyclableNum;
    private int num;
    private String unit;
    private String recycleSkuId;

    public Recycle() {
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

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public float getPrice() {
        return price;
    }

    public int getQty() {
        return qty;
    }

    public int getRecyclableNum() {
        return recyclableNum;
    }

    public String getRecycleSkuId() {
        return recycleSkuId;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. For example, unit null gives "", and unit "kg"
     * gives "kg". The stored field itself is left unchanged.
     */
    public String getUnit() {
        return TextUtils.isEmpty(unit) ? "" : unit;
    }

    public int getcCat() {
        return cCat;
    }

    public int getcType() {
        return cType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setRecyclableNum(int recyclableNum) {
        this.recyclableNum = recyclableNum;
    }

    public void setRecycleSkuId(String recycleSkuId) {
        this.recycleSkuId = recycleSkuId;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setcCat(int cCat) {
        this.cCat = cCat;
    }

    public void setcType(int cType) {
        this.cType = cType;
    }
}
