/*
 * Wraps AfterSalesAdapter in a header/footer adapter, adding an empty header and a ListFootView
 * footer whose state the list screen switches between loading, no-more, error-retry and hidden.
 */
package com.priletor.saas.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.bean.AfsListResult;
import com.priletor.saas.driver.ui.view.ListFootView;
import com.fenvetia.support.view.HeaderFooterRecyclerViewAdapter;

/**
 * 售后退货单列表页面列表适配器。
 */
public class AfSalesAdapter extends HeaderFooterRecyclerViewAdapter<AfterSalesAdapter> {
    /** 列表底部布局 */
    private ListFootView footView;

    private View headerView;

    public AfSalesAdapter(Context context, AfsListResult result, AfterSalesAdapter.AfsItemListener listener) {
        super(new AfterSalesAdapter(result, listener));
        initViews(context);
    }

    private void initViews(Context context) {
        // A null context falls back to the application instance, so the views can still be built.
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        headerView = new View(context);
        // Zero width and height keep the header from taking any visible space.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        addHeader(headerView);

        footView = new ListFootView(context);
        addFooter(footView);
    }

    /**
     * Each show method makes the footers visible before setting the footer's state, so calling one
     * after hideFooter brings the footer back.
     */
    public void showNoMore() {
        setFootersVisible(true);
        footView.showFinish();
    }

    public void showLoading() {
        setFootersVisible(true);
        footView.showLoading();
    }

    public void showError() {
        setFootersVisible(true);
        footView.showRefresh();
    }

    public void hideFooter() {
        setFootersVisible(false);
    }

}
