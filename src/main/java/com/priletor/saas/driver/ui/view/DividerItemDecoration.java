/*
 * RecyclerView item decoration that draws a solid divider after each child of a linearly laid-out
 * list. getItemOffsets reserves dividerSize pixels below every item (vertical) or to its right
 * (horizontal), and onDraw paints into that gap. In vertical mode a child whose tag implements
 * DividerTag can suppress its line, but the space is still reserved. Horizontal mode ignores tags.
 */
package com.priletor.saas.driver.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priletor.saas.driver.R;

/**
 * 分隔线，可以替代listview 的 divider，支持LinearLayoutManager的横向和纵向，支持padding，支持itemView隐藏分隔线设置
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation = LinearLayoutManager.VERTICAL;// 默认是纵向

    private int dividerSize = 1;// 分隔线宽

    private Paint dividerPaint;

    /**
     * 由item的tag实现，决定是否绘制该item下方的分隔线
     */
    public interface DividerTag {
        /**
         * @return 是否展示分隔线
         */
        boolean isDividerVisible();
    }

    /**
     * @param orientation
     *            方向
     * @param dividerSize
     *            分隔线宽度
     * @param colorId
     *            分隔线颜色
     */
    public DividerItemDecoration(Context context, int orientation, int dividerSize,
                                 int colorId) {
        this.orientation = orientation;
        // The field is assigned before validation, but any orientation other than the two
        // LinearLayoutManager constants throws, so no instance keeps an invalid value.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数");
        }

        // A size of 0 becomes 1 pixel, so a divider is always drawn.
        if (dividerSize == 0) {
            this.dividerSize = 1;
        } else {
            this.dividerSize = dividerSize;
        }

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A colorId of 0 selects the grey_light resource as the default color.
        if (colorId == 0) {
            dividerPaint.setColor(context.getResources().getColor(R.color.grey_light));
        } else {
            dividerPaint.setColor(context.getResources().getColor(colorId));
        }
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 获取每个item的偏移量
     * 
     * @param outRect
     *            在这里设置你想给每个item创造的偏移量
     * @param view
     *            要计算偏移量的item
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets are reserved for every item regardless of DividerTag, so hidden dividers leave
        // an empty gap of the same size.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Each line spans the parent's width inside its left and right padding and starts just below
     * the child's bottom margin. Example: child bottom 200, bottomMargin 8 and dividerSize 2 paint
     * rows 208 to 210.
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        View child = null;
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            // Only a tag implementing DividerTag can hide the line; a null tag or any other tag
            // type falls through to the default branch and draws.
            Object objTag = child.getTag(); // 是否隐藏分隔线，view默认没在dividerTag这里设置，记得自己手动绑定tag
            if (objTag != null && objTag instanceof DividerTag) {
                DividerTag tag = (DividerTag) objTag;
                if (tag.isDividerVisible()) {
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                            .getLayoutParams();
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + dividerSize;
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            } else {// 默认都是显示的
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerSize;
                c.drawRect(left, top, right, bottom, dividerPaint);
            }

        }
    }

    /**
     * Mirrors drawVertical. Each strip runs from the parent's top padding to its bottom padding,
     * starting just right of the child's right margin, and tags are not consulted.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final android.support.v7.widget.RecyclerView.LayoutParams params = (android.support.v7.widget.RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

}
