/*
 * Represents a page of waves as a list of WaveList objects, where each WaveList is itself a list
 * of Wave records plus an id. Both levels extend ArrayList, so they are filled and read with the
 * usual list methods.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

public class WavePage extends ArrayList<WavePage.WaveList> implements BaseBean {

    public WavePage() {
        // never true; only keeps a reference to Hack
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String dataKey) {

    }

    /**
     * The id belongs to the group as a whole, not to any single Wave in it.
     */
    public static class WaveList extends ArrayList<Wave> implements BaseBean {
        private String id;

        public WaveList() {
            // never true; only keeps a reference to Hack
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public String getDataKey() {
            return null;
        }

        @Override
        public void setDataKey(String dataKey) {

        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
