/*
 * Base for the app's screens. The final onCreate runs preInit, then sets the content view, then
 * init, so subclasses plug in through those hooks together with getLayoutId and useLoadLayout.
 * When useLoadLayout returns true, the inflated layout is wrapped in a PublicLoadLayout: either
 * the whole layout, or only the single view after a Toolbar in the root. onResume and onPause
 * report page start and end to MobclickAgent under the class's simple name. onResume also checks
 * GPS and, for a logged-in user, starts the location service.
 */
package com.priletor.saas.driver.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elianshang.tools.PermissionUtils;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.bean.Tactic;
import com.priletor.saas.driver.tool.NavigationHelper;
import com.priletor.saas.driver.ui.activity.FindPasswordActivity;
import com.priletor.saas.driver.ui.activity.MyAchievementActivity;
import com.priletor.saas.driver.ui.activity.MyRecordListActivity;
import com.priletor.saas.driver.ui.activity.WebViewActivity;
import com.priletor.saas.driver.ui.location.LocationScheduler;
import com.priletor.saas.driver.ui.widget.PublicLoadLayout;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {
    protected PublicLoadLayout loadLayout;

    /**
     * Starts true, so isDestroyed reports true before onCreate has run; onCreate clears it and
     * onDestroy sets it again.
     */
    private boolean destroyed = true;

    /**
     * Called last in onCreate, after the content view is set, so subclasses can look up views
     * here.
     */
    protected abstract void init(Bundle sevedInstanceState);

    protected abstract int getLayoutId();

    /**
     * Runs before any content view is set, so views cannot be found here yet.
     */
    protected void preInit(Bundle savedInstanceState) {
    }

    protected boolean useLoadLayout() {
        return false;
    }

    public void close(View view) {
        finish();
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    public void launchComment(View view) {
        String url = Tactic.getMenuCommentUrl();
        if (!TextUtils.isEmpty(url)) {
            // The uid is joined with "?", so it becomes the first query parameter of the
            // configured URL; nothing opens when the URL is empty or null.
            url = url + "?uid=" + BaseApplication.getInstance().getUid();
            WebViewActivity.start(view.getContext(), url, "服务评价");
        }
    }

    public void launchFindPassword(View view) {
        FindPasswordActivity.start(this);
    }

    public void launchMyAchievement(View view) {
        MyAchievementActivity.start(this);
    }

    public void launchRecordList(View view) {
        MyRecordListActivity.start(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        preInit(savedInstanceState);
        if (useLoadLayout()) {
            // Inflated with no parent so the root can be either re-parented into loadLayout or set
            // directly as the content view.
            View view = LayoutInflater.from(this).inflate(getLayoutId(), null);

            loadLayout = new PublicLoadLayout(this);

            // 有Toolbar时只把与其同级的内容view包进loadLayout
            boolean add = false;
            if (view instanceof ViewGroup) {
                int count = ((ViewGroup) view).getChildCount();
                for (int i = 0; i < count; i++) {
                    if (((ViewGroup) view).getChildAt(i) instanceof Toolbar) {
                        // The Toolbar must be the second-to-last child: a Toolbar at index 1 of 3
                        // children passes (3 == 1 + 2), but one at index 0 of 3 throws.
                        if (count != i + 2) {
                            throw new Error("与toobar同级的view，有且仅有一个!");
                        }
                        View toobar = ((ViewGroup) view).getChildAt(i + 1);
                        ((ViewGroup) view).removeView(toobar);
                        loadLayout.addContentView(toobar);
                        ((ViewGroup) view).addView(loadLayout);
                        add = true;
                        break;
                    }
                }

            }

            // No Toolbar child, or a root that is not a ViewGroup, means the whole layout is
            // wrapped and loadLayout becomes the content view.
            if (!add) {
                loadLayout.addContentView(view);
                setContentView(loadLayout);
            } else {
                setContentView(view);
            }
        } else {
            // A layout id of 0 or less sets no content view here, so such a subclass has to
            // provide its own in preInit or init.
            if (getLayoutId() > 0) {
                setContentView(getLayoutId());
            }
        }
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the framework teardown, so isDestroyed is already true during
        // super.onDestroy.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName() );
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName() );
        MobclickAgent.onResume(this);

        NavigationHelper.checkGpsEnabled(this);

        // Runs on every resume, so the location service is started again each time a logged-in
        // user returns to any screen.
        if (BaseApplication.getInstance().isLogin()) {
            LocationScheduler.startStickService(this);
        }
    }
}
