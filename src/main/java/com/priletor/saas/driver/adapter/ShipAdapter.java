/*
 * Wraps a ShipListAdapter in HeaderFooterRecyclerViewAdapter, adding an empty header view and a
 * ListFootView footer whose state signals paging: loading, finished, error with refresh, or
 * hidden. setOrders passes order data straight to the wrapped adapter.
 */
package com.priletor.saas.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.bean.OrderListPage;
import com.priletor.saas.driver.ui.view.ListFootView;
import com.fenvetia.support.view.HeaderFooterRecyclerViewAdapter;

public class ShipAdapter extends HeaderFooterRecyclerViewAdapter<ShipListAdapter> {
    private View headerView;
    private ListFootView footView;

    public ShipAdapter(Context context, int listType) {
        super(new ShipListAdapter(context, listType));
        initViews(context);
    }

    public ShipAdapter(Context context, int listType,
            ShipListAdapter.OnDamagePayListener onDamagePayListener) {
        super(new ShipListAdapter(onDamagePayListener, listType, context));
        initViews(context);
    }

    private void initViews(Context context) {
        // Falls back to the application instance as context when none is given, so the views can
        // still be built.
        if (context == null) {
            context = BaseApplication.getInstance();
        }

        headerView = new View(context);
        // A zero-by-zero size keeps the header from taking any space.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        addHeader(headerView);
        footView = new ListFootView(context);
        addFooter(footView);
    }

    /**
     * Each show method turns the footer back on first, since disableLoadMore may have hidden it.
     */
    public void showFootFinish() {
        setFootersVisible(true);
        footView.showFinish();
    }

    public void setOrders(OrderListPage orders) {
        getWrappedAdapter().setOrderList(orders);
    }

    public void showFootLoading() {
        setFootersVisible(true);
        footView.showLoading();
    }

    public void showFootError() {
        setFootersVisible(true);
        footView.showRefresh();
    }

    public void disableLoadMore() {
        setFootersVisible(false);
    }

}
