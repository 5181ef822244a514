/*
 * Wraps a WaybillListAdapter in a header/footer adapter that adds a zero-size spacer header and a
 * ListFootView footer; the public methods show the footer in its finished, loading or refreshing
 * state, or hide it.
 */
package com.priletor.saas.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.bean.WaybillList;
import com.priletor.saas.driver.ui.view.ListFootView;
import com.fenvetia.support.view.HeaderFooterRecyclerViewAdapter;

public class WaybillAdapter extends HeaderFooterRecyclerViewAdapter<WaybillListAdapter> {

    private View spacerView;
    private ListFootView footView;

    public WaybillAdapter(Context context, WaybillList orders, WaybillListAdapter.OnWaybillActionListener listener) {
        super(new WaybillListAdapter(context, orders, listener));
        initViews(context);
    }

    /**
     * A null context falls back to the application instance, so the header and footer can still be
     * built.
     */
    private void initViews(Context context) {
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        spacerView = new View(context);
        spacerView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        addHeader(spacerView);
        footView = new ListFootView(context);
        addFooter(footView);
    }

    /**
     * Each show method makes the footer visible before switching its state, so calling one after
     * hideFooter brings the footer back.
     */
    public void showFinished() {
        setFootersVisible(true);
        footView.showFinish();
    }

    public void showLoading() {
        setFootersVisible(true);
        footView.showLoading();
    }

    public void showRefreshing() {
        setFootersVisible(true);
        footView.showRefresh();
    }

    public void hideFooter() {
        setFootersVisible(false);
    }
}
