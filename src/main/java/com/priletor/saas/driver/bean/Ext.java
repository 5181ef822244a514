/*
 * Wraps one ImageList behind a getter and setter; the field stays null until setImageList is
 * called.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

public class Ext implements BaseBean {
    public ImageList getImageList() {
        return imageList;
    }

    public void setImageList(ImageList imageList) {
        this.imageList = imageList;
    }

    ImageList imageList;

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String key) {

    }
}
