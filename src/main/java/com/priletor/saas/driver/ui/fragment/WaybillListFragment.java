/*
 * Shows the driver's routes in a paged, pull-to-refresh list and runs the actions offered on each
 * route: delete, unbind, add by code, and collecting payment. Each server call is a BaseNetTask
 * subclass. Its doInBackground calls ApiClient, and its callbacks either update the shared
 * waybillList or show a dialog. A successful change reloads the list from offset 0 through
 * loadWaybills(true, false). The loading flag is shared by the list and add tasks so their
 * requests never overlap. On a Lakala terminal, payment takes two steps: a pay-info task stores
 * payAmount and payWaybillNo, then onActivityResult passes the POS result to handlePayResult,
 * which submits it with those stored values.
 */
package com.priletor.saas.driver.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.Logger;
import com.elianshang.tools.MoneyFormat;
import com.elianshang.tools.ToastUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.adapter.WaybillAdapter;
import com.priletor.saas.driver.adapter.WaybillListAdapter;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.LakalaPayInfo;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.bean.ScanWaybill;
import com.priletor.saas.driver.bean.Waybill;
import com.priletor.saas.driver.bean.WaybillList;
import com.priletor.saas.driver.pay.POSPayTool;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.ui.BaseFragment;
import com.priletor.saas.driver.ui.activity.AddTransportActivity;
import com.priletor.saas.driver.ui.activity.CaptureActivity;
import com.priletor.saas.driver.ui.activity.QfPayCodeActivity;
import com.priletor.saas.driver.ui.view.DividerItemDecoration;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

/**
 * Acts as its own pull-to-refresh listener and as the adapter's per-row action listener, so every
 * row button lands in one of the on...Click methods below.
 */
public class WaybillListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        WaybillListAdapter.OnWaybillActionListener {
    /**
     * Page size sent as the limit string to getWaybillList; the offset comes from how many rows
     * are already loaded.
     */
    private final int pageSize = 10;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    private AppCompatTextView emptyText;
    private WaybillAdapter adapter;
    private AppCompatTextView toolbarTitle;
    private Toolbar toolbar;

    /**
     * Holds the rows of every page loaded so far plus the server's total. It is null until the
     * first load returns. The adapter is built over this same instance, so it is cleared and
     * refilled in place and never replaced once created.
     */
    private WaybillList waybillList;
    private LoadWaybillListTask loadListTask;
    private DeleteWaybillTask deleteTask;
    private VerifyPayTask verifyPayTask;
    private SubmitWaybillTask submitTask;
    private UnbindWaybillTask unbindTask;
    private AddWaybillTask addTask;
    /**
     * Written by VerifyPayTask or RecyclePayTask when pay info arrives and read by handlePayResult
     * after the POS activity returns, so a pay-info task must have succeeded before a POS result
     * is handled.
     */
    private String payAmount;
    private String payWaybillNo;

