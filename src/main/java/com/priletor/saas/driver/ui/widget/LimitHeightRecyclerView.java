/*
 * Caps a RecyclerView's height. With more than three attached children it takes maxHeight;
 * otherwise it takes the summed child heights, capped at maxHeight. Either size is resolved
 * against the incoming height spec.
 */
package com.priletor.saas.driver.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.priletor.saas.driver.StyleAttrs;

/**
 * Description: 限制高度的RecyclerView
 */

public class LimitHeightRecyclerView extends RecyclerView {

    public LimitHeightRecyclerView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public LimitHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public LimitHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * In pixels; read from the first attribute of the styleable, defaulting to 600 when attrs are
     * given but that attribute is absent.
     */
    float maxHeight;

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleAttrs.RecyclerStyleable.limit_height_recyclerview);
            maxHeight = typedArray.getDimension(0, 600f);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // getChildCount counts the child views currently attached, not the adapter's items.
        int childCount = getChildCount();
        if (childCount > 3) {
            setMeasuredDimension(getMeasuredWidth(), resolveSize((int) maxHeight, heightSpec));
        } else {
            int height = 0;
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                height += view.getMeasuredHeight();
            }

            // Example: maxHeight 600 with three 150px children gives 450. With no children, or a
            // zero total height, the size from super.onMeasure is kept.
            if (height > 0) {
                setMeasuredDimension(getMeasuredWidth(), resolveSize((int) Math.min(maxHeight, height), heightSpec));
            }
        }
    }
}
