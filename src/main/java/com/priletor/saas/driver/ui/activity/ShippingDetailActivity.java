/*
 * Shows one shipment's order, lets the driver adjust and confirm what was received, collects
 * payment, and closes the shipment. LoadTask fetches an OrderPage for shipId, and refreshView
 * binds it to the header and body views. The confirm button starts a chain of steps: optional
 * goods check, proof-photo gate, paid-status query, any after-sale recheck, then a payment choice
 * or a direct confirm. Every successful path ends in finishShipping. Child screens report back
 * through onActivityResult using request codes 17 to 20. While scrolling, the body's tab strip
 * moves between its inline slot and a pinned container.
 */
package com.priletor.saas.driver.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.MoneyFormat;
import com.elianshang.tools.ToastUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.AsyncJob;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.LakalaPayInfo;
import com.priletor.saas.driver.bean.LakalaSuccessOrder;
import com.priletor.saas.driver.bean.OrderInfo;
import com.priletor.saas.driver.bean.OrderPage;
import com.priletor.saas.driver.bean.OrderProduct;
import com.priletor.saas.driver.bean.OrderProductList;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.bean.Tactic;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.pay.POSPayTool;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.ui.BaseActivity;
import com.priletor.saas.driver.ui.location.LocationHolder;
import com.priletor.saas.driver.ui.location.LocationReporter;
import com.priletor.saas.driver.ui.view.ShippingDetailBodyView;
import com.priletor.saas.driver.ui.view.ShippingDetailHeaderView;
import com.priletor.saas.driver.ui.widget.ObservableScrollView;
import com.priletor.saas.driver.upload.LakalaCallbackService;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流配送详情Activity
 */
public class ShippingDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ShippingDetailBodyView.ShippingDetailListener {

    /**
     * Binds the order summary; it is given both the page and shipId on every refresh.
     */
    private ShippingDetailHeaderView headerView;
    /**
     * Holds the product lists, tab strip and edit state, and calls back into this activity through
     * ShippingDetailListener.
     */
    private ShippingDetailBodyView bodyView;

    private AppCompatTextView totalPriceView;
    private View confirmContainer;
    private AppCompatTextView confirmButton;
    private ObservableScrollView scrollView;
    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout stableContainer;
    /**
     * Shown only when the bound order's isKa() is true.
     */
    private View kaUserView;

    /**
     * Shipment key passed in by start(). It is used for every server call and as the key for the
     * local offline-shipping and proof records.
     */
    private String shipId;
    /**
     * Null until the first successful load. Most handlers check it before use, and the load error
     * handlers show the retry screen only while it is still null.
     */
    private OrderPage orderPage;

    /**
     * Each of these fields keeps the last task started, so onDestroy can cancel the ones that are
     * still running.
     */
    private LoadTask loadTask;
    private ReceiptTask receiptTask;
    private ReloadTask reloadTask;
    private DeliveryConfirmTask deliveryTask;
    private ShipConfirmTask shipTask;
    private StatusTask statusTask;
    private DeliverTask deliverTask;
    private LakalaPayInfoTask payInfoTask;
    private LakalaOrderTask lakalaTask;

    /**
     * Window y-coordinate of the scroll view, measured after layout. The scroll listener subtracts
     * it from the body's tabType to find where pinning starts.
     */
    private int scrollTop;
    /**
     * True while the tab strip sits in stableContainer. It is saved across recreation so
     * restoreStableView can pin it again.
     */
    private boolean stableShown;
    /**
     * Amount shown to the POS terminal. It is set in LakalaPayInfoTask and read back in
     * submitLakalaOrder as the payer value.
     */
    private String payAmount;

