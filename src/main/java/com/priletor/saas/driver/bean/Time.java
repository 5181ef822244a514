/*
 * Holds one selectable picker entry: a start time in milliseconds, an upper bound, a level and
 * display text. TimesPickerData arranges these entries into first-level and second-level lists and
 * finds them by comparing timeMillis. getDataKey always returns null and setDataKey ignores its
 * argument.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;
import com.fenvetia.support.picker.PickerItem;

public class Time extends PickerItem implements BaseBean {

    private long timeMillis;
    private long upperTimeMillis;
    private int level;
    private String text;

    public Time() {
        // never true; only keeps a reference to Hack
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public Time(long timeMillis, String name, long upperTimeMillis, int level, String text) {
        this.timeMillis = timeMillis;
        this.upperTimeMillis = upperTimeMillis;
        this.level = level;
        this.text = text;
        // The name is passed to the inherited setName rather than kept in a field of this class.
        setName(name);
    }

    @Override
    public String getDataKey() {
        return null;
    }

    public int getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public long getUpperTimeMillis() {
        return upperTimeMillis;
    }

    @Override
    public void setDataKey(String dataKey) {
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimeMillis(int timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setUpperTimeMillis(int upperTimeMillis) {
        this.upperTimeMillis = upperTimeMillis;
    }

}
