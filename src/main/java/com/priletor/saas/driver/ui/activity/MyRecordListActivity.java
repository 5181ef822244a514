/*
 * Lists the stored records in a vertical RecyclerView with spacing between items, or shows an
 * empty view instead. The records come already sorted from the RecordStore singleton, with no
 * network request. All setup happens once in init: the toolbar is wired to close the screen, the
 * list is configured, and the records are read.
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
import com.elianshang.tools.DensityUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.adapter.RecordListAdapter;
import com.priletor.saas.driver.record.RecordItem;
import com.priletor.saas.driver.record.RecordStore;
import com.priletor.saas.driver.ui.BaseActivity;
import com.priletor.saas.driver.ui.view.DividerItemDecoration;

import java.util.ArrayList;

/**
 * 我的记录
 *
 */
public class MyRecordListActivity extends BaseActivity {

    private LinearLayoutManager layoutManager;
    private RecordListAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    private Toolbar toolbarView;

    public MyRecordListActivity() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    private void initViews() {
        initToolbar();

        emptyView = findViewById(R.id.empty);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        // The item spacing is given in dp and converted to pixels with DensityUtil.dip2px before
        // it reaches the decoration.
        recyclerView.addItemDecoration(new DividerItemDecoration
                (this, 1, DensityUtil.dip2px(this, 7), R.color.transparent));

        // Must come after emptyView, the layout manager and the decoration are set up, because
        // loadRecords toggles the views and attaches the adapter.
        loadRecords();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MyRecordListActivity.class);
        context.startActivity(intent);
    }

    private void loadRecords() {
        // Only a null result selects the empty view. A non-null list with no items still shows the
        // RecyclerView, which then has nothing in it.
        ArrayList<RecordItem> filterdRecords = RecordStore.getInstance().getSortedRecords();

        if (filterdRecords == null) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // A new adapter is built on each call and attached after its records are set.
            adapter = new RecordListAdapter(this);
            adapter.setRecords(filterdRecords);
            recyclerView.setAdapter(adapter);
        }
    }

    private void initToolbar() {
        toolbarView = (Toolbar) findViewById(R.id.toolbar);

        toolbarView.setNavigationOnClickListener(new View.OnClickListener() {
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
     * All setup goes through initViews, so the records are read once each time the screen is
     * created.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_list;
    }
}
