/*
 * Adapts RecyclerView scroll callbacks to AbsListView.OnScrollListener, so a listener written for
 * ListView can be driven by a RecyclerView. Scroll states are mapped one to one, and positions are
 * computed from a LinearLayoutManager. The last reported triple is cached so that repeated
 * identical onScrolled calls are not forwarded.
 */
package com.fenvetia.imagecache.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

public final class RecyclerToListViewScrollListener extends RecyclerView.OnScrollListener {
    private AbsListView.OnScrollListener scrollListener;
    /**
     * These are the last values sent to the wrapped listener. They start at 0, so a first scroll
     * reporting 0, 0, 0 is not forwarded.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;

    public RecyclerToListViewScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        int listViewState;

        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                listViewState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                listViewState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                listViewState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                break;
            default:
                // Unknown states become Integer.MIN_VALUE, which matches no AbsListView constant.
                listViewState = Integer.MIN_VALUE;
                break;
        }

        // The AbsListView argument is null because no list view exists.
        scrollListener.onScrollStateChanged(null, listViewState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cast throws ClassCastException unless the layout manager is a LinearLayoutManager or
        // a subclass of it.
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // This is last minus first, with no plus one: items 3 to 7 on screen give 4. With nothing
        // visible both positions are -1, giving 0.
        final int visibleItemCount = Math.abs(firstVisibleItem - layoutManager.findLastVisibleItemPosition());
        final int totalItemCount = recyclerView.getAdapter().getItemCount();
        if (firstVisibleItem == this.firstVisibleItem
                && visibleItemCount == this.visibleItemCount
                && totalItemCount == this.totalItemCount) {
            // Don't notify if we haven't actually changed anything.
            return;
        }
        scrollListener.onScroll(null, firstVisibleItem, visibleItemCount, totalItemCount);
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }
}
