/*
 * Stores URLs for an image at several sizes and returns one for a requested Size, falling back to
 * the nearest other non-empty URL when the wanted one is missing. TextUtils.isEmpty treats null
 * and empty strings alike, so both count as missing.
 */
package com.priletor.saas.driver.bean;

import android.text.TextUtils;

import com.fenvetia.http.hook.BaseBean;

public class Image implements BaseBean {
    public enum Size {
        TINY, SAMALL, MEDIUM, LARGE,
    }

    String id;
    String origin;
    String large;
    String medium;
    String small;
    String tiny;

    public String getId() {
        return id;
    }

    /**
     * Returns origin as stored, with no fallback.
     */
    public String getOrigin() {
        return origin;
    }

    /**
     * Tries origin, then large, medium, small and tiny, so origin is chosen even before large; it
     * returns null only if all five are empty.
     */
    private String getLarge() {
        if (!TextUtils.isEmpty(origin)) {
            return origin;
        }
        if (!TextUtils.isEmpty(large)) {
            return large;
        }
        if (!TextUtils.isEmpty(medium)) {
            return medium;
        }
        if (!TextUtils.isEmpty(small)) {
            return small;
        }
        if (!TextUtils.isEmpty(tiny)) {
            return tiny;
        }
        return null;
    }

    /**
     * Tries medium, small, large, then tiny, and never uses origin; for example, with only large
     * and tiny set it returns large.
     */
    private String getMedium() {
        if (!TextUtils.isEmpty(medium)) {
            return medium;
        }
        if (!TextUtils.isEmpty(small)) {
            return small;
        }
        if (!TextUtils.isEmpty(large)) {
            return large;
        }
        if (!TextUtils.isEmpty(tiny)) {
            return tiny;
        }
        return null;
    }

    /**
     * Tries small, tiny, medium, then large, so smaller sizes come before larger ones.
     */
    private String getSmall() {
        if (!TextUtils.isEmpty(small)) {
            return small;
        }
        if (!TextUtils.isEmpty(tiny)) {
            return tiny;
        }
        if (!TextUtils.isEmpty(medium)) {
            return medium;
        }
        if (!TextUtils.isEmpty(large)) {
            return large;
        }
        return null;
    }

    /**
     * Tries tiny, small, medium, then large, so an image with only origin set gives null here.
     */
    private String getTiny() {
        if (!TextUtils.isEmpty(tiny)) {
            return tiny;
        }
        if (!TextUtils.isEmpty(small)) {
            return small;
        }
        if (!TextUtils.isEmpty(medium)) {
            return medium;
        }
        if (!TextUtils.isEmpty(large)) {
            return large;
        }
        return null;
    }

    /**
     * A null size matches no branch and returns null, and so does an image whose candidate URLs
     * are all empty.
     */
    public String getImageUrl(Size size) {
        return size == Size.SAMALL ? getSmall()
                : size == Size.MEDIUM ? getMedium()
                : size == Size.LARGE ? getLarge()
                : size == Size.TINY ? getTiny() : null;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public void setTiny(String tiny) {
        this.tiny = tiny;
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String key) {

    }
}
