// Stand-in for the maker's utility library com.elianshang.tools: dp/px conversion, screen
// size, inflating and view measures.
package com.elianshang.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static View inflate(Context context, int layoutId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent);
    }

    public static View inflate(Context context, int layoutId, ViewGroup parent, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutId, parent, attachToRoot);
    }

    /**
     * The height the view wants when nothing limits it.
     */
    public static int measureHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * The view's top edge in its window, in px.
     */
    public static int getViewTop(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    /**
     * Sets the view's layout size, given in dp.
     */
    public static void setViewSize(int width, int height, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = dip2px(view.getContext(), width);
        params.height = dip2px(view.getContext(), height);
        view.setLayoutParams(params);
    }
}
