/*
 * A list of Image that also satisfies BaseBean.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

public class ImageList extends ArrayList<com.priletor.saas.driver.bean.Image> implements BaseBean {

    /**
     * Uses LARGE for every entry, so origin wins when set; an image with no URLs adds null, which
     * keeps one result entry per image.
     */
    public ArrayList<String> toArrayListString() {
        ArrayList<String> list = new ArrayList<>();
        for (Image image : this) {
            list.add(image.getImageUrl(Image.Size.LARGE));
        }
        return list;
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String key) {

    }
}
