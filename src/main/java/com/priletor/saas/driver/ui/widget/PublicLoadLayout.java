/*
 * Wraps a content view with three overlay states (a loading spinner, an empty-data text and a
 * network-error panel) and moves between them by toggling visibility. Construction picks or
 * creates the content container and stacks the overlays above it in the order loading, empty,
 * error, so later ones draw on top. Every show method first hides the overlays it does not want
 * and then sets the content's visibility, so callers can switch states in any order. The error
 * panel's margin, text sizes and logo are rescaled in onSizeChanged to the layout's share of the
 * screen width.
 */
package com.priletor.saas.driver.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dodola.rocoo.Hack;
import com.elianshang.tools.DensityUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.ui.activity.ShippingListActivity;

public class PublicLoadLayout extends FrameLayout {

    /**
     * The view whose visibility the show methods toggle: the single child present at construction,
     * or a FrameLayout created in init. It stays null only when init returns early.
     */
    private View contentView;

    private FrameLayout loadingLayout;
    private TextView emptyText;
    private View errorView;

    /**
     * Set once the error panel's original sizes have been read, so each later resize scales from
     * those originals rather than from already scaled values.
     */
    private boolean errorSizesCaptured;
    private int baseTitleTopMargin;
    private float baseTitleTextSize;
    private float baseSubTitleTextSize;
    private float baseButtonTextSize;


    public PublicLoadLayout(Context context) {
        super(context);
        init();
    }

