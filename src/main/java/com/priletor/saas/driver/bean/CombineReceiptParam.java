/*
 * Builds a JSON array of shipping orders, each with its own SKU list and after-sales SKU list.
 * Callers create SkuParam values through the constructor, attach them to OrderParam objects with
 * setters, pass the list to setParam, then call getJson. Field names are snake_case, so Gson's
 * default naming writes them unchanged as the JSON keys.
 */
package com.priletor.saas.driver.bean;

import com.google.gson.Gson;

import java.util.List;

public class CombineReceiptParam{


    /**
     * param : [{"shipping_order_id":"201611071100728bkeAT","sku_list":[{"sku_id":"1129210261","qty":"2"}],"afs_sku_list":[{"sku_id":"11292102612","qty":"2"}]},{"shipping_order_id":"20161108210529uxqwGb","sku_list":[{"sku_id":"1129210263","qty":"4"}],"afs_sku_list":[{"sku_id":"11292102634","qty":"2"}]}]
     */

    private List<OrderParam> param;


    public static class OrderParam {
        /**
         * 201611071100728bkeAT
         */

        String shipping_order_id;
        /**
         * sku_list : [{"sku_id":"1129210261","qty":"2"}]
         * afs_sku_list : [{"sku_id":"11292102612","qty":"2"}]
         */

        List<SkuParam> sku_list;
        /**
         * sku_id : 1129210261
         * qty : 2
         */

        List<SkuParam> afs_sku_list;

        public OrderParam() {
        }

        public List<SkuParam> getAfs_sku_list() {
            return afs_sku_list;
        }

        public String getShipping_order_id() {
            return shipping_order_id;
        }

        public List<SkuParam> getSku_list() {
            return sku_list;
        }

        public void setAfs_sku_list(List<SkuParam> afs_sku_list) {
            this.afs_sku_list = afs_sku_list;
        }

        public void setShipping_order_id(String shipping_order_id) {
            this.shipping_order_id = shipping_order_id;
        }

        public void setSku_list(List<SkuParam> sku_list) {
            this.sku_list = sku_list;
        }
    }

    /**
     * There are no getters, so Gson reads these fields by reflection; qty stays a String and is
     * written quoted, as "2" in the sample.
     */
    public static class SkuParam {
        /**
         * 1129210261
         */

        String sku_id;
        /**
         * 2
         */

        String qty;

        public SkuParam(String sku_id, String qty) {
            this.sku_id = sku_id;
            this.qty = qty;
        }
    }

    public CombineReceiptParam() {
    }

    /**
     * Serializes only the list, not this wrapper, so the result is a bare JSON array as in the
     * sample above; a new Gson is made per call, and a null list gives the text null.
     */
    public String getJson() {
        return new Gson().toJson(param);
    }

    public List<OrderParam> getParam() {
        return param;
    }

    public void setParam(List<OrderParam> param) {
        this.param = param;
    }
}
