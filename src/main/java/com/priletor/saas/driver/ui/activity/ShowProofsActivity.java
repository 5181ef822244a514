/*
 * Shows a full-window, swipeable gallery of proof images whose URLs arrive in the "images" extra.
 * init sizes the window, reads the list and builds the pager. ImagePagerAdapter creates one
 * ImageView per page, and the page listener keeps the "current/total" indicator in step. Tapping
 * an image closes the screen, and transitions are forced to fade.
 */
package com.priletor.saas.driver.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.ui.BaseActivity;
import com.fenvetia.imagecache.ImageLoader;

import java.util.ArrayList;

public class ShowProofsActivity extends BaseActivity {

    private ViewPager viewPager;
    private AppCompatTextView indicatorView;
    private ArrayList<String> imageUrls;

    /**
     * Only onPageSelected does any work; the text is one-based, so selecting position 2 with 5
     * URLs shows "3/5".
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            indicatorView.setText((position + 1) + "/" + imageUrls.size());
        }
    };

    private void loadImageUrls() {
        // Reads the list that start put under the same key.
        imageUrls = getIntent().getStringArrayListExtra("images");
    }

    public static void start(Context context, ArrayList<String> imageUrls) {
        Intent intent = new Intent(context, ShowProofsActivity.class);
        intent.putStringArrayListExtra("images", imageUrls);
        context.startActivity(intent);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_proofcontainer);
        indicatorView = (AppCompatTextView) findViewById(R.id.tv_indicator);
        // The pager opens on its first page without a selection callback, so the indicator is
        // seeded with one here.
        indicatorView.setText("1/" + imageUrls.size());
        viewPager.setAdapter(new ImagePagerAdapter(imageUrls));
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Keeps one page on each side of the current one built, so a neighbour is already loading
        // before a swipe reaches it.
        viewPager.setOffscreenPageLimit(1);
        // Each page's image view also closes the screen on click, see createImageView.
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Stretches the window to full width and height before the views are looked up.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        loadImageUrls();
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_proofs;
    }

    /**
     * Pages are the ImageViews themselves: instantiateItem returns the view it added,
     * isViewFromObject matches by identity, and destroyItem removes that same view from the
     * container.
     */
    class ImagePagerAdapter extends PagerAdapter {

        ArrayList<String> imageUrls;

        public ImagePagerAdapter(ArrayList<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createImageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public View createImageView(ViewGroup parent, int position) {
            // Built with the application context rather than this activity.
            ImageView imageView = new ImageView(BaseApplication.getInstance());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Loads the URL at this page's position into the view, with default_error given for
            // both drawable arguments.
            ImageLoader.load(BaseApplication.getInstance(), imageUrls.get(position),
                    R.mipmap.default_error, R.mipmap.default_error, imageView);
            parent.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }
    }

    /**
     * Ignores the animations passed in and always uses the platform fade in and fade out.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


}
