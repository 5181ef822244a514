/*
 * Shows the paged list of signed receipts for one waybill, with pull-to-refresh, load-more on
 * scroll, and damage payment per item. Each load goes through OrderListTask, which requests
 * pageSize items from an offset and merges the reply into the shared orderPage. A refresh clears
 * orderPage, while load-more appends to it. refreshList then updates the adapter, empty view and
 * footer state. The loading flag is set when a task is built and cleared in each task callback,
 * and startLoad drops any request made while it is set. onResume shows cached data at once and
 * then refreshes automatically.
 */
package com.priletor.saas.driver.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.ToastUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.adapter.ShipAdapter;
import com.priletor.saas.driver.adapter.ShipListAdapter;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.OrderListPage;
import com.priletor.saas.driver.pay.PayTask;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.ui.BaseFragment;
import com.priletor.saas.driver.ui.view.DividerItemDecoration;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

public class ShipedListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ShipListAdapter.OnDamagePayListener {

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private View emptyView;

    private AppCompatTextView emptyText;

    private LinearLayoutManager layoutManager;
    private ShipAdapter adapter;

    private AppCompatTextView titleText;

    /**
     * Read from the arguments written by newInstance; fromList switches the toolbar between the
     * waybill-number title with a back action and a plain title.
     */
    private boolean fromList;
    private String waybillId;
    private String waybillNo;


    /**
     * Updated on every scroll and read when scrolling stops to decide on load-more.
     */
    private int lastVisiblePosition;
    /**
     * Sent as the limit of every request; the offset advances by the size already loaded.
     */
    private final int pageSize = 10;
    /**
     * Guards against concurrent loads; onDestroy also clears it so a later instance of the view
     * can load again.
     */
    private boolean loading = false;
    /**
     * All pages loaded so far; null until the first reply, and the adapter holds this same
     * instance.
     */
    private OrderListPage orderPage;

    /**
     * Kept only so onDestroy can cancel the running request.
     */
    private OrderListTask loadTask;

    public static ShipedListFragment newInstance(String waybillId, String waybillNo, boolean fromList) {

        ShipedListFragment fragment =  new ShipedListFragment();

        Bundle args = new Bundle();
        // These keys must match the ones readArguments reads.
        args.putString("waybillid", waybillId);
        args.putString("waybillno", waybillNo);
        args.putBoolean("fromlist", fromList);
        fragment.setArguments(args);

        return fragment;
    }


