/*
 * Shows the server's list of waves in a vertical list, and tapping one opens WaveCollectActivity
 * with that wave's id. init builds the toolbar, the list and its adapter, then runs
 * LoadWaveListTask, which fetches the list through ApiClient.getRoutes off the UI thread. The
 * adapter and the task share the waves list: a result replaces its contents in place, the adapter
 * is notified, and then each locally cached wave id missing from the result has its cached
 * collections deleted. A null result switches the load layout to its empty view, and a network
 * error switches it to a retry view.
 */
package com.priletor.saas.driver.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.adapter.RecyclerWaveListAdapter;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.WaveListBean;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.ui.BaseActivity;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 批次列表
 */
public class WaveListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RecyclerWaveListAdapter adapter;
    /**
     * Backing list handed to the adapter; it is refilled in place rather than replaced, so the
     * adapter keeps seeing the same instance.
     */
    private List<WaveListBean.WaveBean> waves = new ArrayList<>();

    public WaveListActivity() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // Order matters: setupAdapter attaches the adapter to recyclerView, so initRecyclerView
        // must run first, and loadWaves comes last so results land in an adapter that is already
        // attached.
        initToolbar();
        initRecyclerView();
        setupAdapter();
        loadWaves();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setupAdapter() {
        adapter = new RecyclerWaveListAdapter(waves, new RecyclerWaveListAdapter.OnWaveClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onWaveClick(WaveListBean.WaveBean wave) {
                WaveCollectActivity.start(WaveListActivity.this, wave.getWaveId());
            }
        });
        recyclerView.setAdapter(adapter);
    }


    private void loadWaves() {
        // Each call builds a fresh task, which is how the network-error retry reloads the list.
        LoadWaveListTask loadWaveListTask = new LoadWaveListTask(this);
        loadWaveListTask.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wave_list;
    }

    @Override
    protected boolean useLoadLayout() {
        return true;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, WaveListActivity.class);
        context.startActivity(intent);
    }

    private class LoadWaveListTask extends BaseNetTask {

        public LoadWaveListTask(Context context) {
            super(context, true, true, true);
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public HttpResponse<WaveListBean> doInBackground() {

            return ApiClient.getRoutes();
        }

        public void onDataLoaded(int id, WaveListBean result) {
            loadLayout.showContentOnly();
            // A non-null result with a wave list, even an empty one, shows content and prunes the
            // cache, so an empty list shows no rows and deletes every cached wave; only a null
            // result or a null list shows the empty view.
            if (result != null && result.getWaves() != null) {
                waves.clear();
                waves.addAll(result.getWaves());
                adapter.notifyDataSetChanged();
                //从缓存未完成列表中 移除不存在的批次
                removeMissingCachedWaves(result.getWaves());
            } else {
                loadLayout.showEmpty();
            }

        }

        @Override
        public void dataNull(int id, String msg) {
            super.dataNull(id, msg);
            loadLayout.showEmpty();
        }

        @Override
        public void netErr(int id, String msg) {
            super.netErr(id, msg);
            loadLayout.showNetError(new View.OnClickListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    loadWaves();
                }
            });
        }

        @Override
        public void onPostExecute(int id, BaseBean result) {
            // The base task hands back a BaseBean, which is cast to the WaveListBean carried by
            // doInBackground's response.
            onDataLoaded(id, (WaveListBean) result);
        }
    }

    /**
     * 从本地缓存未完成批次列表中 移除服务器列表中不存在的批次
     */
    private void removeMissingCachedWaves(List<WaveListBean.WaveBean> list) {
        // Example: cached ids A and B with server waves B and C deletes only A's collections, and
        // C is not added here. Each cached id scans the whole server list, so the cost grows with
        // cached count times server count.
        List<String> cached = DbManager.waveCache.listWaveIds();
        for (String waveId : cached) {
            if (!containsWave(waveId, list)) {
                DbManager.waveCache.deleteWaveCollections(waveId);
            }
        }

    }

    /**
     * Linear search comparing the cached id against each wave's id with equals; an empty list
     * returns false.
     */
    private boolean containsWave(String waveId, List<WaveListBean.WaveBean> list) {
        for (WaveListBean.WaveBean wave : list) {
            if (waveId.equals(wave.getWaveId())) {
                return true;
            }
        }
        return false;
    }
}
