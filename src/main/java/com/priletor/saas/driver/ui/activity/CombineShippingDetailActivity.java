/*
 * Shows one combined shipment, lets the driver adjust received and after-sales quantities, and
 * takes the order through payment to confirmed delivery. init reads the intent ids, binds views
 * and starts OrderLoadTask; every load or refresh task replaces the shared orderPage field, which
 * renderOrder draws and each later step reads. A tap on the confirm button runs checkDelivery and
 * then proceedPayment, which may first demand a proof photo. Control then goes to confirmDelivery
 * for prepaid orders, or to checkBeforeShip, the payment chooser and a payment screen. Those
 * screens answer through onActivityResult by request code, and the completion paths end in
 * finishWithResult. Separately, a scroll listener moves the body's tab controller between its own
 * container and a pinned container at the top.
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
import com.priletor.saas.driver.bean.CombineOrderPage;
import com.priletor.saas.driver.bean.CombineReceiptParam;
import com.priletor.saas.driver.bean.CombineReceiptParam.OrderParam;
import com.priletor.saas.driver.bean.CombineReceiptbean;
import com.priletor.saas.driver.bean.LakalaPayInfo;
import com.priletor.saas.driver.bean.LakalaSuccessOrder;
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
import com.priletor.saas.driver.ui.view.CombineShippingDetailBodyView;
import com.priletor.saas.driver.ui.view.CombineShippingDetailHeaderView;
import com.priletor.saas.driver.ui.widget.ObservableScrollView;
import com.priletor.saas.driver.upload.LakalaCallbackService;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 合单详情页面
 */

public class CombineShippingDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CombineShippingDetailBodyView.ShipGenListener {

    private CombineShippingDetailHeaderView headerView;//顶部区域
    private CombineShippingDetailBodyView bodyView;//body区域
    private AppCompatTextView totalPriceView;//合计钱数
    private AppCompatTextView confirmButton;//确认支付或者确认送达
    private View confirmContainer;//确认支付范围
    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private ObservableScrollView scrollView;//scrollView
    private LinearLayout stableContainer;//固定的容器，用于移动用户内容的位置
    /**
     * True while bodyView.movingController sits in stableContainer; it is saved across recreation,
     * and refreshStableView checks it to pin the controller again after each render.
     */
    private boolean showStable;//stable的显示
    /**
     * Shown only when the loaded page reports isIs_ka().
     */
    private View kaContainer;

    /**
     * These three ids come from the launching intent and are sent with every combined-order
     * request; shipId is also the key of the local offline-shipping record and of the stored POS
     * order.
     */
    private String shipId;//运单号
    private String orderId;//订单号
    private String waybillNo;//面单号

    /**
     * Null until the first load succeeds. The load error handlers show the full-screen retry only
     * while it is still null, so a later failed refresh leaves the previous page on screen.
     */
    private CombineOrderPage orderPage;

    /**
     * The latest instance of each task is kept here; onDestroy cancels the load, refresh, return,
     * submit, POS-info and confirm tasks if they are set.
     */
    private OrderLoadTask orderLoadTask;
    private OrderRefreshTask orderRefreshTask;
    private ReturnAllTask returnAllTask;
    private SubmitShipTask submitShipTask;
    private ConfirmDeliveryTask confirmDeliveryTask;
    private LakalaPayInfoTask lakalaPayInfoTask;
    private LakalaCallbackTask lakalaCallbackTask;
    /**
     * Formatted amount handed to the POS payment screen by LakalaPayInfoTask; handleLakalaCallback
     * reads it back when that screen returns.
     */
    private String payAmount;

    /**
     * Window offset of the scroll view, used as the base for the tab threshold in scrollListener;
     * it is saved and restored with the instance state.
     */
    private int scrollViewTop;

    /**
     * 跳转至合单详情的构造方法
     *
     * @param aty
     * @param shipId
     * @param orderId
     * @param waybill_number
     */
    public static void startForResult(Activity aty, final String shipId, final String orderId, String waybill_number) {
        Intent intent = new Intent(aty, CombineShippingDetailActivity.class);
        // With CLEAR_TOP, an instance of this page already in the task is brought forward and the
        // activities above it are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra keys must match the ones readIntentExtras reads: "shipId", "waybillNo" and
        // "order_id".
        intent.putExtra("shipId", shipId);
        intent.putExtra("waybillNo", waybill_number);
        intent.putExtra("order_id", orderId);
        aty.startActivityForResult(intent, 0x10);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Extras are read first because the load request needs the ids, and views are bound before
        // setupToolbar and the load use those fields.
        readIntentExtras();
        bindViews();
        setupToolbar();
        loadOrderInitial();
    }

    /**
     * 加载订单信息
     *
     * @param showLoading 是否显示loading界面
     * @param refreshFlag 传递给body区域的刷新标志
     */
    private void loadOrder(boolean showLoading, boolean refreshFlag) {
        // This constructor leaves loadMode at -1, so the result is only stored and rendered.
        orderLoadTask = new OrderLoadTask(this, showLoading, refreshFlag);
        orderLoadTask.start();
    }

    /**
     * 加载Order
     *
     * @param showLoading 未使用，始终不显示loading界面
     * @param loadMode    0:回传收货结果并渲染，1:刷新后进行送达前验证
     */
    private void loadOrderForResult(boolean showLoading, int loadMode) {
        // The mode decides what onOrderResult does with the page. CheckReceiptTask passes 1, so
        // the reloaded page goes straight into checkBeforeShip(false) without being rendered.
        orderLoadTask = new OrderLoadTask(this, false, false, loadMode);
        orderLoadTask.start();
    }


    /*处理微信支付结果*/
    private void handleWechatPayResult(int resultCode, Intent data) {
        //成功
        if (resultCode == Activity.RESULT_OK) {
            // A successful code payment counts as paid, so checkBeforeShip(true) sets RESULT_OK
            // and closes the page without another request. A result other than OK or -3 leaves the
            // page open with no message.
            checkBeforeShip(true);
        }
        //错误
        else if (resultCode == -3) {
            DialogUtils.showMessageDialog(this, "扫码支付出错", "确定", null, false);
        }
    }