    public PublicLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Runs from both constructors. With no child it creates an empty full-size FrameLayout as the
     * content container, and with exactly one child that child becomes the content. With more than
     * one child it returns before the overlays are built, leaving loadingLayout, emptyText and
     * errorView null.
     */
    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int childCount = getChildCount();
        switch (childCount) {
            case 0:
                FrameLayout contentLayout = new FrameLayout(getContext());
                LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT);
                contentLayout.setLayoutParams(contentLayoutParams);
                addView(contentLayout);
                contentView = contentLayout;
                break;
            case 1:
                contentView = getChildAt(0);
                break;
            default:
                return;
        }

        // Add order sets drawing order: the error panel, added last, sits above the empty text,
        // which sits above the loading overlay.
        addLoadingView();
        addEmptyView();
        addNetErrorView();
    }


    private void addLoadingView() {

        CircleProgressBar progressbar = new CircleProgressBar(getContext());
        LayoutParams layoutParams = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.dip_40)
                , getResources().getDimensionPixelOffset(R.dimen.dip_40));
        layoutParams.gravity = Gravity.CENTER;
        progressbar.setLayoutParams(layoutParams);

        loadingLayout = new FrameLayout(getContext());
        loadingLayout.setBackgroundColor(Color.parseColor("#28515151"));
        loadingLayout.addView(progressbar);

        addView(loadingLayout);
        // Setting even a null listener makes the overlay clickable, so while it is visible it
        // consumes taps instead of passing them to the content beneath.
        loadingLayout.setOnClickListener(null);
        loadingLayout.setVisibility(View.GONE);
    }

    private void addNetErrorView() {

        errorView = DensityUtil.inflate(getContext(), R.layout.public_load_net_error, null);
        errorView.setVisibility(View.GONE);

        addView(errorView);
    }


    private void addEmptyView() {

        emptyText = new TextView(getContext());
        emptyText.setTextColor(getResources().getColor(R.color.grey_dark));
        emptyText.setTextSize(11);
        emptyText.setVisibility(View.GONE);
        emptyText.setText("暂无数据！");

        // Full height with a top margin and horizontal centering places the message near the top
        // of the layout rather than in its middle.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dip_13);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(emptyText, layoutParams);
    }

    /**
     * 空数据
     */
    public void showEmpty() {
        showEmptyOrContent(false);
    }


    /**
     * Clears all overlays through showContentOnly, then shows the error panel and hides the
     * content. Click listeners are installed again on each call, so the latest caller's listener
     * replaces any earlier one.
     */
    public void showNetError(final View.OnClickListener listener) {

        showContentOnly();

        errorView.setVisibility(View.VISIBLE);

        final View netErrorBtn = errorView.findViewById(R.id.net_error_btn);
        final View noNetBtn = errorView.findViewById(R.id.btn_no_net);

        if(contentView != null){
            contentView.setVisibility(View.GONE);
        }

        netErrorBtn.setOnClickListener(new OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                // Hides the panel before calling the caller's listener, which may be null, so a
                // retry can go straight to another state.
                errorView.setVisibility(View.GONE);
                if (listener != null)
                    listener.onClick(netErrorBtn);
            }
        });

       noNetBtn.setOnClickListener(new OnClickListener() {
           {
               if (Boolean.FALSE) {
                   System.out.println(Hack.class);
               }
           }

           @Override
           public void onClick(View v) {
               // The second button opens the shipping list screen using the content view's
               // context.
               ShippingListActivity.start(contentView.getContext());
           }
       });
    }

    /**
     * Adds the view into the content container; ignored when either is null or when the content is
     * not a ViewGroup.
     */
    public void addContentView(View view) {
        if (view == null || contentView == null)
            return;

        if(contentView instanceof ViewGroup) {
            ((FrameLayout)contentView).addView(view);
        }
    }

    /**
     * 空数据，可选择是否同时显示内容
     *
     * @param showContent
     */
    public void showEmptyOrContent(boolean showContent) {
        // showContentOnly clears the loading and error overlays first. The content is then shown
        // or hidden by the flag, and the empty text is shown above it.
        showContentOnly();
        if (contentView != null)
            contentView.setVisibility(showContent ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * 显示内容和加载状态
     */
    public void showContent(boolean showContent, boolean showLoading) {
        // Unlike setContentVisible, this can leave the loading overlay visible above the content.
        emptyText.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingLayout.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        if (contentView != null)
            contentView.setVisibility(showContent ? View.VISIBLE : View.GONE);
    }

    public void showContentOnly() {
        setContentVisible(true);
    }

    /**
     * 加载
     *
     * @param showContent 是否在加载中显示内容
     */
    public void showLoading(boolean showContent) {
        emptyText.setVisibility(View.GONE);

        errorView.setVisibility(View.GONE);

        // The overlay covers the content; with showContent true the content stays visible under
        // it, but taps are absorbed by the overlay.
        loadingLayout.setVisibility(View.VISIBLE);

        if (contentView != null) {
            if (showContent) {
                contentView.setVisibility(VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared reset used by showContentOnly, showEmptyOrContent and showNetError: hides every
     * overlay, then applies the flag to the content.
     */
    public void setContentVisible(boolean visible) {
        loadingLayout.setVisibility(View.GONE);

        errorView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        if (contentView != null)
            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final View errLogo = errorView.findViewById(R.id.net_error_logo);
        final AppCompatTextView errTitle = (AppCompatTextView) errorView.findViewById(R.id.net_error_title);
        final AppCompatTextView errSubTitle = (AppCompatTextView) errorView.findViewById(R.id.net_error_sub);
        final AppCompatButton button = (AppCompatButton) errorView.findViewById(R.id.net_error_btn);

        // Fraction of the screen width this layout occupies. For example, a 540-pixel-wide layout
        // on a 1080-pixel screen gives 0.5, which halves the title's original top margin and every
        // captured text size and makes the logo 109dp × 0.5 square.
        final float ratio = getWidth() * 1.0f / DensityUtil.getScreenWidth(getContext());

        // 头头距离
        final LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) errTitle.getLayoutParams();
        // Captured only on the first size change; without this, each resize would multiply already
        // scaled sizes and shrink them further every time.
        if (!errorSizesCaptured) {
            baseTitleTopMargin = titleLp.topMargin;
            baseTitleTextSize = errTitle.getTextSize();
            baseSubTitleTextSize = errSubTitle.getTextSize();
            baseButtonTextSize = button.getTextSize();
            errorSizesCaptured = true;
        }
        titleLp.topMargin = (int) (baseTitleTopMargin * ratio);
        // getTextSize returns pixels, so the scaled value is set in pixel units to keep the same
        // unit.
        errTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTitleTextSize * ratio);

        final LinearLayout.LayoutParams imgLp = (LinearLayout.LayoutParams) errLogo.getLayoutParams();
        // The logo starts from a fixed 109dp instead of a captured base, so it is recomputed from
        // scratch on every resize.
        imgLp.width = (int) (DensityUtil.dip2px(getContext(), 109) * ratio);
        imgLp.height = (int) (DensityUtil.dip2px(getContext(), 109) * ratio);

        errSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSubTitleTextSize * ratio);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseButtonTextSize * ratio);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
