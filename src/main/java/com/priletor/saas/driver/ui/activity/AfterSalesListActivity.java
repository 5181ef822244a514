/*
 * Shows the after-sales orders of one waybill as a paged list with pull-to-refresh and automatic
 * loading of further pages. onResume, swipe refresh, scroll-to-end and a successful payment all
 * call loadData, which starts a ListLoader unless one is already running. The loader fetches one
 * page at a computed offset and merges it into the shared listResult, then refreshAdapter updates
 * the list, its footer and the empty view. Rows call back into the activity to open order details,
 * pay for damage through PayTask, or navigate to the address with a chosen map app.
 */
package com.priletor.saas.driver.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.ToastUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.adapter.AfSalesAdapter;
import com.priletor.saas.driver.adapter.AfterSalesAdapter;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.Address;
import com.priletor.saas.driver.bean.AfsListBean;
import com.priletor.saas.driver.bean.AfsListResult;
import com.priletor.saas.driver.pay.PayTask;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.tool.NavigationHelper;
import com.priletor.saas.driver.ui.BaseActivity;
import com.priletor.saas.driver.ui.view.DividerItemDecoration;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

public class AfterSalesListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AfterSalesAdapter.AfsItemListener {
    private String waybillId;
    private String waybillNo;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AfSalesAdapter adapter;
    private View emptyView;
    private AppCompatTextView emptyText;
    /**
     * Accumulated pages for this waybill; the same object is handed to the adapter once, and later
     * pages are merged into it in place rather than replacing it.
     */
    private AfsListResult listResult;
    private ListLoader loadTask;
    private AppCompatTextView titleText;
    /**
     * Page size sent with each request and used as the limit for how many orders one ListLoader
     * fetches.
     */
    private final int pageSize = 10;
    /**
     * Updated on every scroll by scrollListener and read only when scrolling stops.
     */
    private int lastVisiblePosition;
    private Toolbar toolbar;

