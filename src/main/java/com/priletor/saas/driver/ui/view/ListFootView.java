/*
 * A list footer that holds three overlaid states (loading, refresh and finish); each show method
 * makes one of them visible and the other two invisible.
 */
package com.priletor.saas.driver.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elianshang.tools.DensityUtil;
import com.priletor.saas.driver.R;

public class ListFootView extends LinearLayout {

    private View loadingLayout;
    private View refreshLayout;
    private View finishLayout;


    public ListFootView(Context context) {
        super(context);
        initView(context);
    }

    public ListFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden layouts in the measurement, so the footer
        // reserves space for all three.
        refreshLayout.setVisibility(View.INVISIBLE);
        finishLayout.setVisibility(View.INVISIBLE);
    }

    protected void initView(Context context) {
        // Inflated without a parent and then added, so the three layouts exist from the
        // constructor on and the show methods can be called right away.
        View view = DensityUtil.inflate(context, R.layout.listview_foot, null);

        loadingLayout = view.findViewById(R.id.loading_layout);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        finishLayout = view.findViewById(R.id.finish_layout);

        addView(view);

    }

    public void showRefresh() {
        loadingLayout.setVisibility(View.INVISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        finishLayout.setVisibility(View.INVISIBLE);
    }

    public void showFinish() {
        loadingLayout.setVisibility(View.INVISIBLE);
        refreshLayout.setVisibility(View.INVISIBLE);
        finishLayout.setVisibility(View.VISIBLE);
    }

}