    /**
     * 确认收货前的提现订单信息
     *
     * @param receiptParam 收货参数
     */
    private void refreshOrderByParam(CombineReceiptParam receiptParam, boolean refreshFlag) {
        // Called through onSubmit when the body view reports edited quantities. The server
        // recomputes the page from these parameters, and the result replaces orderPage and is
        // rendered.
        orderRefreshTask = new OrderRefreshTask(this, receiptParam, refreshFlag);
        orderRefreshTask.start();
    }

    /**
     * 开始支付流程
     *
     * @param uploadReceiptAlready 如果没有强制的收取纸质生证，则是否已经上传过
     */
    private void proceedPayment(boolean uploadReceiptAlready) {

        // The proof check runs only when the page requires paper proof and no upload has finished
        // in this flow. The upload screen returns through request 20, which calls back here with
        // true and skips the check.
        if (orderPage.isIs_proof() && !uploadReceiptAlready)//需要纸质凭证
        {
            // The locally stored photo state for this shipment picks the branch. Any value other
            // than "0", "1" or "2" matches no case, and nothing happens.
            String isStudio = DbManager.noNetShippingDao.getState(shipId);
            switch (isStudio) {
                case "0": {
                    //之前没有拍照，弹出拍照的dialog
                    DialogUtils.showMessageDialog(this, "请上传该用户的纸质凭证照片", "确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 20 is routed by onActivityResult to
                            // proceedPayment(true) when the upload returns RESULT_OK.
                            UploadPhotosActivity.startForResult(CombineShippingDetailActivity.this, shipId, 20);
                        }
                    }, false);
                }
                break;

                case "2": {
                    // With a photo already uploaded, this branch makes the same prepay-or-check
                    // decision as the branch without a proof requirement.
                    if (orderPage.isIs_prepay()) {
                        confirmDelivery();
                    } else {
                        //之前已经拍照
                        checkBeforeShip(orderPage.isIs_pay());
                    }
                }
                break;
                case "1": {
                    //之前已经拍照失败，弹出拍款对话框
                    DialogUtils.showTwoButtonDialog(this, "凭证未上传成功，继续操作请重新上传凭证", "取消", "重新上传", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UploadPhotosActivity.startForResult(CombineShippingDetailActivity.this, shipId, 20);
                        }
                    }, true);
                }
                break;
            }
        } else {
            // Prepaid orders only need a delivery confirmation. Otherwise is_pay tells
            // checkBeforeShip whether the order has already been paid.
            if (orderPage.isIs_prepay()) {
                confirmDelivery();
            } else {
                checkBeforeShip(orderPage.isIs_pay());
            }
        }
    }

    /*渲染order*/
    private void renderOrder(boolean preSetLoadingDone, final boolean refreshFlag) {
        // The swipe spinner and loading overlay are cleared first, so either the content or the
        // error view below ends up visible.
        stopRefreshing();
        if (orderPage != null) {
            confirmContainer.setVisibility(View.VISIBLE);
            totalPriceView.setText("应收:￥" + orderPage.getPreMoney() + "(不含运费)");
            // The money check below also needs this flag, and prepay orders always enable the
            // button.
            confirmButton.setEnabled(orderPage.isIs_can_confirm());
            headerView.bindDetail(orderPage, orderPage.getAddress(), shipId);
            bodyView.showOrderPage(orderPage, refreshFlag);
            // The button stays enabled only when the server allows confirmation and the money
            // string parses to a value of at least 0; for example, "-1.5" disables it.
            confirmButton.setEnabled(orderPage.isIs_can_confirm() && Float.valueOf(orderPage.getMoney()) >= 0);
            kaContainer.setVisibility(orderPage.isIs_ka() ? View.VISIBLE : View.GONE);
            // A prepaid order overrides both the label and the enabled state set above.
            if (orderPage.isIs_prepay()) {
                confirmButton.setText("确认送达");
                confirmButton.setEnabled(true);
            }
        } else {
            // The retry reloads with the loading overlay and the same refresh flag.
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadOrder(true, refreshFlag);
                }
            });
        }
        // Runs after bodyView.showOrderPage so that, when the controller was pinned before, it is
        // moved back into stableContainer.
        refreshStableView();
    }

    /*送达确认*/
    private void submitShip(final int paymentType) {
        // SubmitShipTask sends the type with the delivery receipt and closes the page through
        // onReturnDone. This page uses 7 for a zero-amount order and 3 for the cash entry of the
        // chooser.
        submitShipTask = new SubmitShipTask(CombineShippingDetailActivity.this, paymentType);
        submitShipTask.start();
    }

    /*处理支付返回数据*/
    private void handlePayActivityResult(int resultCode, Intent data) {
        // The value compared here is the activity result code; -2 is a failure whose extras carry
        // "reason".
        if (Activity.RESULT_CANCELED == resultCode) {
            //取消支付
            DialogUtils.showMessageDialog(this, getString(R.string.pay_cancled), getString(R.string.confirm), null, true);
        } else if (Activity.RESULT_OK == resultCode) {
            //支付成功
            handleLakalaCallback(data.getExtras());
        } else if (-2 == resultCode) {
            //支付失败
            String reason = data.getExtras().getString("reason");
            // The failure text comes from the "reason" extra of the payment screen.
            DialogUtils.showMessageDialog(this, "支付失败! " + reason, "确认", null, false);
        }
    }

    /*拉卡拉回调*/
    private void handleLakalaCallback(Bundle bundle) {
        // "order_no" and "refernumber" are the extras the POS screen returns on RESULT_OK.
        String orderNo = bundle.getString("order_no");
        String referNumber = bundle.getString("refernumber");

        String payType = payAmount;
        // An empty string stands in when no location or address is known, so the request always
        // carries both fields.
        String lat_lon = LocationHolder.getInstance().getLastLocation() != null ? LocationHolder.getInstance().getLastLocation().toString() : "";
        String addressId = (orderPage != null) && (orderPage.getAddress() != null) ? orderPage.getAddress().getAddressId() : "";
        // Channel "1" is fixed for this page. On success the task clears the stored POS order and
        // closes the page. On a data, network or empty failure it saves the order in
        // lakalaOrderDao, starts LakalaCallbackService, and leaves the page open.
        lakalaCallbackTask = new LakalaCallbackTask(this, orderNo, referNumber, payType, "1", addressId, lat_lon);
        lakalaCallbackTask.start();
    }

    /*送达前的验证操作*/
    private void checkBeforeShip(boolean payed) {
        // true means payment has already happened, so only the result is returned and the page
        // closes.
        if (payed) {
            setResult(RESULT_OK);
            finishWithResult();
        } else {
            // Received after-sales goods must be confirmed first. After the dialog,
            // submitReceiptParam validates the quantities, and CheckReceiptTask reloads with mode
            // 1, which calls this method again on the fresh page.
            if (hasAfsProducts() && !orderPage.isIs_confirm()){
                DialogUtils.showConfirmDialog(this, "提示", Html.fromHtml("请确认“<font color=red>售后退货</font>”商品已从用户那取回"), getString(R.string.cancel), "确认并付款", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitReceiptParam();
                    }
                }, true);
            } else {
                // The amount due is money plus freight, compared exactly with 0. For example, "0"
                // and 0.0 give the confirm-only dialog and submitShip(7), while "12.5" and 3.0
                // give 15.5 and open the chooser.
                if (Float.valueOf(orderPage.getMoney()) + orderPage.getFreight() == 0) {
                    DialogUtils.showTwoButtonDialog(this, "支付金额为0，无需支付，请确认商品已送达", getString(R.string.cancel), getString(R.string.confirm), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitShip(7);
                        }
                    }, false);
                } else {
                    showPayChooser();
                }
            }
        }
    }

    /*操作完成，返回结果并关闭页面*/
    private void onReturnDone(boolean schedule) {
        // The submit, return and successful POS callback paths end here: RESULT_OK, then
        // finishWithResult deletes the offline record.
        setResult(Activity.RESULT_OK);
        finishWithResult();
    }

    private void loadOrderInitial() {
        // The first load shows the loading overlay and passes refresh flag false to the body view.
        loadOrder(true, false);
    }

    /*读取传入的包信息*/
    private void readIntentExtras() {
        shipId = getIntent().getStringExtra("shipId");
        orderId = getIntent().getStringExtra("order_id");
        waybillNo = getIntent().getStringExtra("waybillNo");
    }

    /*初始化toolbar*/
    private void setupToolbar() {
        toolbar.setTitle("合单详情");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation closes the page without setting a result or deleting the offline
                // record.
                finish();
            }
        });
        // Each of the three items below returns false, so its click is left unconsumed.
        toolbar.inflateMenu(R.menu.menu_activity_shipping_detail);
        toolbar.getMenu().findItem(R.id.address_error_report).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Type 1 is the address report and type 2 the wholesaler report; onReported
                // chooses its toast by the same number.
                if (orderPage != null) {
                    DialogUtils.showTwoButtonDialog(CombineShippingDetailActivity.this, "确认当前超市导航有误?", "取消", "确定", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AddressReportTask addressReportTask = new AddressReportTask(CombineShippingDetailActivity.this, 1);
                            addressReportTask.start();
                        }
                    }, true);
                }
                return false;
            }
        });
        toolbar.getMenu().findItem(R.id.market_report).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (orderPage != null) {
                    DialogUtils.showTwoButtonDialog(CombineShippingDetailActivity.this, "确认当前超市为批发商？", "取消", "确定", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AddressReportTask addressReportTask = new AddressReportTask(CombineShippingDetailActivity.this, 2);
                            addressReportTask.start();
                        }
                    }, true);
                }
                return false;
            }
        });
        toolbar.getMenu().findItem(R.id.return_all).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (orderPage != null) {
                    // Any after-sales product with a received quantity above 0 blocks a full
                    // return; otherwise the driver is only offered a call to the contact number.
                    // This item never starts ReturnAllTask; that starts only from onReturnAll.
                    if (hasAfsProducts()) {
                        String msg = "订单中存在售后商品，不能全单返仓<font color=red>(如有问题，请联系客服" + Tactic.getKfContact() + ")</font>";
                        DialogUtils.showMessageDialog(CombineShippingDetailActivity.this, Html.fromHtml(msg), "知道了", null, false);
                    } else {
                        String strMsg = "请联系客服操作整单退货<font color=red>(如客户要求改日再送，请勿操作退货)</font>";
                        DialogUtils.showTwoButtonDialog(CombineShippingDetailActivity.this, Html.fromHtml(strMsg), "取消", "联系客服", null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String phone = Tactic.getKfContact();
                                try {
                                    // Dashes are stripped before dialling. A dialler that fails to
                                    // open falls back to a toast that shows the number.
                                    Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.replaceAll("-", "")));
                                    startActivity(intent1);
                                } catch (Exception e1) {
                                    ToastUtil.show(CombineShippingDetailActivity.this, "调起电话功能失败,请您进入拨号界面拨打(" + phone + ")");
                                }
                            }
                        }, false);
                    }
                }
                return false;
            }
        });
    }

    /*绑定控件*/
    private void bindViews() {
        headerView = (CombineShippingDetailHeaderView) findViewById(R.id.header);
        bodyView = (CombineShippingDetailBodyView) findViewById(R.id.body);
        // The body view gets this activity as its context before any page is shown.
        bodyView.setContext(this);
        totalPriceView = (AppCompatTextView) findViewById(R.id.ship_total_price);
        confirmContainer = findViewById(R.id.ship_confirm_container);
        confirmButton = (AppCompatTextView) findViewById(R.id.ship_confirm);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollview_global_container);
        stableContainer = (LinearLayout) findViewById(R.id.stable_container);
        kaContainer = findViewById(R.id.ship_ka_user);
        scrollView.setScrollviewListener(scrollListener);
        // The offset is read after a 100 ms delay, once layout has placed the view. Until then
        // scrollViewTop keeps 0 or its restored value.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollViewTop = DensityUtil.getViewTop(scrollView);
            }
        }, 100);
        confirmButton.setOnClickListener(this);
        // This activity receives the body's callbacks: onSubmit, onEditModeChanged, onTabSwitched,
        // onReturnAll and scrollTo.
        bodyView.setOnShipGenLister(this);
        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(this);
    }

    /*开始整单退货*/
    private void startReturnAll() {
        // ReturnAllTask calls doReturn(shipId); whenever onPostExecute runs, onReturnDone closes
        // the page, whatever the response holds.
        returnAllTask = new ReturnAllTask(this);
        returnAllTask.start();
    }

    /*检查送达商品信息*/
    private void checkDelivery() {
        // When the page sets jz_flag, the driver must say whether the customer counted the goods;
        // index 0 means counted. ItemCheckTask sends the answer, and each of its outcomes
        // continues to proceedPayment(false).
        if (orderPage.isJz_flag()) {
            DialogUtils.showSingleChoiceDialog(
                    this,
                    "用户是否当场清点货物？"
                    , new CharSequence[]{"已点货", "没有点货"}
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ItemCheckTask checkTask = new ItemCheckTask(CombineShippingDetailActivity.this
                                    , shipId
                                    , which == 0);
                            checkTask.start();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(CombineShippingDetailActivity.this, "请选择一种类型");
                        }
                    });
        } else {
            proceedPayment(false);
        }
    }

    /*验证收货参数*/
    private void submitReceiptParam() {
        // The body's sku list and after-sales list are merged into one parameter per shipping
        // order before validation.
        CheckReceiptTask receiptTask = new CheckReceiptTask(this, mergeReceiptParams(bodyView.getSkuList(), bodyView.getAfsList()));
        receiptTask.start();
    }

    /**
     * Builds one OrderParam per distinct shipping order id found in either list, carrying that
     * order's after-sales list and sku list. For example, after-sales [A] and sku [A, B] give A
     * with both lists and B with only a sku list. A source whose getParam() is null is skipped.
     */
    private CombineReceiptParam mergeReceiptParams(CombineReceiptParam skuParam, CombineReceiptParam afsSkuListParam) {
        CombineReceiptParam receiptParam = new CombineReceiptParam();
        ArrayList<OrderParam> orderParams = new ArrayList<>();
        receiptParam.setParam(orderParams);
        HashSet<String> orderIdList = new HashSet<>();
        if (afsSkuListParam.getParam() != null){
            for (OrderParam orderParam : afsSkuListParam.getParam()){
                orderIdList.add(orderParam.getShipping_order_id());
            }
        }
        if (skuParam.getParam() != null){
            for (OrderParam orderParam : skuParam.getParam()){
                orderIdList.add(orderParam.getShipping_order_id());
            }
        }
        // The HashSet drops duplicate ids, so the output order follows the set, not the input
        // lists.
        for (String orderId : orderIdList){
            OrderParam orderParam = new OrderParam();
            orderParam.setShipping_order_id(orderId);
            orderParams.add(orderParam);
        }
        // When one id appears twice in a source list, the later entry's list overwrites the
        // earlier one.
        for (OrderParam orderParam : orderParams){
            String orderId = orderParam.getShipping_order_id();
            if (afsSkuListParam.getParam() != null){
                for (OrderParam skuOrderParam : afsSkuListParam.getParam()){
                    if (orderId.equals(skuOrderParam.getShipping_order_id())){
                        orderParam.setAfs_sku_list(skuOrderParam.getAfs_sku_list());
                    }
                }
            }
            if (skuParam.getParam() != null){
                for (OrderParam skuOrderParam : skuParam.getParam()){
                    if (orderId.equals(skuOrderParam.getShipping_order_id())){
                        orderParam.setSku_list(skuOrderParam.getSku_list());
                    }
                }
            }
        }
        return receiptParam;
    }

    /**
     * True as soon as any order's after-sales list holds a product whose received quantity is
     * above 0. For example, lists with quantities [0] and [2] give true. A null page or null lists
     * give false.
     */
    private boolean hasAfsProducts() {
        if (orderPage != null && orderPage.getLists() != null) {
            for (int i = 0; i < orderPage.getLists().size(); i++) {
                OrderProductList productList = orderPage.getLists().get(i).getAfsOrderProductList();
                if (productList != null && productList.size() > 0) {
                    for (OrderProduct orderProduct : productList) {
                        if (orderProduct.getReceiptQtyNumber() > 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /*弹出收款方式选择框*/
    private void showPayChooser() {
        // Entries are built in this order: WeChat, Alipay, cash when the page allows cash, POS on
        // a Lakala terminal. The click handler matches by label text, not by index, so the list
        // can change without remapping.
        boolean isHasPOS = ActivityUtil.isLakalaTerminal();
        boolean isCashPay = orderPage.isIs_can_cashpay();

        String weixinDiscount = null;
        String weixinText = TextUtils.isEmpty(weixinDiscount) ? "微信扫码" : "微信扫码" + weixinDiscount;
        ArrayList<String> itemsList = new ArrayList<>();
        itemsList.add(weixinText);
        itemsList.add("支付宝扫码");
        if (isCashPay && Float.parseFloat("0") == 0) {
            itemsList.add("现金(抹零0.00元)");
        }
        if (isHasPOS) {
            itemsList.add("POS机");
        }
        final CharSequence[] items = new CharSequence[itemsList.size()];
        for (int i = 0; i < itemsList.size(); i++) {
            items[i] = itemsList.get(i);
        }

        // The header shows goods money, freight and their sum; 12.5 and 3.0 show a total of 15.5
        // after MoneyFormat.
        DialogUtils.showSingleChoiceDialog(
                this,
                "请选择收款方式"
                        + "\n商品金额: " + MoneyFormat.format(Float.valueOf(orderPage.getMoney())) + "元"
                        + "\n运费：" + MoneyFormat.format(orderPage.getFreight()) + "元"
                        + "\n应收款金额为: " + MoneyFormat.format(Float.valueOf(orderPage.getMoney()) + orderPage.getFreight()) + " 元",
                items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String item = items[which].toString();
                        // POS first runs PayStatusTask, which refuses when a POS order for this
                        // shipment is already stored locally.
                        if (item.contains("POS")) {
                            CombineShippingDetailActivity.this.new PayStatusTask().start();
                        } else if (item.contains("微信")) {
                            // Both QR options open CombinePayCodeActivity with the body's current
                            // parameters as JSON. Request 18 comes back to handleWechatPayResult
                            // and 19 to handleScanPayResult.
                            CombinePayCodeActivity.start(CombineShippingDetailActivity.this,
                                    6,
                                    shipId,
                                    orderId,
                                    waybillNo,
                                    18,
                                    bodyView.getParam().getJson());
                        } else if (item.contains("支付宝")) {
                            CombinePayCodeActivity.start(CombineShippingDetailActivity.this,
                                    8,
                                    shipId,
                                    orderId,
                                    waybillNo,
                                    19,
                                    bodyView.getParam().getJson());
                        } else if (item.contains("支票")) {
                            ConfirmDeliveryTask confirmDeliveryTask = new ConfirmDeliveryTask(CombineShippingDetailActivity.this, "12");
                            confirmDeliveryTask.start();
                        } else {
                            // The cash label contains none of the checked substrings, so cash
                            // reaches this branch and submits with type 3.
                            submitShip(3);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(CombineShippingDetailActivity.this, "请选择一种收款方式");
                    }
                });

    }

    private void refreshStableView() {
        // The controller is detached from the body's container and placed in the pinned container,
        // which is first emptied.
        if (showStable) {
            stableContainer.removeAllViews();
            bodyView.movingContainer.removeView(bodyView.movingController);
            stableContainer.addView(bodyView.movingController);
        }
    }

    private void stopRefreshing() {
        // Both are null-checked; this clears the swipe spinner and the loading overlay on each
        // load outcome that calls it.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (loadLayout != null) {
            loadLayout.showContentOnly();
        }
    }

    private void confirmDelivery() {
        DialogUtils.showTwoButtonDialog(this, "是否确定送达？", "取消", "确定", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null pay type marks a plain prepaid confirmation; the chooser's other call
                // passes "12". Success closes through finishWithResult.
                confirmDeliveryTask = new ConfirmDeliveryTask(CombineShippingDetailActivity.this, null);
                confirmDeliveryTask.start();
            }
        }, false);
    }

    private void finishWithResult() {
        // The offline record holds the proof-photo state that proceedPayment reads, so it is
        // removed once the shipment is finished here.
        DbManager.noNetShippingDao.delete(shipId);
        finish();
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads without the overlay and also starts LakalaCallbackService.
        loadOrder(false, false);
        LakalaCallbackService.start9(this);
    }

    @Override
    public void scrollTo(int headerViewHeight) {
        int y = scrollView.getScrollY();
        int[] location = new int[2];
        scrollView.getLocationInWindow(location);
        // For example, scrollY 400, a window top of 200 and a header of 150 give 400 - (200 - 150)
        // = 350. A controller 60 pixels tall then gives a target of 290.
        int offset = y - (location[1] - headerViewHeight);
        scrollView.smoothScrollTo(0, offset - bodyView.movingController.getMeasuredHeight());
    }

    /**
     * 滚动监听
     */
    ObservableScrollView.ScrollListener scrollListener = new ObservableScrollView.ScrollListener() {
        @Override
        public void onScrolled(int scrollY) {
            // The threshold is the tab's top relative to the scroll view; for example, tabTop 600
            // and scrollViewTop 120 give 480. At or below it the controller returns to the body,
            // and above it the controller is pinned.
            if (scrollY <= bodyView.tabTop - scrollViewTop) {//说明tab还没有到顶，如果不是moving，则将stable条目返回，切显示item
                if (bodyView.movingController.getParent() != bodyView.movingContainer) {
                    // The move is posted and checked again inside, because several scroll events
                    // can queue runnables before the first one runs.
                    bodyView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bodyView.movingController.getParent() != bodyView.movingContainer){
                                stableContainer.removeView(bodyView.movingController);
                                // Clearing the container also removes the placeholder left by the
                                // pinning branch.
                                bodyView.movingContainer.removeAllViews();
                                bodyView.movingContainer.addView(bodyView.movingController);
                                showStable = false;
                            }
                        }
                    });
                }
            } else {
                if (bodyView.movingController.getParent() != stableContainer) {
                    bodyView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bodyView.movingController.getParent() != stableContainer){
                                View view = new View(CombineShippingDetailActivity.this);
                                // A placeholder of the controller's height keeps the content below
                                // from jumping up when the controller leaves.
                                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bodyView.movingController.getHeight()));
                                bodyView.movingContainer.removeView(bodyView.movingController);
                                bodyView.movingContainer.addView(view);
                                stableContainer.removeAllViews();
                                stableContainer.addView(bodyView.movingController);
                                showStable = true;
                            }
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onSubmit(CombineReceiptParam receiptParam, boolean refreshFlag) {
        refreshOrderByParam(receiptParam, refreshFlag);
    }

    @Override
    public void onEditModeChanged(boolean editing) {
        // While editing, the button is disabled. Afterwards it is enabled only when a page is
        // loaded and the server allows confirmation.
        boolean tmp = !editing ? true : false;
        if (tmp) {
            tmp = orderPage != null && orderPage.isIs_can_confirm();
        }
        confirmButton.setEnabled(tmp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_combine_shipping_detail;
    }

    @Override
    public void onTabSwitched(int index) {
        // The scroll back to the top is delayed 10 ms, so it runs after the switched tab has been
        // laid out.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 10);
    }

    @Override
    protected boolean useLoadLayout() {
        return true;
    }

    @Override
    public void onReturnAll() {
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=red>（客户要求改日再送的请勿操作）</font><br/>");
        int afsProductCount = 0;
        // This counts after-sales entries by list size, whatever their quantities. For example,
        // sizes 2 and null give 2, which adds the warning that these goods are not returned.
        for (int i = 0; i < orderPage.getLists().size(); i++) {
            OrderProductList productList = orderPage.getLists().get(i).getAfsOrderProductList();
            afsProductCount = afsProductCount + (productList == null ? 0 : productList.size());
        }
        if (orderPage != null && afsProductCount > 0) {
            sb.append("<font color=red>（整单退货不支持售后商品的退货）</font><br/>");
        }
        sb.append("请先联系客服确认是否整单退货<br/>客服电话：" + Tactic.getKfContact());
        // Only the confirm button of this dialog starts ReturnAllTask.
        DialogUtils.showConfirmDialog(this, "整单退货！", Html.fromHtml(sb.toString()), getString(R.string.cancel), "确定退货", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startReturnAll();
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the POS screen, 18 WeChat, 19 Alipay and 20 the proof-photo upload. Other request
        // codes are ignored.
        switch (requestCode) {
            case 17:
                handlePayActivityResult(resultCode, data);
                break;
            case 18:
                handleWechatPayResult(resultCode, data);
                break;
            case 19:
                handleScanPayResult(resultCode, data);
                break;
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    proceedPayment(true);
                }
                break;
        }
    }

    /**
     * 处理扫码支付结果
     *
     * @param resultCode
     * @param data
     */
    private void handleScanPayResult(int resultCode, Intent data) {
        //成功
        if (resultCode == Activity.RESULT_OK) {
            // The same handling as for the WeChat result, applied to the Alipay request.
            checkBeforeShip(true);
        }
        //错误
        else if (resultCode == -3) {
            DialogUtils.showMessageDialog(this, "扫码支付出错", "确定", null, false);
        }
    }

    @Override
    public void onClick(View view) {
        // Prepaid orders skip the goods-count question and go straight to proceedPayment.
        if (view == confirmButton && confirmButton.isEnabled()) {
            if (orderPage.isIs_prepay()) {
                proceedPayment(false);
            } else {
                checkDelivery();
            }
        }
        // The recipient report is sent on every click that reaches this handler, whether or not
        // the button was enabled.
        LocationReporter.sendRecipient(this, shipId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orderLoadTask != null) {
            orderLoadTask.cancel();
        }
        if (orderRefreshTask != null) {
            orderRefreshTask.cancel();
        }
        if (returnAllTask != null) {
            returnAllTask.cancel();
        }
        if (submitShipTask != null) {
            submitShipTask.cancel();
        }
        if (lakalaPayInfoTask != null) {
            lakalaPayInfoTask.cancel();
        }
        if (confirmDeliveryTask != null) {
            confirmDeliveryTask.cancel();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle saved) {
        super.onRestoreInstanceState(saved);
        // The keys match onSaveInstanceState. A restored showStable takes effect at the next
        // renderOrder through refreshStableView.
        scrollViewTop = saved.getInt("scrollviewTop");
        showStable = saved.getBoolean("showstable");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("scrollviewTop", scrollViewTop);
        outState.putBoolean("showstable", showStable);
        super.onSaveInstanceState(outState);
    }

    /*返仓*/
    private class ReturnAllTask extends BaseNetTask {

        public ReturnAllTask(Context ctx) {
            super(ctx, true, true, false);
        }

        public void onReturnResult(int resultCode, ResponseState returnInfo) {
            // The result code and response are not inspected; any completed request closes the
            // page with RESULT_OK.
            onReturnDone(true);
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            return ApiClient.doReturn(shipId);
        }

        @Override
        public void onPostExecute(int resultCode, BaseBean embededResult) {
            onReturnResult(resultCode, (ResponseState) embededResult);
        }
    }

    /*加载order信息*/
    private class OrderLoadTask extends BaseNetTask {
        /**
         * The refresh flag given to renderOrder; the retry buttons in the error handlers pass it
         * on again.
         */
        private boolean retryFlag;
        private int loadMode = -1;//-1：初始加载，0:回传收货结果并渲染，1：刷新后进行送达前验证

        public OrderLoadTask(Context ctx, boolean showLoading, boolean refreshFlag) {
            super(ctx, true);
            this.retryFlag = refreshFlag;
            if (showLoading) {
                loadLayout.showLoading(false);
            }
        }

        public OrderLoadTask(Context ctx, boolean showLoading, boolean refreshFlag, int loadMode) {
            super(ctx, true);
            this.retryFlag = refreshFlag;
            this.loadMode = loadMode;
            if (showLoading) {
                loadLayout.showLoading(false);
            }
        }

        public void onOrderResult(int resultCode, CombineOrderPage orderPage) {
            // Mode -1 stores and renders the page. Mode 0 also sets result code 11 with the first
            // order's receipt sku count and money. Mode 1 stores the page and continues straight
            // into checkBeforeShip(false).
            switch (loadMode) {
                case -1:
                    loadLayout.showContentOnly();
                    CombineShippingDetailActivity.this.orderPage = orderPage;
                    renderOrder(false, retryFlag);
                    break;
                case 0:
                    CombineShippingDetailActivity.this.orderPage = orderPage;
                    // Only the first order of the combined page supplies the returned counts.
                    OrderPage firstOrderPage = CombineShippingDetailActivity.this.orderPage.getLists().get(0);
                    Intent intent = new Intent();
                    OrderProductList receiptOrderProductList = firstOrderPage.getReceiptOrderProductList();
                    if (receiptOrderProductList != null) {
                        intent.putExtra("shipId", shipId);
                        intent.putExtra("sku_count", receiptOrderProductList.getSkuCount());
                        intent.putExtra("money", receiptOrderProductList.getMoney());
                        // The result is set only when that order has a receipt list, and the page
                        // stays open.
                        setResult(11, intent);
                    }
                    renderOrder(false, retryFlag);
                    break;
                case 1:
                    CombineShippingDetailActivity.this.orderPage = orderPage;
                    checkBeforeShip(false);
                    break;
            }
        }

        @Override
        public void dataNull(int resultCode, String strErr) {
            super.dataNull(resultCode, strErr);
            stopRefreshing();
            // The retry goes through loadOrder, which builds a mode -1 task, so whatever mode
            // failed, a retry only stores and renders the page.
            if (orderPage == null) {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadOrder(true, retryFlag);
                    }
                });
            }
        }

        @Override
        public void netErr(int resultCode, String strErrMsg) {
            super.netErr(resultCode, strErrMsg);
            stopRefreshing();
            if (orderPage == null) {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadOrder(true, retryFlag);
                    }
                });
            }
        }

        @Override
        public HttpResponse<CombineOrderPage> doInBackground() {
            return ApiClient.getCombineOrderInfo(shipId, orderId, waybillNo);
        }

        @Override
        public void netNull() {
            super.netNull();
            stopRefreshing();
            if (orderPage == null) {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadOrder(true, retryFlag);
                    }
                });
            }
        }

        @Override
        public void onPostExecute(int resultCode, BaseBean embededResult) {
            onOrderResult(resultCode, (CombineOrderPage) embededResult);
        }
    }

    /*根据收货参数刷新订单*/
    private class OrderRefreshTask extends BaseNetTask {
        private boolean refreshFlag;
        private CombineReceiptParam receiptParam;

        public OrderRefreshTask(Context ctx, CombineReceiptParam receiptParam, boolean refreshFlag) {
            super(ctx, true, true, false);
            this.refreshFlag = refreshFlag;
            this.receiptParam = receiptParam;
        }

        /**
         * Whenever a page arrives, it replaces orderPage and is rendered like an initial load. The
         * error overrides only call the base class, so the earlier page stays on screen.
         */
        public void onOrderRefreshed(int resultCode, CombineOrderPage orderPage) {
            loadLayout.showContentOnly();
            CombineShippingDetailActivity.this.orderPage = orderPage;
            renderOrder(false, false);
        }

        @Override
        public void dataNull(int resultCode, String strErr) {
            super.dataNull(resultCode, strErr);
        }

        @Override
        public HttpResponse<CombineOrderPage> doInBackground() {
            return ApiClient.getReturnInfo(receiptParam);
        }

        @Override
        public void netErr(int resultCode, String strErrMsg) {
            super.netErr(resultCode, strErrMsg);
        }

        @Override
        public void netNull() {
            super.netNull();
        }

        @Override
        public void onPostExecute(int resultCode, BaseBean embededResult) {
            onOrderRefreshed(resultCode, (CombineOrderPage) embededResult);
        }
    }

    /*加载拉卡拉结果*/
    private class LakalaPayInfoTask extends BaseNetTask {

        public LakalaPayInfoTask(Context context) {
            super(context, true, true);
        }

        public void onLakalaInfo(int resultCode, LakalaPayInfo lakalaPayInfo) {
            // Success needs a non-empty pay_detail_id. The formatted amount is kept in payAmount,
            // and the POS screen is launched with request 17.
            boolean succ = lakalaPayInfo != null && !TextUtils.isEmpty(lakalaPayInfo.getPay_detail_id());
            if (!succ) {
                ToastUtil.show(CombineShippingDetailActivity.this, "支付失败");
            } else {
                CombineShippingDetailActivity.this.payAmount = String.valueOf(MoneyFormat.format(lakalaPayInfo.getMoney()));
                POSPayTool.toLakalaPay(CombineShippingDetailActivity.this, CombineShippingDetailActivity.this.payAmount, lakalaPayInfo.getPay_detail_id(), "拉卡拉早就没用了", 17);
            }
        }

        @Override
        public HttpResponse<LakalaPayInfo> doInBackground() {
            return ApiClient.payLakalaOrder(shipId);
        }

        @Override
        public void onPostExecute(int resultCode, BaseBean embededResult) {
            onLakalaInfo(resultCode, (LakalaPayInfo) embededResult);
        }
    }

    /*上报地址错误或批发商*/
    private class AddressReportTask extends BaseNetTask {
        /**
         * 1 reports a wrong address and 2 a wholesaler; onReported shows a toast only for these
         * two values.
         */
        int iReportType = 0;

        public AddressReportTask(Context ctx, int iReportType) {
            super(ctx, true, true, true);
            this.iReportType = iReportType;
        }

        public void onReported(int resultCode, ResponseState responseState) {
            if (iReportType == 1) {
                ToastUtil.show(CombineShippingDetailActivity.this, "地址报错成功");
            } else if (iReportType == 2) {
                ToastUtil.show(CombineShippingDetailActivity.this, "批市举报成功");
            }
        }

        /**
         * Depends on the guard in the menu handler, since orderPage is read without a null check.
         * An order without an address is reported with an empty address id.
         */
        @Override
        public HttpResponse<ResponseState> doInBackground() {
            String addressId = orderPage.getAddress() != null ? orderPage.getAddress().getAddressId() : "";
            String shipId = CombineShippingDetailActivity.this.shipId;
            return ApiClient.reportError(addressId, this.iReportType, shipId);
        }

        @Override
        public void onPostExecute(int resultCode, BaseBean embededResult) {
            onReported(resultCode, (ResponseState) embededResult);
        }
    }

    /*拉卡拉正反扫生成订单回调任务*/
    private class LakalaCallbackTask extends BaseNetTask {
        String orderNo;
        String referNumber;
        String payType;
        String channel;
        String addressId;
        String payAmount;

        public LakalaCallbackTask(Context context,
                                  String orderNo,
                                  String referNumber,
                                  String payType,
                                  String channel,
                                  String addressId,
                                  String payAmount) {
            super(context, true, true);
            this.orderNo = orderNo;
            this.referNumber = referNumber;
            this.payType = payType;
            this.channel = channel;
            this.addressId = addressId;
            this.payAmount = payAmount;
        }

        /**
         * The record is keyed by this page's shipId. PayStatusTask later finds it and refuses a
         * second POS payment.
         */
        private void saveLakalaOrder() {
            LakalaSuccessOrder lakalaSuccessOrder = new LakalaSuccessOrder(orderNo, referNumber, payType, shipId, addressId, payAmount);
            DbManager.lakalaOrderDao.save(lakalaSuccessOrder);
        }

        private void clearLakalaOrder() {
            // Success removes the stored order for this shipment before the page closes.
            DbManager.lakalaOrderDao.delete(shipId);
        }

        /**
         * Each failure override calls this after the base class handling, and the page stays open.
         */
        private void finishLakalaCallback() {
            saveLakalaOrder();
            LakalaCallbackService.start9(context);
        }

        public void onLakalaResult(int resultCode, ResponseState responseState) {
            clearLakalaOrder();
            onReturnDone(false);
        }

        @Override
        public void dataNull(int resultCode, String strErr) {
            super.dataNull(resultCode, strErr);
            finishLakalaCallback();
        }

        @Override
        public void netErr(int resultCode, String strErrMsg) {
            super.netErr(resultCode, strErrMsg);
            finishLakalaCallback();
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            return ApiClient.notifyLakala(orderNo, referNumber, payType, channel, addressId, payAmount);
        }

        @Override
        public void netNull() {
            super.netNull();
            finishLakalaCallback();
        }

        @Override
        public void onPostExecute(int resultCode, BaseBean embededResult) {
            onLakalaResult(resultCode, (ResponseState) embededResult);
        }
    }

    /*确认收货task*/
    private class CheckReceiptTask extends BaseNetTask {
        private CombineReceiptParam receiptParam;

        public CheckReceiptTask(Context ctx, CombineReceiptParam receiptParam) {
            super(ctx, true, true, false);
            this.receiptParam = receiptParam;
        }

        public void onReceiptChecked(int resultCode, CombineReceiptbean receiptbean) {
            // Only an isScalar() response goes on to the mode-1 reload; any other response ends
            // the flow with no further step.
            if (receiptbean.isScalar()){
                loadOrderForResult(false, 1);
            }
        }

        @Override
        public void dataNull(int resultCode, String strErr) {
            super.dataNull(resultCode, strErr);
        }

        @Override
        public void netErr(int resultCode, String strErrMsg) {
            super.netErr(resultCode, strErrMsg);
        }

        @Override
        public HttpResponse<CombineReceiptbean> doInBackground() {
            return ApiClient.doReceipt(receiptParam);
        }

        @Override
        public void netNull() {
            super.netNull();
        }

        @Override
        public void onPostExecute(int resultCode, BaseBean embededResult) {
            onReceiptChecked(resultCode, (CombineReceiptbean) embededResult);
        }
    }

    /*确认直接收款*/
    private class ConfirmDeliveryTask extends BaseNetTask {
        String shipId;
        String payType;

        public ConfirmDeliveryTask(Context context, String payType) {
            // payType is null from confirmDelivery and "12" from the chooser branch.
            super(context, false, true, true);
            this.payType = payType;
        }

        public void onConfirmResult(int resultCode, ResponseState responseState) {
            finishWithResult();
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            // The shipment id is copied from the activity when the request runs, and the body's
            // current parameters are sent as JSON.
            shipId = CombineShippingDetailActivity.this.shipId;
            return ApiClient.confirmNewPrepay(shipId, waybillNo, payType, bodyView.getParam().getJson());
        }

        @Override
        public void onPostExecute(int resultCode, BaseBean embededResult) {
            onConfirmResult(resultCode, (ResponseState) embededResult);
        }
    }


    /*提交用户是否当场清点货物*/
    private class ItemCheckTask extends BaseNetTask {
        private boolean iChecked;

        public ItemCheckTask(Context context, String specialShipId, boolean iChecked) {
            super(context, false, true, true);
            // true when the driver picked the first choice, "counted". The request uses the
            // activity's shipId.
            this.iChecked = iChecked;
        }

        public void onCheckResult(int resultCode, ResponseState responseState) {
            // Every outcome, including data, network and empty failures, continues to
            // proceedPayment(false), so a failed report does not stop the payment flow.
            proceedPayment(false);
        }

        @Override
        public void dataNull(int resultCode, String strErr) {
            proceedPayment(false);
        }

        @Override
        public void netErr(int resultCode, String strErrMsg) {
            proceedPayment(false);
        }

        /**
         * doInBackground reads orderPage, so this task can only run after a page has loaded.
         */
        @Override
        public HttpResponse<ResponseState> doInBackground() {
            String addressId = orderPage.getAddress() != null ? orderPage.getAddress().getAddressId() : "";
            return ApiClient.setChecked(shipId, iChecked);
        }

        @Override
        public void netNull() {
            proceedPayment(false);
        }

        @Override
        public void onPostExecute(int resultCode, BaseBean embededResult) {
            onCheckResult(resultCode, (ResponseState) embededResult);
        }
    }


    /*送货task*/
    private class SubmitShipTask extends BaseNetTask {
        /**
         * The delivery type chosen by the caller of submitShip: 7 for zero amount, 3 for cash.
         */
        private int shipType;

        public SubmitShipTask(Context ctx, int shipType) {
            super(ctx, true, true, false);
            this.shipType = shipType;
        }

        public void onSubmitResult(int resultCode, ResponseState responseState) {
            onReturnDone(false);
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            // Missing location or address is sent as an empty string. The sku list comes from the
            // body view, and orderId from the intent.
            String lat_lon = LocationHolder.getInstance().getLastLocation() != null ? LocationHolder.getInstance().getLastLocation().toString() : "";
            String addressId = orderPage.getAddress() != null ? orderPage.getAddress().getAddressId() : "";
            return ApiClient.confirmNewReceipt(CombineShippingDetailActivity.this.shipId, waybillNo, shipType, lat_lon, addressId, bodyView.getSkuList().getJson(), orderId);
        }

        @Override
        public void onPostExecute(int resultCode, BaseBean embededResult) {
            onSubmitResult(resultCode, (ResponseState) embededResult);
        }
    }

    /*验证是否已经支付*/
    private class PayStatusTask extends AsyncJob {
        public void onPayStatus(Boolean payStatus) {
            // true means a POS order for this shipment is already stored locally, so a second POS
            // payment is refused. Otherwise the server is asked for payment details.
            if (payStatus) {
                ToastUtil.show(CombineShippingDetailActivity.this, "当前订单已经支付成功,不能重复支付");
            } else {
                lakalaPayInfoTask = new LakalaPayInfoTask(CombineShippingDetailActivity.this);
                lakalaPayInfoTask.start();
            }
        }

        public Boolean queryPayStatus() {
            return DbManager.lakalaOrderDao.contains(shipId);
        }

        @Override
        public void onResult(Object result) {
            onPayStatus((Boolean) result);
        }

        @Override
        public Object compute() {
            // The result of compute is what onResult receives and casts to Boolean.
            return queryPayStatus();
        }
    }
}
