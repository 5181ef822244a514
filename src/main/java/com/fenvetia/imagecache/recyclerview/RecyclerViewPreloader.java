/*
 * Forwards only onScrolled to the given RecyclerToListViewScrollListener, which reports positions
 * to its ListView-style listener. Scroll-state changes are not passed on.
 */
package com.fenvetia.imagecache.recyclerview;

import android.support.v7.widget.RecyclerView;

public final class RecyclerViewPreloader<T> extends RecyclerView.OnScrollListener {
    private RecyclerToListViewScrollListener scrollListener;

    public RecyclerViewPreloader(RecyclerToListViewScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        scrollListener.onScrolled(recyclerView, dx, dy);
    }
}