    /**
     * Opens the detail screen for one shipment. CLEAR_TOP reuses an existing instance on the
     * stack, and request code 16 lets the caller react to RESULT_OK or to result 11 from a receipt
     * update.
     */
    public static void start(Activity activity, String shipId) {
        Intent intent = new Intent(activity, ShippingDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("shipId", shipId);
        activity.startActivityForResult(intent, 16);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shipping_detail;
    }

    @Override
    protected boolean useLoadLayout() {
        // Turns on the inherited loadLayout that LoadTask and refreshView switch between loading,
        // content and network-error states.
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        readIntentArgs();
        findViews();
        initToolbar();
        loadOrderData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only scroll geometry and pin state survive recreation; the order itself is loaded again
        // by init.
        outState.putInt("scrollviewTop", scrollTop);
        outState.putBoolean("showstable", stableShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        scrollTop = savedInstanceState.getInt("scrollviewTop");
        stableShown = savedInstanceState.getBoolean("showstable");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel();
        }
        if (reloadTask != null) {
            reloadTask.cancel();
        }
        if (receiptTask != null) {
            receiptTask.cancel();
        }
        if (deliveryTask != null) {
            deliveryTask.cancel();
        }
        if (shipTask != null) {
            shipTask.cancel();
        }
        if (statusTask != null) {
            statusTask.cancel();
        }
        if (payInfoTask != null) {
            payInfoTask.cancel();
        }
        if (deliverTask != null) {
            deliverTask.cancel();
        }
    }

    /**
     * First load: it shows the full-screen loading state and no tab refresh.
     */
    private void loadOrderData() {
        loadOrder(true, false);
    }

    /**
     * useShowRefresh is passed on to the body's bindPage as its loadAfter flag once the data
     * arrives.
     */
    private void loadOrder(boolean useLoading, boolean useShowRefresh) {
        loadTask = new LoadTask(this, useLoading, useShowRefresh);
        loadTask.start();
    }

    private void readIntentArgs() {
        Intent it = getIntent();
        shipId = it.getStringExtra("shipId");
    }

    private void initToolbar() {
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_shipping_detail);
        // Address error report is type 1. It is offered only after an order has loaded and is sent
        // after the driver confirms the dialog.
        toolbar.getMenu().findItem(R.id.address_error_report).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (orderPage != null) {
                    DialogUtils.showTwoButtonDialog(ShippingDetailActivity.this, "确认当前超市导航有误?", "", "", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new ReportTask(ShippingDetailActivity.this, 1).start();
                        }
                    }, true);
                }
                return false;
            }
        });
        // Wholesale market report is type 2, gated the same way as the address report.
        toolbar.getMenu().findItem(R.id.market_report).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (orderPage != null) {
                    DialogUtils.showTwoButtonDialog(ShippingDetailActivity.this, "确认当前超市为批发商？", "", "",
                            null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new ReportTask(ShippingDetailActivity.this, 2).start();
                                }
                            }, true);
                }

                return false;
            }
        });
        // Whole-order return from the menu. If any after-sale item already has a received
        // quantity, only an information dialog with the service contact is shown. Otherwise,
        // confirming dials the service contact.
        toolbar.getMenu().findItem(R.id.return_all).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (orderPage != null) {
                    if (hasReceivedAfsProduct()) {
                        String message = "" + Tactic.getKfContact() + ")</font>";
                        DialogUtils.showMessageDialog(ShippingDetailActivity.this, Html.fromHtml(message), "", null, false);
                    } else {
                        DialogUtils.showTwoButtonDialog(ShippingDetailActivity.this,
                                Html.fromHtml("请联系客服操作整单退货<font color=red>(如客户要求改日再送，请勿操作退货)</font>"),
                                "", "", null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String number = Tactic.getKfContact();

                                        try {
                                            // Dashes are removed so the dialer gets a plain digit
                                            // string. If the dial intent cannot start, the number
                                            // is shown in a toast for manual dialing.
                                            String phone = number.replaceAll("-", "");
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("" + phone));
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            ToastUtil.show(ShippingDetailActivity.this, "调起电话功能失败,请您进入拨号界面拨打(" + number + ")");
                                        }
                                    }
                                }, false);
                    }
                }
                return false;
            }
        });
    }

    private void findViews() {
        headerView = (ShippingDetailHeaderView) findViewById(R.id.header);
        bodyView = (ShippingDetailBodyView) findViewById(R.id.body);
        bodyView.setContext(this);
        totalPriceView = (AppCompatTextView) findViewById(R.id.ship_total_price);
        confirmContainer = findViewById(R.id.ship_confirm_container);
        confirmButton = (AppCompatTextView) findViewById(R.id.ship_confirm);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollview_global_container);
        stableContainer = (LinearLayout) findViewById(R.id.stable_container);
        kaUserView = findViewById(R.id.ship_ka_user);

        scrollView.setScrollviewListener(scrollListener);
        // Measured after a 100 ms delay so the scroll view has been laid out and its window
        // position is real.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTop = DensityUtil.getViewTop(scrollView);
            }
        }, 100);
        confirmButton.setOnClickListener(this);
        bodyView.setOnShipGenLister(this);
        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Pull-to-refresh reloads without the full-screen loader. It also starts
     * LakalaCallbackService, which gets another chance to send any POS payments saved by
     * LakalaOrderTask after a failed notify.
     */
    @Override
    public void onRefresh() {
        loadOrder(false, false);
        LakalaCallbackService.start9(this);
    }

    /**
     * Returns true if any after-sale product has a receipt quantity above zero. An order that is
     * not loaded, or an empty or null after-sale list, gives false.
     */
    private boolean hasReceivedAfsProduct() {
        if (orderPage != null) {
            OrderProductList list = orderPage.getAfsOrderProductList();
            if (list != null && list.size() > 0) {
                for (OrderProduct prod : list) {
                    if (prod.getReceiptQtyNumber() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the payment-method list and shows it in a single-choice dialog. The first two entries
     * are always added. A third is added when cash pay is allowed, and its text includes
     * floor_money when that value is not zero. A fourth is added only on a POS terminal.
     */
    private void showPaymentOptions() {
        boolean useNet = ActivityUtil.isLakalaTerminal();
        boolean support = orderPage.isCanCashPay();
        final List<String> optionList = new ArrayList<>();

        boolean medVisible = !TextUtils.isEmpty(orderPage.getOrderInfo().getPromotionPay());

        optionList.add(medVisible ? "" + orderPage.getOrderInfo().getPromotionPay() : "");
        optionList.add("");
        if (support) {
            // floor_money must be numeric text, because Float.parseFloat throws on anything else.
            if (Float.parseFloat(orderPage.getOrderInfo().getFloor_money()) != 0) {
                optionList.add("" + orderPage.getOrderInfo().getFloor_money() + "");
            } else {
                optionList.add("");
            }
        }
        if (useNet) {
            optionList.add("");
        }

        StringBuilder builder = new StringBuilder();
        // The dialog title shows goods money, freight and their sum, each formatted with
        // MoneyFormat.
        builder.append("").append(MoneyFormat.format(orderPage.getOrderInfo().getMoney())).append("")
                .append(MoneyFormat.format(orderPage.getFreight())).append("元\n应收款金额为: ")
                .append(MoneyFormat.format(orderPage.getOrderInfo().getMoney() + orderPage.getFreight())).append("");

        // Copied into an array because the dialog takes CharSequence items. The click handler
        // reads the chosen text back from this same array.
        final CharSequence[] items = new CharSequence[optionList.size()];
        for (int i = 0; i < optionList.size(); i++) {
            items[i] = optionList.get(i);
        }
        DialogUtils.showSingleChoiceDialog(this, builder.toString(), items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen entry is dispatched by testing its text, and the first test
                        // that matches wins. The POS path checks the local paid record first. The
                        // two PayCodeActivity paths use mode 6 with request 18, or mode 8 with
                        // request 19. Another path confirms a prepay with pay type "12", and the
                        // fallback confirms with pay type 3.
                        String opt = items[which].toString();
                        if (opt.contains("POS")) {
                            new PayCheckTask().start();
                        } else if (opt.contains("")) {
                            PayCodeActivity.start(ShippingDetailActivity.this, 6,
                                    orderPage.getOrderInfo().getOrderId(), 18,
                                    bodyView.getAfsList(), bodyView.getSkuList(),
                                    orderPage.getOrderInfo().getShippingOrderId());
                        } else if (opt.contains("")) {
                            PayCodeActivity.start(ShippingDetailActivity.this, 8,
                                    orderPage.getOrderInfo().getOrderId(), 19,
                                    bodyView.getAfsList(), bodyView.getSkuList(),
                                    orderPage.getOrderInfo().getShippingOrderId());
                        } else if (opt.contains("")) {
                            new DeliverTask(ShippingDetailActivity.this, "12").start();
                        } else {
                            startPayCheck(3);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(ShippingDetailActivity.this, "请选择一种收款方式");
                    }
                });
    }

    /**
     * Gate before payment. When the order requires a proof photo and forcePay is false, the local
     * upload state decides. "0" asks for an upload. "1" offers a re-upload. "2" continues. Any
     * other state does nothing. A successful upload returns on request 20 and calls this again
     * with forcePay true, which skips the gate.
     */
    private void checkProofAndPay(final boolean forcePay) {
        final OrderInfo info = orderPage.getOrderInfo();
        if (info.isProof() && !forcePay) {
            switch (DbManager.noNetShippingDao.getState(shipId)) {
                case "0":
                    DialogUtils.showMessageDialog(this, "请上传该用户的纸质凭证照片", "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UploadPhotosActivity.startForResult(ShippingDetailActivity.this, shipId, 20);
                        }
                    }, false);
                    break;
                case "1":
                    DialogUtils.showTwoButtonDialog(this, "凭证未上传成功，继续操作请重新上传凭证", "", "", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UploadPhotosActivity.startForResult(ShippingDetailActivity.this, shipId, 20);
                        }
                    }, true);
                    break;
                case "2":
                    if (info.isPrepay()) {
                        // A prepaid order only needs delivery confirmed, so the paid-status query
                        // is skipped.
                        confirmDelivery();
                    } else {
                        // Otherwise the server is asked whether the order is already paid, and
                        // StatusTask passes the answer to checkPayAndConfirm.
                        statusTask = new StatusTask(this);
                        statusTask.start();
                    }
                    break;
            }
        } else {
            if (info.isPrepay()) {
                confirmDelivery();
            } else {
                statusTask = new StatusTask(this);
                statusTask.start();
            }
        }
    }

    /**
     * Scrolls so the element at window y-coordinate top lands just below the pinned strip. For
     * example, scrollY 200, scroll view at window y 150 and top 450 give content offset 200 - (150
     * - 450) = 500. With an 80 px strip, the view scrolls to 420.
     */
    @Override
    public void onStateChanged(int top) {
        int height = scrollView.getScrollY();
        int[] loc = new int[2];
        scrollView.getLocationInWindow(loc);
        int oldTop = height - (loc[1] - top);
        // 滚动距离要减去稳定视图的高度
        int dis = oldTop - bodyView.movingLayout.getMeasuredHeight();
        scrollView.smoothScrollTo(0, dis);
    }

    /**
     * Binds the current orderPage, or shows a network error with retry when there is none. In both
     * cases it then re-pins the tab strip if it was pinned.
     */
    private void refreshView(boolean useLoading, final boolean loadAfter) {
        hideLoading();
        if (orderPage != null) {
            OrderInfo info = orderPage.getOrderInfo();

            confirmContainer.setVisibility(View.VISIBLE);
            totalPriceView.setText("" + info.getPre_money() + "");
            // The button's final state comes from the later calls. It is enabled only when
            // confirmation is allowed and money is not negative, and a prepaid order forces it
            // enabled.
            confirmButton.setEnabled(orderPage.isCanConfirm());

            headerView.bindOrder(orderPage, shipId);
            bodyView.bindPage(orderPage, loadAfter);
            confirmButton.setEnabled(orderPage.isCanConfirm() && info.getMoney() >= 0);
            kaUserView.setVisibility(info.isKa() ? View.VISIBLE : View.GONE);
            if (info.isPrepay()) {
                confirmButton.setText("");
                confirmButton.setEnabled(true);
            }

        } else {
            // The retry keeps the caller's loadAfter value, so the tab refresh choice is carried
            // into the next attempt.
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadOrder(true, loadAfter);
                }
            });
        }

        restoreStableView();
    }

    /**
     * While the body is in edit mode the button stays disabled. Leaving edit mode re-enables it
     * only if the loaded order allows confirmation.
     */
    @Override
    public void onEditModeChanged(boolean edit) {
        // 开始编辑后，结算按钮就不能点击
        boolean enabled = !edit;
        if (enabled) {
            enabled = orderPage != null && orderPage.isCanConfirm();
        }
        confirmButton.setEnabled(enabled);
    }

    /**
     * The body view submits the edited SKU and after-sale lists. The useKilo flag goes into
     * ReceiptTask's refresh slot.
     */
    @Override
    public void onSubmit(String skuList, String afsList, boolean useKilo) {
        startReceiptTask(skuList, afsList, useKilo);
    }

    private void startReceiptTask(String skuList, String afsList, boolean useKilo) {
        receiptTask = new ReceiptTask(this, skuList, afsList, useKilo);
        receiptTask.start();
    }

    /**
     * Asks for a delivery confirmation, then confirms the prepay with a null pay type.
     */
    private void confirmDelivery() {
        DialogUtils.showTwoButtonDialog(this, "是否确定送达？", "", "", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deliverTask = new DeliverTask(ShippingDetailActivity.this, null);
                deliverTask.start();
            }
        }, false);
    }

    /**
     * 当滑倒商品清单时，固定访问要交换
     */
    ObservableScrollView.ScrollListener scrollListener = new ObservableScrollView.ScrollListener() {
        // Pins the tab strip once the scroll passes bodyView.tabType minus scrollTop, and unpins
        // it when the scroll comes back above that point. Moves are posted, and the parent is
        // checked again inside the runnable, because several scroll events can queue moves before
        // the first one runs.
        @Override
        public void onScrolled(int currentY) {
            if (currentY <= bodyView.tabType - scrollTop) {
                if (bodyView.movingLayout.getParent() != bodyView.movingContainer) {
                    bodyView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bodyView.movingLayout.getParent() != bodyView.movingContainer) {
                                // Unpinning puts the strip back as the only child of
                                // movingContainer, which also removes the placeholder added when
                                // it was pinned.
                                stableContainer.removeView(bodyView.movingLayout);
                                bodyView.movingContainer.removeAllViews();
                                bodyView.movingContainer.addView(bodyView.movingLayout);
                                stableShown = false;
                            }
                        }
                    });
                }
            } else {
                if (bodyView.movingLayout.getParent() != stableContainer) {
                    bodyView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bodyView.movingLayout.getParent() != stableContainer) {
                                // The placeholder has the strip's current height and keeps the
                                // inline slot from collapsing, so the content below does not jump
                                // when the strip leaves.
                                View view = new View(ShippingDetailActivity.this);
                                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        bodyView.movingLayout.getHeight()));
                                bodyView.movingContainer.removeView(bodyView.movingLayout);
                                bodyView.movingContainer.addView(view);
                                stableContainer.removeAllViews();
                                stableContainer.addView(bodyView.movingLayout);
                                stableShown = true;
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * 恢复固定视图
     */
    private void restoreStableView() {
        if (stableShown) {
            stableContainer.removeAllViews();
            bodyView.movingContainer.removeView(bodyView.movingLayout);
            stableContainer.addView(bodyView.movingLayout);
        }
    }

    /**
     * Stops the swipe spinner and the full-screen loader. Both views are null-checked because the
     * load error handlers can call this directly.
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
    public void onTabChanged(int index) {
        // Waits 10 ms so the newly selected tab's content has been laid out before scrolling to
        // the top.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 10);
    }

    /**
     * Body-view request for a whole-order return. The warning text gains an extra line when the
     * order has any after-sale items, and confirming calls startReturn.
     */
    @Override
    public void onReturnAll() {
        StringBuilder builder = new StringBuilder();
        builder.append("<font color=red>（客户要求改日再送的请勿操作）</font><br/>");
        if (orderPage != null && orderPage.getAfsOrderProductList() != null && orderPage.getAfsOrderProductList().size() > 0) {
            builder.append("<font color=red>（整单退货不支持售后商品的退货）</font><br/>");
        }
        builder.append("" + Tactic.getKfContact());

        DialogUtils.showConfirmDialog(this, "", Html.fromHtml(builder.toString()),
                getString(R.string.cancel), "", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startReturn();
                    }
                }, true);
    }

    /**
     * The confirm button goes straight to the proof gate for prepaid orders. For other orders it
     * goes through onConfirmClick, which may first ask about a goods check. The recipient location
     * report is sent on every click, whether or not the button is enabled.
     */
    @Override
    public void onClick(View v) {
        if (v == confirmButton && confirmButton.isEnabled()) {
            if (orderPage.getOrderInfo().isPrepay()) {
                checkProofAndPay(false);
            } else {
                onConfirmClick();
            }
        }
        LocationReporter.sendRecipient(this, orderPage.getOrderInfo().getOrderId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 17 is the POS payment, 18 and 19 are the two PayCodeActivity modes, and
        // 20 is the proof-photo upload.
        switch (requestCode) {
            case 17:
                onPayResult(resultCode, data);
                break;
            case 18:
                onWechatPayResult(resultCode, data);
                break;
            case 19:
                onScanPayResult(resultCode, data);
                break;
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    checkProofAndPay(true);
                }
                break;
        }
    }

    /**
     * 当点击确定时
     */
    private void onConfirmClick() {
        if (orderPage != null) {
            OrderInfo info = orderPage.getOrderInfo();
            if (info.isJzFlag()) {
                DialogUtils.showSingleChoiceDialog(this, "用户是否当场清点货物？", new CharSequence[]{"", ""}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ShipCheckTask(ShippingDetailActivity.this, orderPage.getOrderInfo().getOrderId(), which == 0).start();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(ShippingDetailActivity.this, "请选择一种类型");
                    }
                });
            } else {
                checkProofAndPay(false);
            }
        }
    }

    /**
     * The whole-order return is sent to the server, and on success the screen closes with
     * RESULT_OK.
     */
    private void startReturn() {
        deliveryTask = new DeliveryConfirmTask(this);
        deliveryTask.start();
    }

    /**
     * Sends the current lists again, then goes back through checkPayAndConfirm(false) using the
     * refreshed order.
     */
    private void startRecheck() {
        new RefreshTask(this, bodyView.getAfsList(), bodyView.getSkuList()).start();
    }

    /**
     * Pay type 3 comes from the fallback payment option, and 7 from the zero-amount confirmation.
     */
    private void startPayCheck(int payType) {
        shipTask = new ShipConfirmTask(this, payType);
        shipTask.start();
    }

    /**
     * RESULT_OK counts as paid and closes the shipment, -3 shows a scan error, and a cancel does
     * nothing.
     */
    private void onWechatPayResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                break;

            case Activity.RESULT_OK:
                checkPayAndConfirm(true);
                break;

            case -3:
                DialogUtils.showMessageDialog(this, "扫码支付出错", "", null, false);
                break;
        }
    }

    private void onScanPayResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                break;

            case Activity.RESULT_OK:
                checkPayAndConfirm(true);
                break;

            case -3:
                DialogUtils.showMessageDialog(this, "扫码支付出错", "", null, false);
                break;
        }
    }

    /**
     * POS outcome. A cancel shows a notice, RESULT_OK sends the terminal's order details to the
     * server, and -2 shows the terminal's reason text.
     */
    private void onPayResult(int resultCode, final Intent data) {
        if (Activity.RESULT_CANCELED == resultCode) {
            DialogUtils.showMessageDialog(this, getString(R.string.pay_cancled), getString(R.string.confirm), null, true);
        } else if (Activity.RESULT_OK == resultCode) {
            submitLakalaOrder(data.getExtras());
        } else if (-2 == resultCode) {
            DialogUtils.showMessageDialog(this, "" + data.getExtras().getString("reason"), "", null, false);
        }
    }

    /**
     * The terminal's order_no and refernumber are sent with the amount saved before launch, a
     * fixed pay mode "1", the last known location (empty if none) and the address id (empty if
     * missing).
     */
    private void submitLakalaOrder(Bundle data) {
        String orderNo = data.getString("order_no");
        String refNumber = data.getString("refernumber");
        String payer = payAmount;
        String payMode = "1";
        String location = LocationHolder.getInstance().getLastLocation() != null ? LocationHolder.getInstance().getLastLocation().toString() : "";
        String addressId = "";
        if (orderPage != null && orderPage.getOrderInfo() != null && orderPage.getOrderInfo().getAddress() != null) {
            addressId = orderPage.getOrderInfo().getAddress().getAddressId();
        }
        lakalaTask = new LakalaOrderTask(this, orderNo, refNumber, payer, payMode, addressId, location);
        lakalaTask.start();
    }

    /**
     * Paid orders close at once with RESULT_OK. For unpaid orders, after-sale returns that are
     * received but not yet confirmed must be rechecked first. This can loop through RefreshTask
     * until the server reports is_confirm or no received after-sale items remain. A zero total,
     * checked by exact equality, is confirmed without payment; anything else opens the payment
     * options.
     */
    private void checkPayAndConfirm(boolean paid) {
        if (paid) { // 已支付
            setResult(Activity.RESULT_OK);
            finishShipping();
        } else {
            if (hasReceivedAfsProduct() && !orderPage.is_confirm()) {
                DialogUtils.showConfirmDialog(this, "", Html.fromHtml("请确认“<font color=red>售后退货</font>”商品已从用户那取回"),
                        getString(R.string.cancel), "", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startRecheck();
                            }
                        }, true);
            } else if (0 == orderPage.getOrderInfo().getMoney() + orderPage.getFreight()) {
                DialogUtils.showTwoButtonDialog(this, "支付金额为0，无需支付，请确认商品已送达", getString(R.string.cancel), getString(R.string.confirm), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPayCheck(7);
                    }
                }, false);
            } else {
                showPaymentOptions();
            }
        }
    }

    /**
     * The delivery flag does not change the outcome: both callers set RESULT_OK and close.
     */
    private void onShipSuccess(boolean delivery) {
        setResult(Activity.RESULT_OK);
        finishShipping();
    }

    /**
     * Removes the local offline-shipping and proof state for this shipment before closing, so a
     * later visit does not see stale upload states.
     */
    private void finishShipping() {
        DbManager.noNetShippingDao.delete(shipId);
        finish();
    }

    /**
     * Fetches the order for shipId. On success it binds the order with the requested tab-refresh
     * flag. On any failure it hides loaders, and it shows the retry screen only if no order was
     * loaded before, so a failed refresh keeps the old data visible.
     */
    private class LoadTask extends BaseNetTask {
        private boolean useRefresh;

        public LoadTask(Context context, boolean useLoading, boolean useRefresh) {
            super(context, true);
            this.useRefresh = useRefresh;
            // The full-screen loader is shown as soon as the task is built, before start() runs.
            if (useLoading) {
                loadLayout.showLoading(false);
            }
        }

        @Override
        public HttpResponse<OrderPage> doInBackground() {
            return ApiClient.getOrderInfo(shipId);
        }

        public void onSuccess(int code, OrderPage data) {
            loadLayout.showContentOnly();
            orderPage = data;
            refreshView(false, useRefresh);
        }

        @Override
        public void onPostExecute(int code, BaseBean bean) {
            onSuccess(code, (OrderPage) bean);
        }

        @Override
        public void netNull() {
            super.netNull();
            hideLoading();
            if (orderPage == null) {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadOrder(true, useRefresh);
                    }
                });
            }
        }

        @Override
        public void netErr(int status, String message) {
            super.netErr(status, message);
            hideLoading();
            if (orderPage == null) {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadOrder(true, useRefresh);
                    }
                });
            }
        }

        @Override
        public void dataNull(int code, String msg) {
            super.dataNull(code, msg);
            hideLoading();
            if (orderPage == null) {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadOrder(true, useRefresh);
                    }
                });
            }
        }
    }

    /**
     * Sends the SKU and after-sale lists as a shipping receipt and rebinds the returned order. It
     * reports result 11 in the same way as ReceiptTask.
     */
    private class ReloadTask extends BaseNetTask {
        private boolean refresh;
        private String afsList;
        private String skuList;

        protected ReloadTask() {
            super(null);
        }

        @Override
        public HttpResponse<OrderPage> doInBackground() {
            return ApiClient.doShippingReceipt(shipId, afsList, skuList);
        }

        /**
         * Replaces the page with the server's answer before the receipt list is read from it.
         */
        public void onSuccess(int code, OrderPage data) {
            orderPage = data;

            // 回执成功后
            Intent it = new Intent();
            OrderProductList list = orderPage.getReceiptOrderProductList();
            if (list != null) {
                it.putExtra("shipId", shipId);
                it.putExtra("sku_count", list.getSkuCount());
                it.putExtra("money", list.getMoney());
                setResult(11, it);
            }
            refreshView(false, refresh);
        }

        @Override
        public void onPostExecute(int code, BaseBean bean) {
            onSuccess(code, (OrderPage) bean);
        }

        @Override
        public void dataNull(int code, String msg) {
            super.dataNull(code, msg);
        }

        @Override
        public void netErr(int status, String message) {
            super.netErr(status, message);
        }

        @Override
        public void netNull() {
            super.netNull();
        }
    }

    /**
     * Sends the edited lists and takes the returned order as the new state. It then reports result
     * 11 with shipId, SKU count and money so the caller can update its row. A later finish with
     * RESULT_OK replaces that result.
     */
    private class ReceiptTask extends BaseNetTask {
        private String skuList;
        private String afsList;
        private boolean refresh;

        public ReceiptTask(Context context, String skuList, String afsList, boolean refresh) {
            super(context, true, true, false);
            this.refresh = refresh;
            this.afsList = afsList;
            this.skuList = skuList;
        }

        @Override
        public HttpResponse<OrderPage> doInBackground() {
            return ApiClient.getShippingReturnInfo(shipId, afsList, skuList);
        }

        public void onSuccess(int code, OrderPage data) {
            orderPage = data;

            // 回执成功后
            Intent it = new Intent();
            OrderProductList list = orderPage.getReceiptOrderProductList();
            if (list != null) {
                it.putExtra("shipId", shipId);
                it.putExtra("sku_count", list.getSkuCount());
                it.putExtra("money", list.getMoney());
                setResult(11, it);
            }
            refreshView(false, false);
        }

        @Override
        public void onPostExecute(int code, BaseBean bean) {
            onSuccess(code, (OrderPage) bean);
        }
    }

    /**
     * Used only by startRecheck. A null response leaves the old order in place and stops the flow
     * without a new dialog.
     */
    private class RefreshTask extends BaseNetTask {
        private String afsList;
        private String skuList;

        public RefreshTask(Context context, String skuList, String afsList) {
            super(context, true, true, false);
            this.afsList = afsList;
            this.skuList = skuList;
        }

        @Override
        public HttpResponse<OrderPage> doInBackground() {
            return ApiClient.doShippingReceipt(shipId, afsList, skuList);
        }

        public void onSuccess(int code, OrderPage data) {
            if (data != null) {
                orderPage = data;
                checkPayAndConfirm(false);
            }
        }

        @Override
        public void onPostExecute(int code, BaseBean bean) {
            onSuccess(code, (OrderPage) bean);
        }

        @Override
        public void dataNull(int code, String msg) {
            super.dataNull(code, msg);
        }

        @Override
        public void netErr(int status, String message) {
            super.netErr(status, message);
        }

        @Override
        public void netNull() {
            super.netNull();
        }
    }

    /**
     * Asks the server for the order with flag "0" and reads isPay. A missing OrderInfo or an empty
     * response both count as unpaid, so the flow still moves on to checkPayAndConfirm.
     */
    private class StatusTask extends BaseNetTask {
        public StatusTask(Context context) {
            super(context, true, true);
        }

        @Override
        public HttpResponse<OrderPage> doInBackground() {
            return ApiClient.getReceiptOrderInfo(shipId, "0");
        }

        public void onSuccess(int code, OrderPage data) {
            OrderInfo info = data.getOrderInfo();
            boolean paid = info != null ? info.isPay() : false;
            checkPayAndConfirm(paid);
        }

        @Override
        public void onPostExecute(int code, BaseBean bean) {
            onSuccess(code, (OrderPage) bean);
        }

        @Override
        public void dataNull(int code, String msg) {
            checkPayAndConfirm(false);
        }
    }

    /**
     * Whole-order return request for shipId. Its success closes the screen through onShipSuccess.
     */
    private class DeliveryConfirmTask extends BaseNetTask {
        public DeliveryConfirmTask(Context context) {
            super(context, true, true, false);
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            return ApiClient.doReturn(shipId);
        }

        public void onSuccess(int code, ResponseState data) {
            onShipSuccess(true);
        }

        @Override
        public void onPostExecute(int code, BaseBean bean) {
            onSuccess(code, (ResponseState) bean);
        }
    }

    /**
     * Confirms receipt with the chosen pay type, the last location (empty if none), the address id
     * (empty if missing) and the body's current SKU list, all read when the request runs.
     */
    private class ShipConfirmTask extends BaseNetTask {
        private int payType;

        public ShipConfirmTask(Context context, int payType) {
            super(context, true, true, false);
            this.payType = payType;
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            String location = LocationHolder.getInstance().getLastLocation() != null ? LocationHolder.getInstance().getLastLocation().toString() : "";
            String addressId = "";
            if (orderPage != null && orderPage.getOrderInfo() != null && orderPage.getOrderInfo().getAddress() != null) {
                addressId = orderPage.getOrderInfo().getAddress().getAddressId();
            }
            return ApiClient.confirmReceipt(shipId, payType, location, addressId, bodyView.getSkuList());
        }

        public void onSuccess(int code, ResponseState data) {
            onShipSuccess(false);
        }

        @Override
        public void onPostExecute(int code, BaseBean bean) {
            onSuccess(code, (ResponseState) bean);
        }
    }

    /**
     * Asks the server to create a POS payment for the order. If no pay_detail_id comes back, a
     * toast is shown and the terminal is not opened. Otherwise the formatted amount is kept in
     * payAmount and the POS app is opened with request 17.
     */
    private class LakalaPayInfoTask extends BaseNetTask {
        public LakalaPayInfoTask(Context context) {
            super(context, true, true);
        }

        @Override
        public HttpResponse<LakalaPayInfo> doInBackground() {
            return ApiClient.payLakalaOrder(orderPage.getOrderInfo().getOrderId());
        }

        public void onSuccess(int code, LakalaPayInfo data) {
            boolean isSuccess = data != null && !TextUtils.isEmpty(data.getPay_detail_id());
            if (!isSuccess) {
                ToastUtil.show(ShippingDetailActivity.this, "");
                return;
            }
            // The reference passed to the terminal is built from the order id followed by the
            // waybill number.
            String refId = "" + orderPage.getOrderInfo().getOrderId() + "" + orderPage.getOrderInfo().getWayBillNo();
            payAmount = String.valueOf(MoneyFormat.format(data.getMoney()));
            POSPayTool.toLakalaPay(ShippingDetailActivity.this, payAmount, data.getPay_detail_id(), refId, 17);
        }

        @Override
        public void onPostExecute(int code, BaseBean bean) {
            onSuccess(code, (LakalaPayInfo) bean);
        }
    }

    /**
     * 提交为拉卡拉订单
     */
    private class LakalaOrderTask extends BaseNetTask {
        String orderNo;
        String refNumber;
        String payer;
        String payMode;
        String addressId;
        String location;

        public LakalaOrderTask(Context context, String orderNo, String refNumber,
                               String payer, String payMode, String addressId, String location) {
            super(context, true, true);
            this.orderNo = orderNo;
            this.refNumber = refNumber;
            this.payer = payer;
            this.payMode = payMode;
            this.addressId = addressId;
            this.location = location;
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            return ApiClient.notifyLakala(orderNo, refNumber, payer, payMode, addressId, location);
        }

        /**
         * The saved record holds everything notifyLakala needs, so the callback service can resend
         * it without this screen.
         */
        private void saveLakalaOrder() {
            DbManager.lakalaOrderDao.save(new LakalaSuccessOrder(orderNo, refNumber, payer,
                    orderPage.getOrderInfo().getOrderId(), addressId, location));
        }

        /**
         * Removing the record also ends the duplicate-payment block that PayCheckTask applies.
         */
        private void clearLakalaOrder() {
            DbManager.lakalaOrderDao.delete(orderPage.getOrderInfo().getOrderId());
        }

        private void saveAndNotify() {
            saveLakalaOrder();
            LakalaCallbackService.start9(context);
        }

        @Override
        public void netNull() {
            super.netNull();
            saveAndNotify();
        }

        @Override
        public void netErr(int status, String message) {
            super.netErr(status, message);
            saveAndNotify();
        }

        @Override
        public void dataNull(int code, String msg) {
            super.dataNull(code, msg);
            saveAndNotify();
        }

        public void onSuccess(int code, ResponseState data) {
            clearLakalaOrder();
            onShipSuccess(false);
        }

        @Override
        public void onPostExecute(int code, BaseBean bean) {
            onSuccess(code, (ResponseState) bean);
        }
    }

    /**
     * Confirms a prepaid delivery using the order id, which stays null if no order is loaded. It
     * also sends the body's SKU and after-sale lists. Success closes the shipment without setting
     * a result here.
     */
    private class DeliverTask extends BaseNetTask {
        private String orderId;
        private String payType;

        public DeliverTask(Context context, String payType) {
            super(context, false, true, true);
            this.payType = payType;
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            if (orderPage != null) {
                orderId = orderPage.getOrderInfo().getOrderId();
            }
            return ApiClient.confirmPrepay(orderId, payType, bodyView.getSkuList(), bodyView.getAfsList());
        }

        public void onSuccess(int code, ResponseState data) {
            finishShipping();
        }

        @Override
        public void onPostExecute(int code, BaseBean bean) {
            onSuccess(code, (ResponseState) bean);
        }
    }

    /**
     * Sends an address report (type 1) or a market report (type 2) with the address id and order
     * id, or empty strings when the order is not loaded.
     */
    private class ReportTask extends BaseNetTask {
        private int reportType;

        public ReportTask(Context context, int reportType) {
            super(context, true, true, true);
            this.reportType = reportType;
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            String addressId = "";
            String orderId = "";
            if (orderPage != null) {
                addressId = orderPage.getOrderInfo().getAddress() != null ? orderPage.getOrderInfo().getAddress().getAddressId() : "";
                orderId = orderPage.getOrderInfo().getOrderId();
            }
            return ApiClient.reportError(addressId, reportType, orderId);
        }

        public void onSuccess(int code, ResponseState data) {
            // Only types 1 and 2 have a success toast.
            if (reportType == 1) {
                ToastUtil.show(ShippingDetailActivity.this, "地址报错成功");
            } else if (reportType == 2) {
                ToastUtil.show(ShippingDetailActivity.this, "批市举报成功");
            }
        }

        @Override
        public void onPostExecute(int code, BaseBean bean) {
            onSuccess(code, (ResponseState) bean);
        }
    }

    /**
     * Records whether the customer counted the goods. Every outcome, success or any of the three
     * failures, continues to checkProofAndPay(false). The failure handlers do not call super.
     */
    private class ShipCheckTask extends BaseNetTask {
        private boolean forceConfirm;

        public ShipCheckTask(Context context, String orderId, boolean forceConfirm) {
            super(context, false, true, true);
            this.forceConfirm = forceConfirm;
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            String orderId = "";
            if (orderPage != null) {
                String addressId = orderPage.getOrderInfo().getAddress() != null ? orderPage.getOrderInfo().getAddress().getAddressId() : "";
                orderId = orderPage.getOrderInfo().getOrderId();
            }
            return ApiClient.setChecked(orderId, forceConfirm);
        }

        @Override
        public void netNull() {
            checkProofAndPay(false);
        }

        @Override
        public void netErr(int status, String message) {
            checkProofAndPay(false);
        }

        @Override
        public void dataNull(int code, String msg) {
            checkProofAndPay(false);
        }

        public void onSuccess(int code, ResponseState data) {
            checkProofAndPay(false);
        }

        @Override
        public void onPostExecute(int code, BaseBean bean) {
            onSuccess(code, (ResponseState) bean);
        }
    }

    /**
     * 支付前的检查
     */
    private class PayCheckTask extends AsyncJob {

        @Override
        public Object compute() {
            return queryPaid();
        }

        @Override
        public void onResult(Object result) {
            onQueryResult((Boolean) result);
        }

        public Boolean queryPaid() {
            // True when LakalaOrderTask has saved an unsent payment for this order id.
            return DbManager.lakalaOrderDao.contains(orderPage.getOrderInfo().getOrderId());
        }

        public void onQueryResult(Boolean paid) {
            if (paid) {
                ToastUtil.show(ShippingDetailActivity.this, "当前订单已经支付成功,不能重复支付");
            } else {
                payInfoTask = new LakalaPayInfoTask(ShippingDetailActivity.this);
                payInfoTask.start();
            }
        }
    }
}