    /**
     * True from the construction of a list or add task until one of its callbacks runs.
     * loadWaybills, addWaybill, refreshOnResume and the scroll listener all check it before
     * starting work.
     */
    private boolean loading = false;
    /**
     * Adapter position of the last visible row, refreshed on every scroll event and read once
     * scrolling stops.
     */
    private int lastVisiblePosition;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Requests the next page when scrolling stops on the position just past the last route
            // row, and only while fewer rows are loaded than the server total. Example: with 1
            // header, 10 routes and a total of 25, that position is 11; 11 - 1 == 10 and 10 < 25,
            // so offset 10 is requested.
            if (!loading && newState == RecyclerView.SCROLL_STATE_IDLE &&
                    lastVisiblePosition - adapter.getHeaderCount() == waybillList.size() &&
                    waybillList.size() < waybillList.getTotal()) {
                loadWaybills(false, false);
            }
        }
    };

    @Override
    protected boolean useLoadLayout() {
        return true;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waybilllist, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
        initToolbar();
    }

    /**
     * Binds the list views and sets a vertical layout with 10dp transparent dividers. No adapter
     * is set here; refreshAdapter attaches one after the first load.
     */
    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findViewById2(R.id.swiperefreshlayout);
        emptyView = findViewById2(R.id.empty);
        emptyText = (AppCompatTextView) findViewById2(R.id.empty_text);
        recyclerView = (RecyclerView) findViewById2(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL,
                DensityUtil.dip2px(getActivity(), 10),R.color.transparent));

        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(this);
    }

    private void initToolbar() {
        toolbarTitle = (AppCompatTextView) findViewById2(R.id.toolbar_title);
        toolbarTitle.setText("线路");

        toolbar = (Toolbar) findViewById2(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_fragment_shiplist);

        MenuItem item = toolbar.getMenu().findItem(R.id.action_add);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Choice 0 opens the scanner with request code 1 and choice 1 opens manual entry.
                // A code obtained that way comes back through the public addWaybill.
                CharSequence[] items = new CharSequence[]{
                        "扫描线路条形码",
                        "输入运输单条形码号"
                };
                DialogUtils.showListDialog(getActivity(), "选择添加方式", items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            CaptureActivity.start(getActivity(), 1);
                        } else if (which == 1) {
                            AddTransportActivity.start(getActivity());
                        }
                    }
                });
                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // after the dialog is shown.
                return false;
            }
        });
    }

    /**
     * Clears the pull spinner and returns loadLayout to its content view. The null checks matter
     * because task callbacks can run after onDestroy has cleared refreshLayout.
     */
    private void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if (loadLayout != null) {
            loadLayout.showContentOnly();
        }
    }

    @Override
    public void onRefresh() {
        // A pull reloads from offset 0; the old rows are only cleared once the response arrives,
        // in onListLoaded.
        loadWaybills(true, false);
    }

    @Override
    public void onDeleteClick(Waybill waybill) {
        // Only the confirm button starts DeleteWaybillTask, which calls endRoute; cancelling does
        // nothing.
        DialogUtils.showConfirmDialog(getActivity(), "提示", "确认删除线路：" + waybill.getWaybillNoShow(),
                getString(R.string.cancel), getString(R.string.confirm), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTask = new DeleteWaybillTask(getContext(), waybill);
                        deleteTask.start();
                    }
                }, true);
    }

    @Override
    public void onPayBackClick(Waybill waybill) {
        // On a Lakala terminal, the pay info is fetched and then handed to the POS app. Elsewhere,
        // the driver chooses a WeChat or Alipay QR code, shown by QfPayCodeActivity.
        if (ActivityUtil.isLakalaTerminal()) {
            verifyPayTask = new VerifyPayTask(getActivity(), waybill);
            verifyPayTask.start();
        } else {
            final String[] payMethods = new String[]{"微信扫码", "支付宝扫码"};
            DialogUtils.showSingleChoiceDialog(getActivity(), "请选择收款方式", payMethods, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    // The chosen label is matched by substring, so reordering payMethods changes
                    // nothing as long as each label keeps its keyword.
                    String payName = payMethods[which].toString();
                    if (payName.contains("微信")) {
                        // This call differs from onRecycleClick's only in the third argument, 0
                        // here and 1 there. Request codes 33 and 36 come back to onActivityResult,
                        // which just reloads on success.
                        QfPayCodeActivity.start(WaybillListFragment.this, 6, 0, waybill.getWaybillNo(), waybill.getWaybillNoShow(), 33);
                    } else if (payName.contains("支付宝")){
                        QfPayCodeActivity.start(WaybillListFragment.this, 8, 0, waybill.getWaybillNo(), waybill.getWaybillNoShow(), 36);
                    }
                }
            }, new Runnable() {
                @Override public void run() {
                    ToastUtil.show(getActivity(), "请选择一种收款方式");
                }
            });
        }
    }

    @Override
    public void onRecycleClick(Waybill waybill) {
        if (ActivityUtil.isLakalaTerminal()) {
            // Unlike the other tasks, this one is not kept in a field, so onDestroy has no
            // reference to cancel it.
            new RecyclePayTask(getActivity(), waybill).start();
        } else {
            final String[] payMethods = new String[]{"微信扫码", "支付宝扫码"};
            DialogUtils.showSingleChoiceDialog(getActivity(), "请选择收款方式", payMethods, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    String payName = payMethods[which].toString();
                    if (payName.contains("微信")) {
                        QfPayCodeActivity.start(WaybillListFragment.this, 6, 1, waybill.getWaybillNo(), waybill.getWaybillNoShow(), 33);
                    } else if (payName.contains("支付宝")){
                        QfPayCodeActivity.start(WaybillListFragment.this, 8, 1, waybill.getWaybillNo(), waybill.getWaybillNoShow(), 36);
                    }
                }
            }, new Runnable() {
                @Override public void run() {
                    ToastUtil.show(getActivity(), "请选择一种收款方式");
                }
            });
        }
    }

    @Override
    public void onUnbindClick(Waybill waybill) {
        // Same confirm flow as delete, but the task calls unbindRoute. Success reloads the list
        // after the driver acknowledges the dialog.
        DialogUtils.showConfirmDialog(getActivity(), "提示", "确认解绑线路：" + waybill.getWaybillNoShow(),
                getString(R.string.cancel), getString(R.string.confirm), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbindTask = new UnbindWaybillTask(getContext(), waybill);
                        unbindTask.start();
                    }
                }, true);
    }

    /**
     * A code that arrives while loading is true is dropped, not queued.
     */
    public void addWaybill(String scanCode) {
        if (!loading) {
            addTask = new AddWaybillTask(getActivity(), scanCode);
            addTask.start();
        }
    }

    /**
     * With refresh true, the task starts at offset 0 and replaces the rows on success. With
     * refresh false, it appends from the current size. loadMore only switches loadLayout at start
     * and is replayed unchanged by the network-error retry button.
     */
    public void loadWaybills(boolean refresh, boolean loadMore) {
        if (!loading) {
            loadListTask = new LoadWaybillListTask(getActivity(), refresh, loadMore);
            loadListTask.start();
        }
    }

    /**
     * Builds the payment submission from the POS extras plus the amount and route number stored
     * earlier by the pay-info task. payscene is "1" for the materials payment (request code 35)
     * and null for the normal deposit (34).
     */
    private void handlePayResult(Bundle extra, String payscene) {
        String transid = extra.getString("order_no");
        String refernumber = extra.getString("refernumber");
        String amount = payAmount;
        String payType = "1";   // 將拉卡拉的payType寫死為“1”
        String waybillNo = payWaybillNo;
        String payCode = payscene;
        submitTask = new SubmitWaybillTask(getActivity(), transid, refernumber, amount,
                payType, waybillNo, payCode);
        submitTask.start();
    }

    /**
     * Reports a completed POS payment to the server through notifyLakalaWaybill and reloads the
     * list once it is accepted.
     */
    class SubmitWaybillTask extends BaseNetTask {

        String orderNo;
        String referNumber;
        String amount;
        String payType;
        String waybillNo;
        String payCode;
        /**
         * Counts attempts, the first included: after three rejected or missing responses, the loop
         * stops with retryCount == 3.
         */
        int retryCount = 0;


        public SubmitWaybillTask(Context context, String orderNo,
                String referNumber, String amount, String payType, String waybillNo,
                String payCode) {
            super(context, true, true);
            this.orderNo = orderNo;
            this.referNumber = referNumber;
            this.amount = amount;
            this.payType = payType;
            this.waybillNo = waybillNo;
            this.payCode = payCode;
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            HttpResponse<ResponseState> response = null;
            boolean isSuccess;
            // 最多提交3次，直到服务端返回成功
            do {
                // Every attempt sends identical arguments; nothing is changed between tries.
                response = ApiClient
                        .notifyLakalaWaybill(orderNo, referNumber, amount, payType,
                                waybillNo, payCode);
                // Success needs code 260 and a body containing "true". The loop runs at most 3
                // times and returns null if no attempt succeeded.
                isSuccess = response != null && response.getCode() == HttpResponse.SUCCESS &&
                        response.getBody().contains("true");
                retryCount++;
            } while (retryCount < 3 && !isSuccess);

            // A response that arrived but was not accepted is also turned into null here, so
            // callers cannot tell it apart from no response.
            return isSuccess ? response : null;
        }

        @Override
        public void onPostExecute(int status, BaseBean result) {
            onSubmitSuccess(status, (ResponseState) result);
        }

        /**
         * Shows a success toast and reloads from offset 0 so the paid route's new state appears.
         */
        public void onSubmitSuccess(int status, ResponseState result) {
            ToastUtil.show(getActivity(), "投包成功");
            loadWaybills(true, false);
        }
    }

    /**
     * Fetches one page of routes and merges it into waybillList, or decides how to show an empty
     * result or a network failure.
     */
    private class LoadWaybillListTask extends BaseNetTask {

        private boolean refresh;
        private boolean loadMore;
        private int offset;

        public LoadWaybillListTask(Context context, boolean refresh, boolean loadMore) {
            super(context);
            this.refresh = refresh;
            this.loadMore = loadMore;
            // Example: with 20 rows loaded and refresh false, offset is 20 and the request asks
            // for "20" and "10". A refresh, or a call before any load, always sends "0".
            offset = refresh ? 0 : waybillList == null ? 0 : waybillList.size();
            // Set in the constructor, before start, so a second loadWaybills or addWaybill in the
            // same turn is already blocked.
            loading = true;

            if (loadMore) {
                loadLayout.showContent(false, true);
            }
        }

        @Override
        public HttpResponse<WaybillList> doInBackground() {
            return ApiClient.getWaybillList(String.valueOf(offset), String.valueOf(pageSize));
        }

        @Override
        public void onPostExecute(int status, BaseBean result) {
            onListLoaded(status, (WaybillList) result);
        }

        /**
         * Clears only on refresh, then appends the page and adopts the server's total. The scroll
         * listener and refreshAdapter compare that total against size to decide whether more pages
         * exist.
         */
        public void onListLoaded(int status, WaybillList result) {
            loading = false;
            if (waybillList == null) {
                waybillList = new WaybillList();
            }
            if (refresh) {
                waybillList.clear();
            }
            waybillList.addAll(result);
            waybillList.setTotal(result.getTotal());

            finishRefresh();
            // refreshAdapter uses recyclerView and getActivity, so it only runs while the fragment
            // is attached.
            if (isAdded()) {
                refreshAdapter();
            }
        }

        /**
         * An empty result empties the list on refresh but keeps the existing rows when appending.
         * The stored total is not updated on this path.
         */
        @Override
        public void dataNull(int status, String msg) {
            super.dataNull(status, msg);

            loading = false;
            if (waybillList == null) {
                waybillList = new WaybillList();
            }
            if (refresh) {
                waybillList.clear();
            }
            finishRefresh();
            refreshAdapter();
        }

        /**
         * If an adapter already exists, a failed append switches it to showRefreshing, while a
         * failed refresh just stops the spinner and keeps the old rows. Before any adapter exists,
         * a full-screen error is shown, and its retry repeats the same refresh and loadMore flags.
         */
        @Override
        public void netErr(int status, String msg) {
            super.netErr(status, msg);

            loading = false;
            finishRefresh();
            if (adapter != null) {
                if (!refresh) {
                    adapter.showRefreshing();
                }
            } else {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadWaybills(refresh, loadMore);
                    }
                });
            }
        }

        /**
         * Handled exactly like netErr: the same adapter-or-full-screen choice and the same retry
         * flags.
         */
        @Override
        public void netNull() {
            super.netNull();

            loading = false;
            finishRefresh();
            if (adapter != null) {
                if (!refresh) {
                    adapter.showRefreshing();
                }
            } else {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadWaybills(refresh, loadMore);
                    }
                });
            }
        }

        @Override
        public void noUpdate() {
            // Only clears loading; rows and the loadLayout view are left as they are.
            super.noUpdate();

            loading = false;
        }
    }

    /**
     * The adapter and scroll listener are attached once per view, when the adapter is created;
     * later calls only notify.
     */
    public void refreshAdapter() {
        if (adapter == null) {
            adapter = new WaybillAdapter(getActivity(), waybillList, this);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Precondition: waybillList is non-null. Example: total 25 with 20 rows calls showLoading;
        // total 20 with 20 rows calls showFinished; 0 rows shows the empty view and hides the
        // footer.
        if (waybillList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText("您没有线路");
            adapter.hideFooter();
        } else {
            emptyView.setVisibility(View.GONE);
            if (waybillList.getTotal() == waybillList.size()) {
                adapter.showFinished();
            } else {
                adapter.showLoading();
            }
        }
    }

    /**
     * Calls endRoute for the route. Success reloads only after the driver confirms the message
     * dialog. A network error adds its own dialog after the base handling.
     */
    private class DeleteWaybillTask extends BaseNetTask {

        private Waybill waybill;

        public DeleteWaybillTask(Context context, Waybill waybill) {
            super(context, true, true, false);
            this.waybill = waybill;
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            return ApiClient.endRoute(waybill.getWaybillNo());
        }

        @Override
        public void onPostExecute(int status, BaseBean result) {
            onDeleteSuccess(status, (ResponseState) result);
        }

        public void onDeleteSuccess(int status, ResponseState result) {
            DialogUtils.showMessageDialog(getActivity(), "线路删除成功", "确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    loadWaybills(true, false);

                }
            }, true);
        }

        @Override
        public void netErr(int status, String msg) {
            super.netErr(status, msg);
            DialogUtils.showMessageDialog(getActivity(), "网络错误,删除失败了", "确认", null, true);
        }
    }

    /**
     * Calls unbindRoute. There is no netErr override, so failures get only the base task's
     * handling.
     */
    private class UnbindWaybillTask extends BaseNetTask {
        private Waybill waybill;

        public UnbindWaybillTask(Context context, Waybill waybill) {
            super(context, true, true, false);
            this.waybill = waybill;
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            return ApiClient.unbindRoute(waybill.getWaybillNo());
        }

        public void onUnbindSuccess(int status, ResponseState result) {
            DialogUtils.showMessageDialog(getActivity(), "线路解绑成功", "确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    loadWaybills(true, false);

                }
            }, true);
        }

        @Override
        public void onPostExecute(int status, BaseBean result) {
            onUnbindSuccess(status, (ResponseState) result);
        }
    }

    /**
     * Cancels each task held in a field and drops the view references. loading is reset here
     * because the list and add tasks that would clear it have just been cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (submitTask != null) {
            submitTask.cancel();
            submitTask = null;
        }
        if (deleteTask != null) {
            deleteTask.cancel();
            deleteTask = null;
        }
        if (loadListTask != null) {
            loadListTask.cancel();
            loadListTask = null;
        }
        if (verifyPayTask != null) {
            verifyPayTask.cancel();
            verifyPayTask = null;
        }
        if (unbindTask != null) {
            unbindTask.cancel();
            unbindTask = null;
        }
        if (addTask != null) {
            addTask.cancel();
            addTask = null;
        }
        refreshLayout = null;
        recyclerView = null;
        adapter = null;
        loading = false;
    }

    /**
     * Detaches the adapter and scroll listeners and drops the adapter, so the next refreshAdapter
     * builds a new adapter and re-adds scrollListener for the new view. waybillList survives,
     * which lets onResume redisplay the cached rows.
     */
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

    // 获取拉卡拉支付信息，确认后发起电子投包
    private class VerifyPayTask extends BaseNetTask {

        /**
         * Copies the route number, display number and verify flag when constructed, then asks
         * payLakalaWaybill for pay info with a null second argument; RecyclePayTask passes "1"
         * instead.
         */
        String waybillNo;
        String waybillNoShow;
        boolean verified;

        public VerifyPayTask(Context context, Waybill waybill) {
            super(context, true, true, false);
            this.waybillNo = waybill.getWaybillNo();
            // When false, the confirm dialog appends a warning line before the driver pays.
            this.verified = waybill.is_verify();
            this.waybillNoShow = waybill.getWaybillNoShow();
        }

        @Override
        public HttpResponse<LakalaPayInfo> doInBackground() {
            HttpResponse<LakalaPayInfo> response = ApiClient.payLakalaWaybill(waybillNo, null);
            if (response != null) {
                Logger.log("waybill_pay", "jjjjj:" + response.getBody());
            }
            return response;
        }

        @Override
        public void onPostExecute(int status, BaseBean result) {
            onPayInfoLoaded(status, (LakalaPayInfo) result);
        }

        public void onPayInfoLoaded(int status, final LakalaPayInfo result) {
            // Pay info counts only with a non-empty pay_detail_id, which is passed on to the POS
            // app; anything else shows a failure toast and starts no payment.
            boolean hasPayCode = result != null && !TextUtils.isEmpty(result.getPay_detail_id());
            if (hasPayCode) {
                final String tempContent = "操作内容：电子投包\n线路号：" + waybillNo;
                // Stored in fragment fields, not in the task, because the POS result arrives later
                // in onActivityResult. The raw route number is kept, not the display number.
                payAmount = String.valueOf(MoneyFormat.format(result.getMoney()));
                payWaybillNo = waybillNo;

                DialogUtils.showSingleButtonDialog(getActivity(),
                        "确认立即投包?",
                        "投包线路号: "+ this.waybillNoShow + "\n投包金额为: "+ payAmount + (verified ? "" : "\n线路包含未定损返仓商品，确定要投包？"),
                        getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Request code 34 routes the POS result to handlePayResult with a
                                // null payscene.
                                POSPayTool.toLakalaPay(WaybillListFragment.this, payAmount, result.getPay_detail_id(), tempContent, 34);
                            }
                        },
                        true);
            } else {
                ToastUtil.show(getActivity(), "支付失败");
            }
        }
    }

    // 获取拉卡拉支付信息，用于物料投包
    private class RecyclePayTask extends BaseNetTask {

        /**
         * Same flow as VerifyPayTask for the materials payment. The dialog text is HTML so
         * recycleTips appears in red on its own line, and confirming launches the POS app with
         * request code 35, which handlePayResult receives as payscene "1".
         */
        String waybillNo;
        String waybillNoShow;
        String recycleTips;

        public RecyclePayTask(Context context, Waybill waybill) {
            super(context, true, true, false);
            this.waybillNo = waybill.getWaybillNo();
            this.waybillNoShow = waybill.getWaybillNoShow();
            this.recycleTips = waybill.getRecycleTips();
        }

        @Override
        public HttpResponse<LakalaPayInfo> doInBackground() {
            return ApiClient.payLakalaWaybill(waybillNo, "1");
        }

        @Override
        public void onPostExecute(int status, BaseBean result) {
            onPayInfoLoaded(status, (LakalaPayInfo) result);
        }

        public void onPayInfoLoaded(int status, final LakalaPayInfo result) {
            boolean hasPayCode = result != null && !TextUtils.isEmpty(result.getPay_detail_id());
            if (hasPayCode) {
                final String tempContent = "操作内容：电子投包\n线路号：" + waybillNo;
                payAmount = String.valueOf(MoneyFormat.format(result.getMoney()));
                payWaybillNo = waybillNo;

                StringBuilder msg = new StringBuilder();
                msg.append("物料投包金额为：") .append("¥"). append(payAmount);
                if (!TextUtils.isEmpty(recycleTips)) {
                    msg.append("<br/><font color=red>").append(recycleTips).append("</font>");
                }

                DialogUtils.showTwoButtonDialog(getActivity(),
                        Html.fromHtml(msg.toString()),
                        "取消",
                        "确认投包",
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                POSPayTool.toLakalaPay(WaybillListFragment.this, payAmount, result.getPay_detail_id(), tempContent, 35);
                            }
                        },
                        false);
            } else {
                ToastUtil.show(getActivity(), "支付失败");
            }
        }
    }

    /**
     * Adds a route from a scanned or typed code through scanWaybill. loading is set in the
     * constructor and cleared in every callback, so a failed add never blocks later loads.
     */
    private class AddWaybillTask extends BaseNetTask {

        private String scanCode;

        public AddWaybillTask(Context context, String scanCode) {
            super(context, true, true);
            this.scanCode = scanCode;
            loading = true;
        }

        @Override
        public HttpResponse<ScanWaybill> doInBackground() {
            return ApiClient.scanWaybill(scanCode);
        }

        @Override
        public void onPostExecute(int status, BaseBean result) {
            onAddSuccess(status, (ScanWaybill) result);
        }

        public void onAddSuccess(int status, ScanWaybill result) {
            // loading must be cleared before the loadWaybills call below, which would otherwise be
            // ignored and the new route would not appear.
            loading = false;
            DialogUtils.showMessageDialog(getActivity(), "线路添加成功", "确定", null, true);
            loadWaybills(true, false);
        }

        @Override
        public void netNull() {
            super.netNull();
            loading = false;
        }

        @Override
        public void netErr(int status, String msg) {
            super.netErr(status, msg);
            loading = false;
        }

        @Override
        public void dataNull(int status, String msg) {
            super.dataNull(status, msg);
            loading = false;
        }

        @Override
        public void noUpdate() {
            super.noUpdate();
            loading = false;
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 34 and 35 are the request codes given to POSPayTool.toLakalaPay, with 35 from
        // RecyclePayTask. On success the extras must hold "order_no" and "refernumber"; a -2
        // result carries "reason". 33 and 36 are QfPayCodeActivity's, for WeChat and Alipay.
        if (requestCode == 34 || requestCode == 35) {
            if (resultCode == Activity.RESULT_CANCELED) {
                DialogUtils.showMessageDialog(getActivity(), getString(R.string.pay_cancled), getString(R.string.cancel), null, true);
            }
            if (resultCode == Activity.RESULT_OK) {
                // Only a success submits anything to the server; request code 35 marks the
                // materials payment with payscene "1". The extras are read from data without a
                // null check.
                handlePayResult(data.getExtras(), requestCode == 35 ? "1" : null);
            }
            if (resultCode == -2) {
                String msg = "支付失败! "+data.getExtras().getString("reason");
                DialogUtils.showMessageDialog(getActivity(), msg, "确认", null, false);
            }
        } else if (requestCode == 33 || requestCode == 36) {
            // A cancelled QR payment is ignored silently.
            if (resultCode == Activity.RESULT_CANCELED) {
            } else if (resultCode == Activity.RESULT_OK) {
                // For QR payments, this fragment sends no submission; it only reloads the list to
                // show the new state.
                loadWaybills(true, false);
            } else if (resultCode == -3) {
                DialogUtils.showMessageDialog(getActivity(), "扫码支付出错", "确定", null, false);
            }
        } else {
            // Any other request code, including the scanner's code 1, goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Skipped while a load or add is running. With rows already cached, it shows the pull spinner
     * and refreshes in place. On the first load, it passes loadMore true so loadLayout switches
     * view. Example: first resume calls loadWaybills(true, true); later ones call
     * loadWaybills(true, false).
     */
    public void refreshOnResume() {
        if (!loading) {
            final boolean hasList = waybillList != null;
            if (hasList) {
                // The spinner is set through post so it runs after the current layout pass. The
                // inner null check covers onDestroy clearing refreshLayout before the runnable
                // runs.
                refreshLayout.post(new Runnable() {
                    @Override public void run() {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(true);
                        }
                    }
                });
            }
            loadWaybills(true, !hasList ? true : false);
        }
    }

    @Override public void onResume() {
        super.onResume();

        // After the view is recreated the adapter is null, so this rebuilds it over the cached
        // rows before the network refresh starts.
        if (waybillList != null) {
            refreshAdapter();
        }

        refreshOnResume();
    }
}
