/*
 * Base for the app's fragments. The final onCreateView builds the view from createContentView and,
 * when useLoadLayout returns true, wraps it in a PublicLoadLayout using the same Toolbar rule as
 * BaseActivity. The unwrapped content view is kept, so findViewById2 searches it even when the
 * load layout is what was returned. onResume and onPause report page start and end to
 * MobclickAgent under the class's simple name.
 */
package com.priletor.saas.driver.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priletor.saas.driver.ui.widget.PublicLoadLayout;
import com.umeng.analytics.MobclickAgent;

public abstract  class BaseFragment extends Fragment {
    private View contentView;
    protected PublicLoadLayout loadLayout;

    public final View findViewById2(int viewId) {
        // Returns null once the fragment is detached instead of searching the kept content view.
        return !isDetached() ? contentView.findViewById(viewId) : null;
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container,
                                           Bundle savedInstanceState);

    protected boolean useLoadLayout() {
        return false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view;
        if (useLoadLayout()) {
            loadLayout = new PublicLoadLayout(getContext());
            contentView = createContentView(inflater, container, savedInstanceState);

            // 有Toolbar时只把与其同级的内容view包进loadLayout
            boolean add = false;
            if (contentView instanceof ViewGroup) {
                int count = ((ViewGroup) contentView).getChildCount();
                for (int i = 0; i < count; i++) {
                    if (((ViewGroup) contentView).getChildAt(i) instanceof Toolbar) {
                        // The Toolbar must be the second-to-last child; for example, with 4
                        // children it has to sit at index 2.
                        if (count != i + 2) {
                            throw new Error("与toobar同级的view，有且仅有一个!");
                        }
                        View toobar = ((ViewGroup) contentView).getChildAt(i + 1);
                        ((ViewGroup) contentView).removeView(toobar);
                        loadLayout.addContentView(toobar);
                        ((ViewGroup) contentView).addView(loadLayout);

                        add = true;
                        break;
                    }
                }

                // This check sits inside the ViewGroup branch, so a content view that is not a
                // ViewGroup falls through and is returned unwrapped even though loadLayout was
                // created.
                if (!add) {
                    loadLayout.addContentView(contentView);
                    return loadLayout;
                }
            }

            // In the Toolbar case the content view itself, which now holds loadLayout as its last
            // child, is returned.
            view = contentView;

        } else {
            contentView = createContentView(inflater, container, savedInstanceState);
            view = contentView;
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName() );
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName() );
    }
}
