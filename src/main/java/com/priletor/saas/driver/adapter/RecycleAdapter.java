/*
 * Wraps a RecycleListAdapter in a header-and-footer adapter, forwarding data and listener calls to
 * it and adding a header view built from the given order details.
 */
package com.priletor.saas.driver.adapter;

import android.content.Context;

import com.priletor.saas.driver.bean.RecyclePage;
import com.priletor.saas.driver.ui.view.RecycleHeaderView;
import com.fenvetia.support.view.HeaderFooterRecyclerViewAdapter;

public class RecycleAdapter extends HeaderFooterRecyclerViewAdapter<RecycleListAdapter> {

    private RecycleHeaderView headerView;
    private Context context;

    public RecycleAdapter(Context context) {
        super(new RecycleListAdapter(context));

        this.context = context;
    }

    public void setItemListener(RecycleListAdapter.OnDataChangedListener listener){
        this.getWrappedAdapter().setDataChangedListener(listener);
    }

    public void setPage(RecyclePage page){
        // Passes the page's recycle list and its isRecycle flag together to the wrapped adapter.
        this.getWrappedAdapter().setData(page.getRecycles(), page.isRecycle());
    }

    /**
     * Each call creates a new RecycleHeaderView, binds the given values and passes it to
     * addHeader; the field keeps only the latest view.
     */
    public void setHeader(String marketName, String contactName, String contactPhone, String recycleId, String waybillNo, String stateName, boolean isRecycle){
        this.headerView = new RecycleHeaderView(context);
        this.headerView.bindData(marketName, contactName, contactPhone, recycleId, waybillNo, stateName, isRecycle);
        this.addHeader(this.headerView);
    }
}
