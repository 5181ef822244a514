package com.fenvetia.support.picker;

import com.dodola.rocoo.Hack;

/**
 * An entry of a picker wheel; the name is the text the wheel shows.
 */
public class PickerItem {

    private String name;

    public PickerItem() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
