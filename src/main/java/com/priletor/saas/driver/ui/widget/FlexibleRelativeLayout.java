/*
 * Lays children out as a normal RelativeLayout while their widths fit, and switches to a taller
 * layout with the second child pinned bottom-right when they do not. onMeasure sets the
 * overflowing flag that the following onLayout reads.
 */
package com.priletor.saas.driver.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elianshang.tools.DensityUtil;

public class FlexibleRelativeLayout extends RelativeLayout {

    /**
     * Holds 15 in dp until initGap converts it to pixels; each constructor converts it exactly
     * once.
     */
    private int gapThreshold = 15;

    public FlexibleRelativeLayout(Context context) {
        super(context);
        initGap();
    }

    public FlexibleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGap();
    }

    public FlexibleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGap();
    }

    private void initGap() {
        gapThreshold = DensityUtil.dip2px(getContext(), gapThreshold);
    }

    /**
     * Written by each onMeasure and read by the next onLayout.
     */
    boolean overflowing;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (overflowing) {
            // Assumes a child exists at index 1; after the normal layout it is moved to the
            // bottom-right corner inside the padding.
            View margin = getChildAt(1);
            margin.layout(
                    getMeasuredWidth() - getPaddingRight() - margin.getMeasuredWidth(),
                    getMeasuredHeight() - getPaddingBottom() - margin.getMeasuredHeight(),
                    getMeasuredWidth() - getPaddingRight(),
                    getMeasuredHeight() - getPaddingBottom()
            );
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Every child is measured again directly from this layout's specs, and the widths summed
        // below come from those measurements.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        int widthTotal = 0;
        int heightTotal = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            widthTotal += child.getMeasuredWidth();
            heightTotal += child.getMeasuredHeight();
        }

        // Example: 300px available and a 15dp gap at density 2 (30px); children of 150px and 140px
        // sum to 290 > 270, so the layout overflows. Its height becomes the summed child heights
        // plus padding, resolved against the height spec.
        overflowing = widthTotal > (width - gapThreshold);
        if (overflowing) {
            setMeasuredDimension(getMeasuredWidth(), resolveSize(
                    heightTotal + getPaddingTop() + getPaddingBottom() + getPaddingBottom(),
                    heightMeasureSpec
            ));
        }
    }
}
