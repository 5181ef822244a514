/*
 * Fills the header of a finished order on top of the base header binding. It shows an arrival time
 * when the receipt or return product list reports completion and hides the waybill number. It then
 * shows the driver's payment amount and time according to the payment status string.
 */
package com.priletor.saas.driver.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elianshang.tools.DateFormatter;
import com.priletor.saas.driver.bean.DriverPayInfo;
import com.priletor.saas.driver.bean.OrderPage;
import com.priletor.saas.driver.bean.OrderProductList;

/**
 * 已完成订单
 */

public class ShippedDetailHeaderView extends BaseShipHeaderView implements View.OnClickListener {
    public ShippedDetailHeaderView(Context context) {
        super(context);
    }

    public ShippedDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShippedDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The base binding runs first, and the block below proceeds only when the inherited orderInfo
     * is non-null; latLng is kept in the inherited latitude field.
     */
    public void bindOrder(OrderPage orderInfo, String latLng) {
        super.bindOrder(orderInfo);
        this.latitude = latLng;

        if (this.orderInfo != null) {
            timeView.setVisibility(View.VISIBLE);
            waybillNoView.setVisibility(View.GONE);

            OrderProductList receiptOrderProductList = orderInfo.getReceiptOrderProductList();
            OrderProductList returnOrderProductList = orderInfo.getReturnOrderProductList();
            // Receipt is checked before return, and both give the same arrival text. When neither
            // has completed, the time view is still made visible but its text is left unchanged.
            if (receiptOrderProductList != null && receiptOrderProductList.hasReceipted()) {
                try {
                    // getArriveAt is multiplied by 1000, from seconds to milliseconds, and the
                    // long literal keeps the product in long arithmetic. Any formatting exception
                    // is printed and the text is skipped.
                    timeView.setText("送达时间：" + DateFormatter.format(this.orderInfo.getArriveAt() * 1000L, "yyyy/MM/dd HH:mm"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (returnOrderProductList != null && returnOrderProductList.hasReturned()) {
                try {
                    timeView.setText("送达时间：" + DateFormatter.format(this.orderInfo.getArriveAt() * 1000L, "yyyy/MM/dd HH:mm"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            DriverPayInfo driverPayInfo = orderInfo.getDriver_pay_info();
            // With no pay info, both driver views keep whatever visibility they already had.
            // Status "2" shows the unpaid amount, "0" shows the paid amount, and any other value
            // hides the amount view.
            if (driverPayInfo != null) {
                if ("2".equals(driverPayInfo.getPay_status())) {
                    driverMoneyView.setVisibility(View.VISIBLE);
                    driverMoneyView.setText("司机待支付金额" + driverPayInfo.getUnpay_money());
                } else if ("0".equals(driverPayInfo.getPay_status())) {
                    driverMoneyView.setVisibility(View.VISIBLE);
                    driverMoneyView.setText("司机支付金额:" + driverPayInfo.getPay_money());
                } else {
                    driverMoneyView.setVisibility(View.GONE);
                }

                // Only status "0" shows the payment time; every other status hides it.
                if ("0".equals(driverPayInfo.getPay_status())) {
                    driverTimeView.setVisibility(View.VISIBLE);
                    driverTimeView.setText("司机支付时间" + driverPayInfo.getPayat());
                } else {
                    driverTimeView.setVisibility(View.GONE);
                }
            }
        }
    }
}
