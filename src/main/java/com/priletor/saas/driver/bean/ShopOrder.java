/*
 * Describes one shop's orders: a user id, a waybill number, a wheelbarrowf string, an Address and
 * a list of OrderInfo. Apart from plain accessors, getStatisticShoppingOrderIds joins the shipping
 * order id of each OrderInfo into one comma-separated string. The BaseBean key methods store
 * nothing.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;

public class ShopOrder implements BaseBean {

    private String soUserId;
    private String waybillNo;
    private String wheelbarrowf;
    private Address address;
    private ArrayList<OrderInfo> orders;

    public ShopOrder() {
        // Never runs; only references Hack.
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String s) {

    }

    public Address getAddress() {
        return address;
    }

    public ArrayList<OrderInfo> getOrders() {
        return orders;
    }

    public String getSoUserId() {
        return soUserId;
    }

    /**
     * Returns "" when orders is null or empty. For three orders with ids a, b and c, the loop
     * appends a, b and c in turn with a comma after each but the last, giving "a,b,c". A null id
     * is appended as the text "null". A null element in the list throws a NullPointerException.
     */
    public String getStatisticShoppingOrderIds() {
        StringBuilder stringBuilder = new StringBuilder();
        if (orders != null) {
            for (int i = 0; i < orders.size(); i++) {
                OrderInfo orderInfo = orders.get(i);
                stringBuilder.append(orderInfo.getShippingOrderId());
                // Comparing with size() - 1 keeps a trailing comma off the last id.
                if (i != orders.size() - 1) {
                    stringBuilder.append(",");
                }
            }
        }
        return stringBuilder.toString();
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public String getWheelbarrowf() {
        return wheelbarrowf;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setOrders(ArrayList<OrderInfo> orders) {
        this.orders = orders;
    }

    public void setSoUserId(String soUserId) {
        this.soUserId = soUserId;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public void setWheelbarrowf(String wheelbarrowf) {
        this.wheelbarrowf = wheelbarrowf;
    }
}
