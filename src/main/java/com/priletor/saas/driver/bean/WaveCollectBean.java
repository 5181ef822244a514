package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

/**
 * The goods to collect for one wave. collect stays null until setCollect is called.
 */
public class WaveCollectBean implements BaseBean {

    private ArrayList<CollectBean> collect;

    public WaveCollectBean() {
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

    public ArrayList<CollectBean> getCollect() {
        return collect;
    }

    public void setCollect(ArrayList<CollectBean> collect) {
        this.collect = collect;
    }

    /**
     * One goods line: name, quantity, sale unit and supply code, all as strings, plus whether the
     * driver has ticked it off.
     */
    public static class CollectBean {
        private String name;
        private String qty;
        private String saleUnit;
        private String code;
        private boolean checked;

        public CollectBean() {
            // never true; only keeps a reference to Hack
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

        public String getQty() {
            return qty;
        }

        public void setQty(String qty) {
            this.qty = qty;
        }

        public void setSaleUnit(String saleUnit) {
            this.saleUnit = saleUnit;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
