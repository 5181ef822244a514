/*
 * Shows the collection list for one wave, reading it from the local wave cache first and fetching
 * it from the server only when the cache has nothing. A successful fetch is saved to the cache and
 * loadCollects runs again to show it. Empty and network-error outcomes switch the load layout, the
 * latter with a retry that repeats the same cache-then-fetch path.
 */
package com.priletor.saas.driver.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.adapter.RecyclerWaveCollectAdapter;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.WaveCollectBean;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.database.WaveCollectStore;
import com.priletor.saas.driver.ui.BaseActivity;
import com.fenvetia.http.model.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public class WaveCollectActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private RecyclerWaveCollectAdapter adapter;

    /**
     * Shared with the adapter; it is refilled in place so the adapter keeps the same list.
     */
    private List<WaveCollectBean.CollectBean> collects = new ArrayList<>();
    private String waveId;
    /**
     * Taken from DbManager when the activity object is created.
     */
    private WaveCollectStore cache = DbManager.waveCache;

    private void loadCollects() {
        ArrayList<WaveCollectBean.CollectBean> list = cache.listCollections(waveId);
        // A null or empty cache result means nothing is stored for this wave, so the server is
        // asked.
        if (list != null && list.size() > 0) {
            collects.clear();
            collects.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            new CollectFetchTask(this).start();
        }
    }

    public static void start(Context context, String waveId) {
        Intent intent = new Intent(context, WaveCollectActivity.class);
        intent.putExtra("extra_wave_id", waveId);
        context.startActivity(intent);
    }

    private void initAdapter() {
        // The adapter also gets the wave id, so waveId must be read before this runs, as init
        // does.
        adapter = new RecyclerWaveCollectAdapter(collects, waveId);
        recyclerView.setAdapter(adapter);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WaveCollectActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        waveId = getIntent().getStringExtra("extra_wave_id");
        initToolbar();
        initRecyclerView();
        initAdapter();
        // Runs last, once the adapter exists, since a cache hit notifies it directly.
        loadCollects();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wave_collect;
    }

    @Override
    protected boolean useLoadLayout() {
        return true;
    }

    private class CollectFetchTask extends BaseNetTask<WaveCollectBean> {

        public CollectFetchTask(Context context) {
            super(context, true, true, true);
        }

        @Override
        public HttpResponse<WaveCollectBean> doInBackground() {
            return ApiClient.collectRoute(waveId);
        }

        @Override
        public void dataNull(int statusCode, String message) {
            super.dataNull(statusCode, message);
            // A response without data shows the empty view after the base handling.
            loadLayout.showEmpty();
        }

        @Override
        public void onPostExecute(int statusCode, WaveCollectBean result) {
            // Content is shown first and is replaced by the empty view when the result carries no
            // collections.
            loadLayout.showContentOnly();
            // A null result or a null or empty collection shows the empty state and nothing is
            // cached.
            if (result != null && result.getCollect() != null && !result.getCollect().isEmpty()) {
                cache.saveCollections(waveId, result.getCollect());
                // This second call finds the just-saved list in the cache, so it fills the adapter
                // instead of fetching again.
                loadCollects();
            } else {
                loadLayout.showEmpty();
            }

        }

        @Override
        public void netErr(int statusCode, String message) {
            super.netErr(statusCode, message);
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry goes through loadCollects, so it uses the cache if that was filled
                    // meanwhile and fetches otherwise.
                    loadCollects();
                }
            });
        }
    }
}
