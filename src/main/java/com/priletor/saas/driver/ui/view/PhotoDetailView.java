/*
 * Shows one Image in a zoomable view, with a small preview visible until the large picture is
 * ready. setImage and setSimpleOnGestureListener only store their values. loadImages applies them
 * each time the view is attached to a window, so both must be set before attachment, and later
 * changes wait for the next attach.
 */
package com.priletor.saas.driver.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elianshang.tools.DensityUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.Image;
import com.priletor.saas.driver.ui.widget.ZoomableImageView;
import com.fenvetia.imagecache.ImageLoader;

public class PhotoDetailView extends RelativeLayout {

    private View layout;
    private ZoomableImageView zoomableView;
    private View smallView;
    private Image image;

    private GestureDetector.SimpleOnGestureListener gestureListener;

    public PhotoDetailView(Context context) {
        super(context);
        initView();
    }

    public PhotoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhotoDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void bindViews(){
        zoomableView = (ZoomableImageView)layout.findViewById(R.id.photo_detail_zoomable_view);
        smallView = (View)layout.findViewById(R.id.photo_detail_small);
    }

    private void loadImages() {
        zoomableView.setSimpleOnGestureListener(gestureListener);
        //加载大图之前显示小图
        if (image != null && !TextUtils.isEmpty(image.getImageUrl(Image.Size.LARGE)) && !TextUtils.isEmpty(image.getImageUrl(Image.Size.SAMALL))) {
            smallView.setVisibility(View.VISIBLE);
            ImageView smallImage = (ImageView)layout.findViewById(R.id.photo_detail_small_img);
            ImageLoader.load(getContext(), image.getImageUrl(Image.Size.SAMALL), smallImage);
            // The large image goes into the zoomable view, together with a listener that removes
            // the preview once the image arrives.
            ImageLoader.load(getContext(), image.getImageUrl(Image.Size.LARGE), 0, 0, zoomableView, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false leaves failure handling to Glide, and the preview stays
                    // visible.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The preview is hidden once the large picture is ready; returning false lets
                    // Glide put the drawable on the target as usual.
                    smallView.setVisibility(View.GONE);
                    return false;
                }
            });
        }
    }

    public void initView() {

        // Inflates the photo layout into this view and keeps the returned view for the lookups in
        // bindViews and loadImages.
        layout = DensityUtil.inflate(getContext(), R.layout.photo_detail, this);
        bindViews();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Because loading runs on every attach, reattaching the view requests both images again.
        loadImages();
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setSimpleOnGestureListener(GestureDetector.SimpleOnGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

}
