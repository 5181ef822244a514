/*
 * Concrete header for the combined shipping detail screen. bindDetail stores the main order number
 * before delegating to bindData, because bindData prints mainOrderNo in the header and would
 * otherwise show a stale or null value.
 */
package com.priletor.saas.driver.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.priletor.saas.driver.bean.Address;
import com.priletor.saas.driver.bean.CombineOrderPage;

public class CombineShippingDetailHeaderView extends CombineBaseShipHeaderView {

	public CombineShippingDetailHeaderView(Context context) {
		super(context);
	}

	public CombineShippingDetailHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CombineShippingDetailHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void bindDetail(CombineOrderPage orderPage, Address address, String mainOrderNo) {

		this.mainOrderNo = mainOrderNo;
		super.bindData(orderPage, address);
	}

}
