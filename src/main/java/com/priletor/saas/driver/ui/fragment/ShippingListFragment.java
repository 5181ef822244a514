/*
 * Shows the orders of one waybill as a paged list with pull-to-refresh and paging triggered by
 * scrolling. The fragment arguments supply the waybill id, which is sent with each request, and
 * the waybill number, which becomes the toolbar title. loadData starts a PageLoadTask unless the
 * shared loading flag is set. The task fetches pageSize orders from an offset, merges them into
 * orderPage and calls updateList, which builds the ShipAdapter on first use and sets the footer
 * state. The scroll listener asks for the next page when the list settles on its last row, and
 * onResume re-renders any cached page before refreshing.
 */
package com.priletor.saas.driver.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.Logger;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.adapter.ShipAdapter;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.OrderListPage;
import com.priletor.saas.driver.ui.BaseFragment;
import com.priletor.saas.driver.ui.view.DividerItemDecoration;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

public class ShippingListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatTextView emptyText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    /**
     * Last visible adapter position, updated in onScrolled and compared with orderPage.size() plus
     * the header count to tell when the end of the list is on screen.
     */
    private int lastVisiblePosition;
    private final int pageSize = 10;
    private OrderListPage orderPage;
    private PageLoadTask loadTask;
    private ShipAdapter adapter;
    /**
     * Set in the PageLoadTask constructor and cleared by its outcome callbacks; startLoad and
     * refreshData do nothing while it is true, so only one page request runs at a time.
     */
    private boolean loading = false;
    private Toolbar toolbar;
    private AppCompatTextView toolbarTitle;
    private String waybillId;
    private AppCompatTextView backButton;
    private String waybillNo;

    /**
     * readArguments reads the values back under these same keys in onActivityCreated.
     */
    public static ShippingListFragment newInstance(String waybillid,String waybillno) {
        ShippingListFragment fragment = new ShippingListFragment();
        Bundle args = new Bundle();
        args.putString("waybillid", waybillid);
        args.putString("waybillno",waybillno);
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments() {
        waybillId = getArguments().getString("waybillid");
        waybillNo = getArguments().getString("waybillno");
    }

    private class PageLoadTask extends BaseNetTask {
        private boolean refresh;
        private boolean loadMore;
        private int offset;

        public PageLoadTask(Context context, boolean refresh, boolean loadMore) {
            super(context);
            this.refresh = refresh;
            this.loadMore = loadMore;
            // A refresh restarts at 0; otherwise the offset equals the number of orders already
            // held. For example, 20 held orders give offset 20, so the next request asks for
            // orders 20 to 29 with pageSize 10.
            this.offset = refresh ? 0 : (orderPage == null ? 0 : orderPage.size());
            // Set here, before start() is called, so a second load request made while this one is
            // in flight is ignored.
            loading = true;
            if (loadMore) {
                loadLayout.showContent(false, true);
            }
        }

        /**
         * The first result creates the container, and a refresh empties it first so the new first
         * page replaces the old list instead of being appended. The total is copied from the
         * latest response so that paging knows when to stop.
         */
        public void onPageLoaded(int statusCode, OrderListPage orders) {
            loading = false;
            if (orderPage == null) {
                orderPage = new OrderListPage();
            }
            if (refresh) {
                orderPage.clear();
            }
            orderPage.addAll(orders);
            orderPage.setTotal(orders.getTotal());
            stopRefreshing();
            if (isAdded()) {
                updateList(refresh);
            }
        }

        @Override
        public void dataNull(int statuscode, String msg) {
            super.dataNull(statuscode, msg);
            loading = false;
            if (orderPage == null) {
                orderPage = new OrderListPage();
            }
            if (refresh) {
                orderPage.clear();
            }
            stopRefreshing();
            updateList(refresh);
        }

        @Override
        public HttpResponse<OrderListPage> doInBackground() {
            return ApiClient.getRouteOrderList(String.valueOf(offset), String.valueOf(pageSize), waybillId);
        }

        @Override
        public void netErr(int statuscode, String msg) {
            super.netErr(statuscode, msg);
            loading = false;
            stopRefreshing();
            // Once the list exists, a failed next page shows an error footer, while a failed
            // refresh only stops the spinner. With no adapter yet, the load layout shows a network
            // error whose click repeats the same request.
            if (adapter != null) {
                if (!refresh) {
                    adapter.showFootError();
                }
            } else {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(refresh, loadMore);
                    }
                });
            }
        }

        @Override
        public void netNull() {
            super.netNull();
            loading = false;
            stopRefreshing();
            if (adapter != null) {
                if (!refresh) {
                    adapter.showFootError();
                }
            } else {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(refresh, loadMore);
                    }
                });
            }
        }

        @Override
        public void onPostExecute(int statusCode, BaseBean baseBean) {
            // The cast relies on the base task delivering the OrderListPage returned by
            // doInBackground.
            onPageLoaded(statusCode, (OrderListPage) baseBean);
        }

        @Override
        public void noUpdate() {
            super.noUpdate();
            loading = false;
        }
    }

    private void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById2(R.id.swiperefreshlayout);
        emptyView = findViewById2(R.id.empty);
        emptyText = (AppCompatTextView) findViewById2(R.id.empty_text);
        recyclerView = (RecyclerView) findViewById2(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, DensityUtil.dip2px(getActivity(), 10), R.color.transparent));
        swipeRefreshLayout.setColorSchemeResources(R.color.orange);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById2(R.id.toolbar);
        toolbarTitle = (AppCompatTextView) findViewById2(R.id.toolbar_title);
        toolbarTitle.setText(""+waybillNo);
        backButton = (AppCompatTextView) findViewById2(R.id.back_sub);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * The null checks are needed because onDestroy nulls swipeRefreshLayout, and a task callback
     * may still arrive afterwards.
     */
    private void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (loadLayout != null) {
            loadLayout.showContentOnly();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orderlist, container, false);
    }

    @Override
    public void onRefresh() {
        loadData(true, false);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // With 1 header and 10 orders, the orders sit at positions 1 to 10, so this passes
            // only when position 11, the row after the last order, is the last visible one and the
            // scroll has stopped.
            if (!loading && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition - adapter.getHeaderCount() == orderPage.size()) {
                // Pages further only while fewer orders are held than the server total.
                if (orderPage.size() < orderPage.getTotal()) {
                    loadData(false, false);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }
    };


    public void updateList(boolean refresh) {
        if (adapter == null) {
            // The adapter and scroll listener are created together, so the listener is added once
            // per adapter. After onDestroyView clears both, the next call builds them again.
            adapter = new ShipAdapter(getActivity(), 1);
            adapter.setOrders(orderPage);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (orderPage.size() == 0) {
            Logger.log("",""+orderPage.size()+","+refresh);
            getActivity().finish();
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText("您没有发货单");
            adapter.disableLoadMore();
        } else {
            emptyView.setVisibility(View.GONE);
            // If all orders are held, the footer shows that the list is finished. Otherwise it
            // shows loading; for example, 10 of 25 orders held shows the loading footer.
            if (orderPage.getTotal() == orderPage.size()) {
                adapter.showFootFinish();
            } else {
                adapter.showFootLoading();
            }
            // After a refresh, if the user had scrolled beyond the new list's end (say a last
            // visible position of 30 with 10 orders and 1 header), the list scrolls back to the
            // top. The scroll is posted so it runs after the new data is laid out.
            if (refresh && lastVisiblePosition >= orderPage.size() + adapter.getHeaderCount()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null) {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    }
                });
            }
        }
    }

    public void loadData(boolean refresh, boolean loadMore) {
        startLoad(refresh, loadMore, refresh);
    }

    public void startLoad(boolean refresh, boolean loadMore, boolean showProgress) {
        if (!loading) {
            loadTask = new PageLoadTask(getContext(), refresh, loadMore);
            loadTask.start();
        }
    }

    @Override
    protected boolean useLoadLayout() {
        return true;
    }


    /**
     * With cached data, the swipe spinner is shown and the list reloads from offset 0. With no
     * data, loadMore is true, so the load layout shows its progress state instead. Posting
     * setRefreshing delays it until the view is ready.
     */
    public void refreshData() {
        if (!loading) {
            boolean isEmpty = orderPage == null;
            if (!isEmpty) {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(true);
                        }
                    }
                });
            }
            loadData(true, isEmpty);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        initViews();

        initToolbar();
    }

    /**
     * Cancels any pending task and drops the view references, so later task callbacks see null
     * views. Resetting loading lets a new load start.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel();
        }
        swipeRefreshLayout = null;
        recyclerView = null;
        adapter = null;
        loading = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            recyclerView.removeAllViewsInLayout();
            recyclerView.removeAllViews();
            recyclerView.setAdapter(null);
            recyclerView.clearOnScrollListeners();
        }
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the cached page at once, then starts a refresh from offset 0.
        if (orderPage != null) {
            updateList(false);
        }
        refreshData();
    }
}
