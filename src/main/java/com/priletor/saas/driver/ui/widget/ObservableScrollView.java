/*
 * ScrollView that forwards the vertical position of each scroll change to a single registered
 * listener.
 */
package com.priletor.saas.driver.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Description: 可以监控滚动影响的ScrollView
 */

public class ObservableScrollView extends ScrollView {

    private ScrollListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs after the base handling and passes only the new top offset t; the horizontal and old
     * positions are dropped.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(t);
        }
    }

    /**
     * Replaces any earlier listener, and null stops notifications.
     */
    public void setScrollviewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }


    /**
     * Receives the new vertical scroll offset in pixels.
     */
    public interface ScrollListener {
        void onScrolled(int y);
    }
}