    // ////////////////////////////////////////  系统方法 ///////////////////////////////////////////

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waybilllist, container, false);
    }

    @Override
    public void onRefresh() {
        // A pull always reloads from offset 0 without the full-page loading view, since the swipe
        // spinner already shows progress.
        loadPage(true, false);
    }

    @Override
    public void onDamagePay(final String waybillId, final String waybillNo) {
        DialogUtils.showPayWayDialog(getActivity(), null, null, new DialogUtils.PayWayListener() {
            @Override
            public void onPayWaySelected(int index) {
                // The first option in the dialog maps to pay type "1" and any other to "2".
                PayTask payTask = new PayTask(getActivity(), waybillId, waybillNo, index == 0 ? "1" : "2");
                payTask.setPayStateListener(new PayTask.PayStateListener() {

                    @Override
                    public void payFailed(String errorCode, String errorMessage) {
                        ToastUtil.show(getActivity(), "失败");
                    }

                    @Override
                    public void paySucceed(String status, String message) {
                        // A successful payment reloads the first page so the item's new state is
                        // shown.
                        loadPage(true, false);
                        ToastUtil.show(getActivity(), "支付成功");
                    }

                });
                payTask.start();
            }
        });
    }

    // ////////////////////////////////////////  内部方法  //////////////////////////////////////////

    private void readArguments() {
        if (getArguments() != null) {
            fromList = getArguments().getBoolean("fromlist");
            waybillId = getArguments().getString("waybillid");
            waybillNo = getArguments().getString("waybillno");
        }
    }

    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findViewById2(R.id.swiperefreshlayout);
        emptyView = findViewById2(R.id.empty);
        emptyText = (AppCompatTextView) findViewById2(R.id.empty_text);
        recyclerView = (RecyclerView) findViewById2(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Adds a transparent 10 dp gap between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), OrientationHelper.VERTICAL,
                DensityUtil.dip2px(getActivity(), 10), R.color.transparent));

        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(this);
    }

    private void initToolbar() {
        titleText = (AppCompatTextView) findViewById2(R.id.toolbar_title);
        AppCompatTextView subView = (AppCompatTextView) findViewById2(R.id.back_sub);

        if (fromList) {
            titleText.setText("线路号:" + waybillNo);

            subView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            subView.setVisibility(View.VISIBLE);
        } else {
            subView.setVisibility(View.GONE);
            titleText.setText("签收单");
        }
    }

    private void finishLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if (loadLayout != null) {
            loadLayout.showContentOnly();
        }
    }

    public void refreshList(boolean isRefresh) {
        // The adapter is created once per view and bound to orderPage. After onDestroyView clears
        // it, the next call makes a new one and attaches the scroll listener again.
        if (adapter == null) {
            // The adapter is created once per view and holds orderPage itself. Later changes to
            // orderPage show up through notifyDataSetChanged alone.
            adapter = new ShipAdapter(getActivity(), 2, this);
            adapter.setOrders(orderPage);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (orderPage.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText("您没有签收单");
            adapter.disableLoadMore();
        } else {
            emptyView.setVisibility(View.GONE);
            // The footer shows "finished" once every item is loaded, e.g. total 23 with 20 loaded
            // shows the loading footer, 23 of 23 shows finished.
            if (orderPage.getTotal() == orderPage.size()) {
                adapter.showFootFinish();
            } else {
                adapter.showFootLoading();
            }
        }
    }

    public void loadPage(boolean isRefresh, boolean showLoading) {
        // A refresh forces a reload and load-more does not, though startLoad gates both the same
        // way on the loading flag.
        startLoad(isRefresh, showLoading, isRefresh);
    }

    public void startLoad(boolean isRefresh, boolean showLoading, boolean force) {
        // A call while a task is running is ignored, not queued; the task constructor sets
        // loading, so the flag is up before start returns.
        if (!loading) {
            loadTask = new OrderListTask(getActivity(), isRefresh, showLoading);
            loadTask.start();
        }
    }

    @Override
    protected boolean useLoadLayout() {
        return true;
    }

    public void autoRefresh() {
        boolean showLoading = false;

        if (!loading) {
            boolean hasData = orderPage != null;
            if (hasData) {
                // Posted so the spinner is set on the view's message queue after the current pass,
                // not during it.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(true);
                        }
                    }
                });
            }

            // With no data yet there is nothing to keep on screen, so the full loading layout is
            // used instead of the swipe spinner.
            showLoading = !hasData;

            loadPage(true, showLoading);
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (loading) {
                return;
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // With h header rows, orders sit at positions h to h+size-1, so equality means the
                // row just after the last order is visible, e.g. h 0 and 10 orders means position
                // 10.
                if ((lastVisiblePosition - adapter.getHeaderCount()) == orderPage.size()) {
                    // Stops paging once size reaches total, so a settled scroll at the end asks
                    // for nothing more.
                    if (orderPage.size() < orderPage.getTotal()) {
                        loadPage(false, false);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }
    };


    // ////////////////////////////////////////  系统回调方法  //////////////////////////////////////

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        readArguments();

        initRecyclerView();

        initToolbar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling keeps a late reply from touching fields nulled below.
        if (loadTask != null) {
            loadTask.cancel();
        }
        refreshLayout = null;
        recyclerView = null;
        adapter = null;
        loading = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (recyclerView != null) {
            // Detaching the adapter and listeners lets the old views go; orderPage is kept, so
            // onResume can show it at once on the new view.
            recyclerView.removeAllViewsInLayout(); // 先移除所有的ViewHolder;
            recyclerView.removeAllViews();
            recyclerView.setAdapter(null);
            recyclerView.clearOnScrollListeners();
        }
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (orderPage != null) {
            // Cached data is shown before autoRefresh asks the server for the first page again.
            refreshList(false);
        }

        autoRefresh();
    }

    private class OrderListTask extends BaseNetTask {

        private int offset;
        private boolean isRefresh;
        private boolean showLoading;

        public OrderListTask(Context context, boolean isRefresh, boolean showLoading) {
            super(context);

            this.isRefresh = isRefresh;
            this.showLoading = showLoading;
            // Refresh always starts at 0; load-more starts at the size already held, e.g. 20
            // loaded sends offset "20" with limit "10".
            offset = isRefresh ? 0 : (orderPage == null ? 0 : orderPage.size());

            loading = true;

            if (showLoading) {
                // Only the first load with no data covers the screen with the loading view.
                loadLayout.showContent(false, true);
            }

        }

        @Override
        public HttpResponse<OrderListPage> doInBackground() {
            return ApiClient.getReceiptOrderList(String.valueOf(offset),
                    String.valueOf(pageSize), waybillId);
        }

        @Override
        public void onPostExecute(int resultCode, BaseBean result) {
            onLoaded(resultCode, (OrderListPage) result);
        }

        public void onLoaded(int resultCode, OrderListPage result) {

            loading = false;

            if (orderPage == null) {
                orderPage = new OrderListPage();
            }
            // A refresh replaces the list while load-more appends, and total is always taken from
            // the latest reply.
            if (isRefresh) {
                orderPage.clear();
            }
            orderPage.addAll(result);
            orderPage.setTotal(result.getTotal());

            finishLoading();

            // The list is only redrawn while the fragment is attached; the data is merged either
            // way and shown on the next resume.
            if (isAdded()) {
                refreshList(isRefresh);
            }
        }

        @Override
        public void dataNull(int resultCode, String resultMsg) {
            super.dataNull(resultCode, resultMsg);
            loading = false;

            // An empty reply still creates orderPage so refreshList can show the empty view; on
            // load-more the existing items stay.
            if (orderPage == null) {
                orderPage = new OrderListPage();
            }

            if (isRefresh) {
                orderPage.clear();
            }

            finishLoading();

            refreshList(isRefresh);
        }

        @Override
        public void netNull() {
            super.netNull();

            loading = false;
            finishLoading();

            // A failed load-more shows an error in the footer, and a failed refresh only stops the
            // spinner over the old list. With no adapter yet, the whole page shows a network error
            // whose retry repeats the same load.
            if (adapter != null) {
                if (!isRefresh) {
                    adapter.showFootError();
                }
            } else {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPage(isRefresh, showLoading);
                    }
                });
            }
        }

        @Override
        public void netErr(int resultCode, String resultMsg) {
            super.netErr(resultCode, resultMsg);

            loading = false;
            finishLoading();


            // Same handling as netNull: footer error for load-more, full-page error with retry
            // when nothing has been shown yet.
            if (adapter != null) {
                if (!isRefresh) {
                    adapter.showFootError();
                }
            } else {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPage(isRefresh, showLoading);
                    }
                });
            }
        }

        @Override
        public void noUpdate() {
            super.noUpdate();

            // Only the loading flag is cleared here; the list and the loading views are left as
            // they are.
            loading = false;
        }


    }
}
