/*
 * Wraps another RecyclerView adapter and surrounds its items with fixed header and footer views.
 * Positions run headers first, then the wrapped items, then footers. Each header and footer gets
 * its own negative view type, which onCreateViewHolder turns back into a list index to wrap that
 * exact View. Only wrapped items are bound, shifted by the header count. On a
 * StaggeredGridLayoutManager, headers and footers span every column.
 */
package com.fenvetia.support.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.dodola.rocoo.Hack;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterRecyclerViewAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header i gets view type -1000 + i and footer j gets -2000 + j. The two ranges stay apart
     * while each list has at most 1000 entries.
     */
    private static final int BASE_HEADER_VIEW_TYPES = -1000;
    private static final int BASE_FOOTER_VIEW_TYPES = -2000;
    
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private final T wrappedAdapter;
    
    public HeaderFooterRecyclerViewAdapter(T adapter) {
        this.wrappedAdapter = adapter;
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }
    
    /**
     * Takes a view type, not a position, and is true for values in [-1000, -1000 + header count).
     */
    private boolean isHeaderPosition(int position) {
        return position >= BASE_HEADER_VIEW_TYPES && position < BASE_HEADER_VIEW_TYPES + this.headers.size();
    }
    
    private boolean isFooterPosition(int position) {
        return position >= BASE_FOOTER_VIEW_TYPES && position < BASE_FOOTER_VIEW_TYPES + this.footers.size();
    }
    
    public void addHeader(View header) {
        if (header == null) {
            throw new IllegalArgumentException("You can't have a null header!");
        }
        
        this.headers.add(header);
    }
    
    void setHeaders(List<View> values) {
        this.headers.clear();
        this.headers.addAll(values);
    }
    
    /**
     * GONE frees the space, but hidden headers still count in getItemCount.
     */
    public void setHeadersVisible(boolean visible) {
        for (View header : this.headers) {
            header.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    public void addFooter(View footer) {
        if (footer == null) {
            throw new IllegalArgumentException("You can't have a null footer!");
        }
        
        this.footers.add(footer);
    }
    
    void setFooters(List<View> values) {
        this.footers.clear();
        this.footers.addAll(values);
    }
    
    public void setFootersVisible(boolean visible) {
        for (View header : this.footers) {
            header.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    public T getWrappedAdapter() {
        return wrappedAdapter;
    }
    
    /**
     * Returns the live list, so changes made through it alter getItemCount.
     */
    List<View> getHeaders() {
        return headers;
    }
    
    List<View> getFooters() {
        return footers;
    }
    
    @Override
    public int getItemCount() {
        return this.headers.size() + this.wrappedAdapter.getItemCount() + this.footers.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        // With 2 headers and 5 wrapped items, positions 0 and 1 give -1000 and -999. Positions 2
        // to 6 give the wrapped types for items 0 to 4. Position 7 gives 7 - 2000 - 2 - 5 = -2000,
        // the first footer.
        return position < this.headers.size() ? position + BASE_HEADER_VIEW_TYPES :
                position < this.headers.size() + this.wrappedAdapter.getItemCount() ? this.wrappedAdapter.getItemViewType(position - this.headers.size()) :
                position + BASE_FOOTER_VIEW_TYPES - this.headers.size() - this.wrappedAdapter.getItemCount();
    }
    
    public int getHeaderCount() {
        return this.headers.size();
    }
    
    public int getFooterCount() {
        return this.footers.size();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders wrap ready-made views and need no binding. For example,
        // position 3 with 2 headers binds wrapped item 1.
        if (position >= this.headers.size() && position < this.headers.size() + this.wrappedAdapter.getItemCount()) {
            //noinspection unchecked
            this.wrappedAdapter.onBindViewHolder(holder, position - this.headers.size());
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.isHeaderPosition(viewType)) {
            // Subtracting -1000 recovers the index, so -999 gives header 1.
            int headerIndex = Math.abs(viewType - BASE_HEADER_VIEW_TYPES);
            View header = headers.get(headerIndex);
            
            // ViewHolder is abstract, so an anonymous subclass holds the view.
            return new RecyclerView.ViewHolder(header) {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }
            };
        } else if (this.isFooterPosition(viewType)) {
            // For example, -1999 gives footer index 1.
            int footerIndex = Math.abs(viewType - BASE_FOOTER_VIEW_TYPES);
            View footer = this.footers.get(footerIndex);
            
            return new RecyclerView.ViewHolder(footer) {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }
            };
        }
        
        return this.wrappedAdapter.onCreateViewHolder(parent, viewType);
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            // The holder's position is turned back into a view type so the range checks apply.
            int position = this.getItemViewType(holder.getLayoutPosition());
            if (this.isHeaderPosition(position) || this.isFooterPosition(position)) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }
}