    /**
     * The extra keys here must match the ones read back in init.
     */
    public static void start(Context context, String waybillId, String waybillNo) {
        Intent intent = new Intent(context, AfterSalesListActivity.class);
        intent.putExtra("waybill_id", waybillId);
        intent.putExtra("waybillno", waybillNo);
        context.startActivity(intent);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        emptyView = findViewById(R.id.empty);
        findViewById(R.id.back_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AfterSalesListActivity.this.finish();
            }
        });
        emptyText = (AppCompatTextView) findViewById(R.id.empty_text);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                1, DensityUtil.dip2px(this, 10), R.color.transparent));
        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(this);
    }

    private void initToolbar() {
        titleText = (AppCompatTextView) findViewById(R.id.toolbar_title);
        titleText.setText("线路：" + waybillNo);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * The null check on refreshLayout matters because onDestroy clears it while a request may
     * still be finishing.
     */
    private void hideLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (loadLayout != null) {
            loadLayout.showContentOnly();
        }
    }

    @Override
    public void onRefresh() {
        // A swipe refresh reloads from offset 0 without the full-page loading view, since the
        // swipe spinner already shows progress.
        loadData(true, false);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        waybillId = getIntent().getStringExtra("waybill_id");
        waybillNo = getIntent().getStringExtra("waybillno");
        initViews();
        initToolbar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_after_sales_list;
    }

    @Override
    protected boolean useLoadLayout() {
        return true;
    }

    @Override
    public void onItemClick(final AfsListBean bean) {
        AfterSalesShippingDetailActivity.launch(this, bean.getAfs_order_id());
    }

    @Override
    public void onPayClick(final AfsListBean bean) {
        DialogUtils.showPayWayDialog(this, null, null, new DialogUtils.PayWayListener() {

            @Override
            public void onPayWaySelected(int which) {
                // The first choice in the dialog is sent as pay way "1" and any other choice as
                // "2".
                PayTask task = new PayTask(AfterSalesListActivity.this, bean.getDamage_info().getDamage_order_id(),
                        bean.getAfs_order_id(), which == 0 ? "1" : "2");
                task.setPayStateListener(new PayTask.PayStateListener() {
                    @Override
                    public void paySucceed(String msg, String data) {
                        // Reloads from the first page so the paid order's new state replaces the
                        // stale list.
                        loadData(true, false);
                        ToastUtil.show(AfterSalesListActivity.this, "支付成功");
                    }

                    @Override
                    public void payFailed(String msg, String data) {
                        ToastUtil.show(AfterSalesListActivity.this, "失败");
                    }
                });
                task.start();
            }
        });
    }

    @Override
    public void onNavClick(final AfsListBean bean) {
        if (bean != null) {
            final Address address = bean.getAddress_info();
            if (address != null) {
                DialogUtils.showListDialog(this, "打开方式", new CharSequence[]{"高德地图App", "百度地图App"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        double lat = address.getLat();
                        double lng = address.getLng();
                        String name = address.getMarketName();
                        address.getAddress();
                        if (which == 0) {
                            // A coordinate of -1 means the address has no location, so the user
                            // gets a toast instead of a navigation call.
                            if (lat != -1 && lng != -1) {
                                NavigationHelper.navigateByAmap(AfterSalesListActivity.this, lat, lng);
                            } else {
                                ToastUtil.show(AfterSalesListActivity.this, "目的地坐标为空");
                            }

                        } else if (which == 1) {
                            if (lat != -1 && lng != -1) {
                                NavigationHelper.navigateByBaidu(AfterSalesListActivity.this, lat, lng, name);
                            } else {
                                ToastUtil.show(AfterSalesListActivity.this, "目的地坐标为空");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Guards against overlapping requests: set true in the ListLoader constructor and set false
     * again in each loader callback.
     */
    private boolean loading = false;

    /**
     * The second argument is passed to ListLoader as showLoading; if a request is already running
     * the call is dropped, not queued.
     */
    public void loadData(boolean refresh, boolean loading) {
        if (!this.loading) {
            loadTask = new ListLoader(this, refresh, loading);
            loadTask.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the running loader keeps its callbacks from touching views that are cleared
        // just below.
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        refreshLayout = null;
        recyclerView = null;
        adapter = null;
        loading = false;
    }

    /**
     * One page request; refresh decides whether the result replaces or extends listResult, and
     * showLoading decides whether the full-page loading view is shown.
     */
    private class ListLoader extends BaseNetTask {
        private boolean refresh;
        private boolean showLoading;
        private int offset;

        public ListLoader(Context con, boolean refresh, boolean showLoading) {
            super(con);
            this.refresh = refresh;
            this.showLoading = showLoading;
            // For example, with 20 orders already loaded, a non-refresh load asks for offset 20,
            // while a refresh or a first load asks for offset 0.
            this.offset = refresh ? 0 : (listResult == null ? 0 : listResult.size());
            loading = true;
            if (showLoading) {
                loadLayout.showContent(false, true);
            }
        }

        @Override
        public void onPostExecute(int what, BaseBean bean) {
            handleResult(what, (AfsListResult) bean);
        }

        @Override
        public HttpResponse<AfsListResult> doInBackground() {
            return ApiClient.getAfsList(String.valueOf(offset), String.valueOf(pageSize), waybillId);
        }

        public void handleResult(int what, AfsListResult result) {
            loading = false;
            if (listResult == null) {
                listResult = new AfsListResult();
            }
            // Clearing only on refresh makes a refresh replace the list and a page load append to
            // it.
            if (refresh) {
                listResult.clear();
            }
            listResult.addAll(result);
            // Total is copied from each response so the scroll check and the no-more footer
            // compare against the latest count.
            listResult.setTotal(result.getTotal());
            listResult.setStatus_conf(result.getStatus_conf());
            hideLoading();
            refreshAdapter();
        }

        @Override
        public void netNull() {
            super.netNull();
            loading = false;
            hideLoading();
            // With a list already shown, a failed page load shows the error footer and a failed
            // refresh only stops the spinner; with no adapter yet, a full-page error offers a
            // retry with the same flags.
            if (adapter != null) {
                if (!refresh) {
                    adapter.showError();
                }
            } else {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(refresh, showLoading);
                    }
                });
            }
        }

        @Override
        public void dataNull(int what, String msg) {
            super.dataNull(what, msg);
            AfterSalesListActivity.this.loading = false;
            if (listResult == null) {
                listResult = new AfsListResult();
            }
            if (refresh) {
                listResult.clear();
            }
            hideLoading();
            refreshAdapter();
        }

        @Override
        public void netErr(int what, String message) {
            super.netErr(what, message);
            loading = false;
            hideLoading();
            if (adapter != null) {
                if (!refresh) {
                    adapter.showError();
                }
            } else {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(refresh, showLoading);
                    }
                });
            }
        }

        @Override
        public void noUpdate() {
            // Only the busy flag is reset, so the list and its views stay as they were.
            super.noUpdate();
            loading = false;
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Loads the next page only when the footer row is visible after scrolling stops: with
            // no header and 10 orders loaded, the footer sits at position 10, so a last visible
            // position of 10 and a total above 10 start a load at offset 10.
            if ((!loading && newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisiblePosition - adapter.getHeaderCount() == listResult.size()
                    && listResult.size() < listResult.getTotal())) {
                loadData(false, false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }
    };

    /**
     * The first call creates the adapter over listResult; later calls only notify it of the
     * changed data.
     */
    public void refreshAdapter() {
        if (adapter == null) {
            adapter = new AfSalesAdapter(this, listResult, this);
            recyclerView.setAdapter(adapter);
            // The scroll listener is attached once, together with the adapter, so the scroll check
            // never runs without an adapter.
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (listResult.size() == 0) {
            adapter.hideFooter();
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText("您没有售后退货单");
        } else {
            emptyView.setVisibility(View.GONE);
            // When every order is loaded the footer says there is no more; otherwise it shows a
            // loading row that scrolling can reach.
            if (listResult.getTotal() == listResult.size()) {
                adapter.showNoMore();
            } else {
                adapter.showLoading();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page each time the screen returns to the foreground, with the
        // full-page loading view.
        loadData(true, true);
    }

}
