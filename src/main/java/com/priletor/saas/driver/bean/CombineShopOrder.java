/*
 * Describes a combined shop order: a route id, an Address, and a list of Order entries, each
 * pairing a type and a parent id with a list of child ids. It is filled through setters and read
 * through getters, with no logic of its own.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

import java.util.List;

public class CombineShopOrder implements BaseBean {

    public static class Order {
        /**
         * Starts as an empty string, so getType returns "" rather than null until something sets
         * it.
         */
        private String type = "";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getParent_id() {
            return parent_id;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public List<String> getChildrenId() {
            return childrenId;
        }

        public void setChildrenId(List<String> childrenId) {
            this.childrenId = childrenId;
        }

        private String parent_id;

        private List<String> childrenId;
    }

    private String route_id;
    private Address address_info;
    /**
     * Stays null until setFid_list is called, so readers must check before iterating.
     */
    private List<Order> fid_list;

    public List<Order> getFid_list() {
        return fid_list;
    }

    public String getroute_id() {
        return route_id;
    }

    public void setroute_id(String route_id) {
        this.route_id = route_id;
    }

    public void setFid_list(List<Order> fid_list) {
        this.fid_list = fid_list;
    }

    public Address getAddress_info() {
        return address_info;
    }

    public void setAddress_info(Address address_info) {
        this.address_info = address_info;
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String key) {

    }
}
