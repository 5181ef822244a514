/*
 * Header for an order still being delivered; beyond the base header it only adds a binding that
 * also stores a location string.
 */
package com.priletor.saas.driver.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.priletor.saas.driver.bean.OrderPage;

/**
 * 待完成订单
 */

public class ShippingDetailHeaderView extends BaseShipHeaderView {
    public ShippingDetailHeaderView(Context context) {
        super(context);
    }

    public ShippingDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShippingDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs the base order binding, then keeps latLng in the inherited latitude field without
     * changing any views.
     */
    public void bindOrder(OrderPage orderInfo, String latLng) {
        super.bindOrder(orderInfo);
        this.latitude = latLng;
    }
}
