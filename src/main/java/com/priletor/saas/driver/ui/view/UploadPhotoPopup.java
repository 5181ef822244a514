/*
 * Shows a non-focusable tip popup under a view and hides it again after five seconds. Each step
 * checks that the activity is not destroyed. A popup created for an already destroyed activity
 * keeps a null window, so showTip then does nothing.
 */
package com.priletor.saas.driver.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elianshang.tools.DensityUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.ui.BaseActivity;

/**
 * Description: 拍摄回单提示窗口
 */

public class UploadPhotoPopup {

    private View contentView;
    private PopupWindow popupWindow;
    private BaseActivity activity;

    private AppCompatTextView tipText;

    public UploadPhotoPopup(BaseActivity context) {
        this.activity = context;
        // When the activity is already destroyed, popupWindow and tipText stay null.
        if (!activity.isDestroyed()) {
            initView(context);
        }
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        contentView = LayoutInflater.from(this.activity).inflate(R.layout.popupwindow_upload_photo, null);
        // The popup is 100dp wide with a wrap-content height, and false makes it non-focusable.
        popupWindow = new PopupWindow(contentView, DensityUtil.dip2px(context, 100), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setTouchable(true);
        tipText = (AppCompatTextView) contentView.findViewById(R.id.numTextView);
    }

    public void dismiss() {
        try {
            if (!activity.isDestroyed() && popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting defers the show to the view's message queue, so it runs after work already queued
     * there; offSet is the vertical offset below the view. The auto-dismiss is posted to the same
     * view 5000 ms later and goes through dismiss, which checks the activity again.
     */
    public void showTip(final View view, final String tip, final int offSet) {

        view.post(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && tipText != null) {
                    tipText.setText(tip);
                    // Any exception from showing is printed and swallowed.
                    try {
                        if (!activity.isDestroyed()) {
                            popupWindow.showAsDropDown(view, 0, offSet);
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                }
                            }, 5000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
