package com.priletor.saas.driver.bean;

import android.text.TextUtils;

import com.dodola.rocoo.Hack;

/**
 * One image waiting for upload: its file path and the time it was taken (may be null or "").
 * Two beans with the same path and timestamp are equal, so a set can drop an entry by a copy.
 */
public class UploadBean {
    private String path;
    private String timestamp;

    public UploadBean(String path, String timestamp) {
        this.path = path;
        this.timestamp = timestamp;
        // never true; only keeps a reference to Hack
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public String getPath() {
        return path;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UploadBean)) {
            return false;
        }
        UploadBean other = (UploadBean) o;
        return TextUtils.equals(path, other.path) && TextUtils.equals(timestamp, other.timestamp);
    }

    @Override
    public int hashCode() {
        int result = path == null ? 0 : path.hashCode();
        return 31 * result + (timestamp == null ? 0 : timestamp.hashCode());
    }
}
