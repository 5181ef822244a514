/*
 * Lists the shipments stored locally for no-network handling and opens the photo upload screen for
 * the one tapped. init wires the toolbar, the recycler view and an adapter that shares
 * shippingList. onResume refills that list from the database each time the screen shows, so rows
 * changed on the upload screen appear on return.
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
import com.priletor.saas.driver.adapter.RecyclerNotNetListAdapter;
import com.priletor.saas.driver.bean.NoNetShippingBean;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShippingListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Shared by reference with the adapter; it is refilled in place rather than replaced so the
     * adapter keeps seeing the current rows.
     */
    private List<NoNetShippingBean> shippingList = new ArrayList<>();

    private RecyclerNotNetListAdapter adapter;

    public ShippingListActivity() {
    }

    private void initAdapter() {
        adapter = new RecyclerNotNetListAdapter(shippingList, new RecyclerNotNetListAdapter.OnShippingClickListener() {
            @Override
            public void onShippingClick(NoNetShippingBean shipping) {
                // Opens the upload screen in no-network mode for the tapped row's order id.
                UploadPhotosActivity.startNoNet(ShippingListActivity.this,shipping.getOrderId());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ShippingListActivity.class);
        context.startActivity(intent);
    }

    private void loadData() {
        // Clearing first keeps rows from doubling, since this runs on every resume; it relies on
        // init having already built the adapter.
        shippingList.clear();
        shippingList.addAll(DbManager.noNetShippingDao.queryAll());
        adapter.notifyDataSetChanged();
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
                finish();
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initToolbar();
        initRecyclerView();
        initAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shipping_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

}
