/*
 * Holds the ship id, images and timestamp of an image upload as plain strings. It has the same
 * three fields as UploadAtom but no dbId, and it does not implement BaseBean.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;

public class UploadImageBean {
    String shipId;
    String images;
    String timestamp;

    public UploadImageBean() {
        // never true; only keeps a reference to Hack
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Stores the three values as given, with no checks for null or empty input.
     */
    public UploadImageBean(String shipId, String images, String timestamp) {
        this.shipId = shipId;
        this.images = images;
        this.timestamp = timestamp;
    }

    public String getImages() {
        return images;
    }

    public String getShipId() {
        return shipId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setShipId(String shipId) {
        this.shipId = shipId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
