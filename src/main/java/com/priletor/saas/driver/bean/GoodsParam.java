/*
 * Holds qty, detail_id and sku_id as text, set once by the constructor; the fields are private and
 * have no getters or setters, so other classes reach them only by reflection, for example through
 * a JSON serializer.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

public class GoodsParam implements BaseBean {


    /**
     * qty : 0
     * detail_id : 001
     * sku_id : 25:10068:17490
     */

    private String qty;
    private String detail_id;
    private String sku_id;

    public GoodsParam(String qty, String detail_id, String sku_id) {
        this.qty = qty;
        this.detail_id = detail_id;
        this.sku_id = sku_id;
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String key) {

    }
}
