/*
 * Carries update information (version, download url, type, description and an upgrade flag) and
 * keeps one shared instance in the static mUpgrade. getInstance creates that instance on first
 * use. clear drops it, so the next getInstance call returns a new, empty object.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

public class Upgrade implements BaseBean {
    private String version;
    private String url;
    private int type;
    private boolean isUpgrade;
    private String description;
    /**
     * It is public and mutable, so code can replace it directly without going through getInstance.
     */
    public static Upgrade mUpgrade = null;

    public static Upgrade getInstance() {
        if (mUpgrade == null) {
            mUpgrade = new Upgrade();
        }
        return mUpgrade;
    }

    public static void clear() {
        mUpgrade = null;
    }

    public Upgrade() {
        // never true; only keeps a reference to Hack
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public String getDataKey() {
        return null;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }


    /**
     * Only type 2 counts as forced; any other value, including the default 0, returns false.
     */
    public boolean isForceUpgrade() {
        return type == 2;
    }

    public boolean isUpgrade() {
        return isUpgrade;
    }

    @Override
    public void setDataKey(String dataKey) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsUpgrade(boolean isUpgrade) {
        this.isUpgrade = isUpgrade;
    }

    public void setType(int type) {
        this.type = type;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
