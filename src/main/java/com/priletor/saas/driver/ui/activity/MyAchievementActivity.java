/*
 * Shows the driver's achievement figures in four key/value rows, or an empty view when there is
 * nothing to show. init binds the views first and then calls refresh. The achievement field starts
 * out null, so refresh starts a LoadAchievementTask that fetches the data through
 * ApiClient.getAchievement. Whichever task callback fires, it hides the loading state and calls
 * showAchievement. Only a load that stores non-null data fills the rows; every other outcome ends
 * on the empty view.
 */
package com.priletor.saas.driver.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.Achievement;
import com.priletor.saas.driver.ui.BaseActivity;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

/**
 * 我的战绩
 *
 */
public class MyAchievementActivity extends BaseActivity {
    /**
     * Holds the latest task started by loadAchievement and is replaced on each call.
     */
    private LoadAchievementTask loadTask;
    /**
     * Stays null until a load delivers data. Both refresh and showAchievement branch on whether it
     * is null.
     */
    private Achievement achievement;
    private StatRow qualityRow;
    private StatRow serviceRow;
    private StatRow returnRateRow;
    private StatRow shippedRow;
    private View mainView;
    private View emptyView;
    
    private Toolbar toolbar;

    public MyAchievementActivity() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Wraps one included row layout. All four rows use the same key and value child ids, so the
     * lookups are scoped to this row's root to keep each row on its own views.
     */
    private class StatRow
    {
        View rootView;
        AppCompatTextView keyView;
        AppCompatTextView valueView;

        StatRow(View v) {
            rootView = v;
            bindViews();
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        void bindViews() {
            keyView = (AppCompatTextView) rootView.findViewById(R.id.my_achievement_key);
            valueView = ((AppCompatTextView) rootView.findViewById(R.id.my_achievement_value));
        }

        public void setData(String key, String value)
        {
            keyView.setText(key);
            valueView.setText(value);
        }
    }

    /**
     * Must run before refresh, because showAchievement writes to these rows and toggles mainView
     * and emptyView.
     */
    private void initViews()
    {
        qualityRow = new StatRow(findViewById(R.id.achievement_score_quality));
        serviceRow = new StatRow(findViewById(R.id.achievement_score_service));
        returnRateRow = new StatRow(findViewById(R.id.achievement_return_rate));
        shippedRow = new StatRow(findViewById(R.id.achievement_ship_total));
        mainView = findViewById(R.id.main);
        emptyView = findViewById(R.id.empty);

        initToolbar();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MyAchievementActivity.class);
        context.startActivity(intent);
    }

    /**
     * The flag goes to the task, whose constructor switches the load layout into its loading state
     * when the flag is true.
     */
    private void loadAchievement(boolean showLoading) {
        loadTask = new LoadAchievementTask(this, showLoading);
        loadTask.start();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * An achievement already held is redrawn without a new request. Only a null achievement
     * triggers a fetch, with the loading state shown.
     */
    private void refresh()
    {
        if(achievement != null)
        {
            showAchievement();
        }
        else
        {
            loadAchievement(true);
        }
    }

    private void showAchievement()
    {
        if(achievement != null)
        {
            mainView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            qualityRow.setData("配送商品质量评分:", achievement.getScoreQuality());
            serviceRow.setData("我的配送服务评分:", achievement.getScoreService());
            returnRateRow.setData("月累计商品返仓率:", achievement.getReturnRate());
            // The count is concatenated with the unit 单, so a total of 12 displays as 12单.
            shippedRow.setData("月累计线路数量:", achievement.getShippedTotal() + "单");
        }
        else
        {
            // Null here covers both the not-yet-loaded case and every failure callback, since each
            // of them ends in showAchievement.
            mainView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading()
    {
        // Checks loadLayout for null, unlike the task constructor, which calls showLoading on it
        // directly.
        if(loadLayout != null)
            loadLayout.showContentOnly();
    }

    private class LoadAchievementTask extends BaseNetTask {
        private boolean showLoading = false;

        public LoadAchievementTask(Context context, boolean showLoading) {
            super(context, true);
            this.showLoading = showLoading;

            // This runs when the task is constructed, before start is called.
            if(showLoading)
                loadLayout.showLoading(false);
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public HttpResponse<Achievement> doInBackground() {
            return ApiClient.getAchievement();
        }

        /**
         * The three failure callbacks leave achievement unchanged. A first load that fails
         * therefore shows the empty view.
         */
        @Override
        public void netNull() {
            hideLoading();
            showAchievement();
        }

        @Override
        public void netErr(int errCode, String errMsg) {
            hideLoading();
            showAchievement();
        }

        @Override
        public void dataNull(int result, String msg) {
            hideLoading();
            showAchievement();
        }

        /**
         * A null data value also lands on the empty view, because showAchievement checks the field
         * just stored.
         */
        public void onDataLoaded(int result, Achievement data) {
            achievement = data;
            hideLoading();
            showAchievement();
        }

        @Override
        public void onPostExecute(int result, BaseBean data) {
            // Casts the generic bean to Achievement, matching the response type that
            // doInBackground declares.
            onDataLoaded(result, (Achievement) data);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initViews();
        refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_achievement;
    }

    @Override
    protected boolean useLoadLayout() {
        return true;
    }
}
