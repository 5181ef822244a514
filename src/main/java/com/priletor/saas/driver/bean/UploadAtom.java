/*
 * Holds one image upload record: a ship id, the images string, a timestamp and dbId, all kept as
 * strings and read back unchanged through the getters and setters.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;

public class UploadAtom {
    String shipId;
    String images;
    String timestamp;
    String dbId;

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public UploadAtom() {
        // never true; only keeps a reference to Hack
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * The first argument fills dbId, not shipId; the other three go to the fields of the same
     * names.
     */
    public UploadAtom(String id, String shipId, String images, String timestamp) {
        this.dbId = id;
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
