/*
 * Shows a small square popup holding a number just above an anchor view. The constructor builds
 * the popup once; showAt restyles and places it, and setNumber changes the text whether or not it
 * is showing.
 */
package com.priletor.saas.driver.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.elianshang.tools.DensityUtil;
import com.priletor.saas.driver.R;

/**
 * Description: 数字提示框
 */

public class NumberPopupWindow {
    private View contentView;
    private PopupWindow popupWindow;
    private Context context;

    private AppCompatTextView numberText;

    public NumberPopupWindow(Context context) {
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        contentView = LayoutInflater.from(this.context).inflate(R.layout.popupwindow_number, null);
        // Width and height are both 26dp, and the true flag makes the popup focusable while it is
        // open.
        popupWindow = new PopupWindow(contentView, DensityUtil.dip2px(context, 26), DensityUtil.dip2px(context, 26), true);
        popupWindow.setTouchable(true);
        numberText = (AppCompatTextView) contentView.findViewById(R.id.numTextView);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * isChecked selects a filled orange background with white text; otherwise the background is an
     * orange outline and the text is orange.
     */
    public void showAt(View anchor, boolean isChecked) {
        if (isChecked) {
            contentView.setBackgroundResource(R.drawable.orange_radius);
            numberText.setTextColor(anchor.getContext().getResources().getColor(R.color.white));
        } else {
            contentView.setBackgroundResource(R.drawable.orange_radius_stroke);
            numberText.setTextColor(anchor.getContext().getResources().getColor(R.color.orange));
        }
        if (popupWindow != null) {
            int width = DensityUtil.dip2px(anchor.getContext(), 26);
            // x centres the popup over the anchor's padded content: an anchor 100px wide with 10px
            // side padding and a 26px popup gives 10 - (26 - 80) / 2 = 37. y starts below the
            // anchor, rises to its top padding edge, then two popup heights more: height 50 and
            // top padding 5 give -45 - 52 = -97.
            popupWindow.showAsDropDown(
                    anchor,
                    anchor.getPaddingLeft() - (width - (anchor.getWidth() - anchor.getPaddingLeft() - anchor.getPaddingRight())) / 2,
                    -(anchor.getHeight() - anchor.getPaddingTop()) - width * 2);
        }
    }

    public void setNumber(String number) {
        if (numberText != null) {
            numberText.setText(number);
        }
    }

}
