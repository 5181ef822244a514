/*
 * Shows one after-sales return shipping order to a driver and lets the driver act on it. init
 * reads the intent extras, binds the views and starts a DetailTask for the ship id; each result
 * replaces detailResult and goes through showDetail, which fills the views and builds the goods
 * list. While the order is awaiting pickup, quantity edits in the list trigger RefundCalcTask, and
 * confirming sends the edited quantities through ConfirmDeliveryTask. A shared RecordController
 * holds the delivery recording, and a Timer ticks a Handler every second to show how long it has
 * run.
 */
package com.priletor.saas.driver.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elianshang.tools.MemoryUtil;
import com.elianshang.tools.ToastUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.adapter.AfSalesGoodsAdapter;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.asyn.RecordLocationTask;
import com.priletor.saas.driver.asyn.RecordTask;
import com.priletor.saas.driver.bean.Address;
import com.priletor.saas.driver.bean.AfsDetailBean;
import com.priletor.saas.driver.bean.AfsDetailResult;
import com.priletor.saas.driver.bean.DriverPayInfo;
import com.priletor.saas.driver.bean.GoodsParam;
import com.priletor.saas.driver.bean.Image;
import com.priletor.saas.driver.bean.MoneyInfo;
import com.priletor.saas.driver.bean.OrderProduct;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.bean.Tactic;
import com.priletor.saas.driver.record.RecordController;
import com.priletor.saas.driver.record.RecordItem;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.tool.NavigationHelper;
import com.priletor.saas.driver.tool.ServerTimeOffset;
import com.priletor.saas.driver.ui.BaseActivity;
import com.priletor.saas.driver.ui.location.LocationReporter;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;
import com.fenvetia.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AfterSalesShippingDetailActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private Toolbar toolbar;

    private SwipeRefreshLayout refreshLayout;

    private TextView orderIdView;

    private TextView receiverNameView;

    private TextView receiverPhoneView;

    private TextView shopNameView;

    private TextView addressView;

    private TextView salesView;

    private TextView requestTimeView;

    private TextView returnTimeView;

    private TextView deliverTimeView;

    private TextView driverMoneyView;

    private TextView driverTimeView;

    private TextView recordTimeView;

    private TextView recordButton;

    private ImageView shopImageView;

    private RecyclerView goodsRecyclerView;

    private LinearLayout operationLayout;

    private RelativeLayout confirmLayout;

    private TextView payInfoView;

    private RelativeLayout refundLayout;

    private TextView refundTypeView;

    private TextView refundMoneyView;

    /**
     * Ship id from the intent; DetailTask sends it to ApiClient.getAfsInfo.
     */
    private String shipId;

    /**
     * This and the next two ids are only passed to RecordController.startRecording. When the
     * activity is opened through launch, all three are absent from the intent and read as null.
     */
    private String shippingOrderId;


    private String waybillNo;

    private String soUserId;

    private AfSalesGoodsAdapter goodsAdapter;

    /**
     * Latest loaded detail. It stays null until the first successful load, and the error callbacks
     * use that null to choose between a full error page and keeping the old content.
     */
    private AfsDetailResult detailResult;

    private DetailTask detailTask;

    private AfterSalesShippingDetailActivity.ConfirmDeliveryTask confirmTask;

    /**
     * Mirrors whether this screen's delivery recording is running, and so picks the start or the
     * stop branch in toggleRecord.
     */
    private boolean recording;

    /**
     * Timer behind the on-screen duration counter. startTimer and stopTimer replace or cancel it,
     * so at most one is ticking.
     */
    private Timer refreshTimer;

    /**
     * Opens the detail screen with only the ship id, using request code 16. CLEAR_TOP reuses an
     * instance already in the back stack instead of stacking a second one.
     */
    public static void launch(Activity activity, String shipId) {
        Intent intent = new Intent(activity, AfterSalesShippingDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("shipId", shipId);
        activity.startActivityForResult(intent, 16);
    }

    /**
     * Same as launch but also passes the three ids that recording needs, so startRecording gets
     * real values instead of nulls.
     */
    public static void launchWithDetails(
            Activity activity, String shipId,
            String shippingOrderId,
            String waybillNo, String soUserId) {
        Intent intent = new Intent(activity, AfterSalesShippingDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("shipId", shipId);
        intent.putExtra("shippingOrderId", shippingOrderId);
        intent.putExtra("soUserId", soUserId);
        intent.putExtra("waybillNo", waybillNo);
        activity.startActivityForResult(intent, 16);
    }

    /**
     * Each call replaces detailTask with a new task, so onDestroy can cancel only the most recent
     * request. forceRefresh is stored on the task and handed to its retry buttons; doInBackground
     * does not read it.
     */
    private void loadDetail(boolean showLoading, boolean forceRefresh) {
        detailTask = new DetailTask(this, showLoading, forceRefresh);
        detailTask.start();
    }

    private void reloadDetail() {
        loadDetail(true, false);
    }

    /**
     * Missing extras come back as null; only shipId is needed to load the detail.
     */
    private void readIntentExtras() {
        shipId = getIntent().getStringExtra("shipId");
        shippingOrderId = getIntent().getStringExtra("shippingOrderId");
        waybillNo = getIntent().getStringExtra("waybillNo");
        soUserId = getIntent().getStringExtra("soUserId");
    }

    /**
     * Must run after bindViews, because toolbar is assigned there. The navigation icon closes the
     * screen without setting a result.
     */
    private void setupToolbar() {
        toolbar.setTitle("售后退货单详细");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * All of these views exist for the life of the activity, so later code reads the fields
     * without null checks. The phone text, shop image, map row, record button, service button and
     * confirm button all send clicks to onClick below.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        orderIdView = (TextView) findViewById(R.id.tv_order_id_afsales_detail_act);
        receiverNameView = (TextView) findViewById(R.id.tv_receiver_name_afsales_detail_act);
        receiverPhoneView = (TextView) findViewById(R.id.tv_receiver_phone_afsales_detail_act);

        shopNameView = (TextView) findViewById(R.id.tv_shop_name_afsales_detail_act);
        addressView = (TextView) findViewById(R.id.tv_address_afsales_detail_act);
        salesView = (TextView) findViewById(R.id.tv_sales_afsales_detail_act);
        requestTimeView = (TextView) findViewById(R.id.tv_time_afsales_detail_act);
        returnTimeView = (TextView) findViewById(R.id.tv_return_time_afsales_detail_act);
        deliverTimeView = (TextView) findViewById(R.id.tv_deliver_time_afsales_detail_act);
        driverMoneyView = (TextView) findViewById(R.id.tv_driver_money_afsales_detail_act);
        driverTimeView = (TextView) findViewById(R.id.tv_driver_time_afsales_detail_act);
        operationLayout = (LinearLayout) findViewById(R.id.ll_operation_afsales_detail_act);

        recordTimeView = (TextView) findViewById(R.id.tv_record_time_counter_afsales_detail_act);
        recordButton = (TextView) findViewById(R.id.btn_record_afsales_detail_act);
        shopImageView = (ImageView) findViewById(R.id.img_shop_afsales_detail_act);
        goodsRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        confirmLayout = (RelativeLayout) findViewById(R.id.rl_comfirm_afsales_act);
        payInfoView = (TextView) findViewById(R.id.tv_pay_info_afsales_detail_act);
        refundLayout = (RelativeLayout) findViewById(R.id.rl_refund_afsales_act);

        refundTypeView = (TextView) findViewById(R.id.tv_refund_type_afsales_detail_act);
        refundMoneyView = (TextView) findViewById(R.id.tv_refund_money_afsales_detail_act);

        shopImageView.setOnClickListener(this);
        receiverPhoneView.setOnClickListener(this);
        findViewById(R.id.ll_map_afsales_detail_act).setOnClickListener(this);
        recordButton.setOnClickListener(this);
        findViewById(R.id.btn_service_afsales_detail_act).setOnClickListener(this);
        findViewById(R.id.btn_comfirm_afsales_detail_act).setOnClickListener(this);

        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Serialises the current quantity edits as a JSON array with one GoodsParam per product:
     * edited quantity, detail id and sku id. For two products the array has two objects, and an
     * empty detail list gives "[]". Both RefundCalcTask and ConfirmDeliveryTask send this string,
     * so the refund estimate and the confirmation use the same quantities.
     */
    private String buildGoodsJson() {
        ArrayList<GoodsParam> goodsParamList = new ArrayList<>();
        GoodsParam goodsParam;
        for (OrderProduct orderProduct : detailResult.getAfs_info().getDetail_list()) {
            goodsParam = new GoodsParam(orderProduct.getEditQty(),
                    orderProduct.getDetail_id(), orderProduct.getSkuId());
            goodsParamList.add(goodsParam);
        }
        return new com.google.gson.Gson().toJson(goodsParamList);
    }

    /**
     * Renders detailResult after every successful load. If the result has no afs_info, the load
     * layout shows an error page whose retry reloads with the spinner.
     */
    private void showDetail() {
        hideLoading();

        AfsDetailBean afsDetailBean = detailResult.getAfs_info();
        if (afsDetailBean != null) {
            // The adapter is built only on the first load. The editable flag passed to it comes
            // from whether the status label is the pickup-pending one at that moment; later loads
            // only swap in the new product list.
            if (goodsRecyclerView.getAdapter() == null) {
                goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                boolean wating = "待取货".equals(detailResult.getAfs_info().
                        getStatus_conf().get(detailResult.getAfs_info().getStatus()));
                goodsAdapter = new AfSalesGoodsAdapter(detailResult.getAfs_info().getDetail_list(),
                        wating,
                        new AfSalesGoodsAdapter.GoodsChangeListener() {
                            @Override
                            public void onQtyChanged() {
                                // Every quantity change asks the server for a new refund amount,
                                // based on the full edited list rather than just the changed row.
                                new RefundCalcTask(AfterSalesShippingDetailActivity.this,
                                        buildGoodsJson()).start();
                            }
                        });
                goodsRecyclerView.setAdapter(goodsAdapter);
            } else {
                goodsAdapter.setProducts(detailResult.getAfs_info().getDetail_list());
            }
            Address address_info = afsDetailBean.getAddress_info();
            if (address_info != null) {
                receiverNameView.setText("收货联系人:" + address_info.getContactName());
                receiverPhoneView.setText(address_info.getContactPhone());
                shopNameView.setText("超市名称:" + address_info.getMarketName());
                addressView.setText("收货地址:" + address_info.getAddress());
                // Only the first image in the address list is shown. With no images the thumbnail
                // is hidden, and tapping it in onClick does nothing.
                if (address_info.getImageList() != null && address_info.getImageList().size() > 0) {
                    ImageLoader.load(this, address_info.getImageList().get(0)
                            .getImageUrl(Image.Size.LARGE), shopImageView);
                    shopImageView.setVisibility(View.VISIBLE);
                } else {
                    shopImageView.setVisibility(View.GONE);

                }
                // Called only when address info exists, because updateRecordButton compares this
                // address id with the active record's.
                updateRecordButton();
            }
            orderIdView.setText("售后退货单号:" + afsDetailBean.getAfs_order_id());
            salesView.setText("负责销售:" + afsDetailBean.getSale_info().getSales_name());

            if (!TextUtils.isEmpty(afsDetailBean.getRequested_at())) {
                requestTimeView.setText("退货申请时间:" + afsDetailBean.getRequested_at());
                requestTimeView.setVisibility(View.VISIBLE);
            } else {
                requestTimeView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(afsDetailBean.getReturned_at())) {
                returnTimeView.setText("返仓时间:" + afsDetailBean.getReturned_at());
                returnTimeView.setVisibility(View.VISIBLE);
            } else {
                returnTimeView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(afsDetailBean.getDelivered_at())) {
                deliverTimeView.setText("取货时间:" + afsDetailBean.getDelivered_at());
                deliverTimeView.setVisibility(View.VISIBLE);
            } else {
                deliverTimeView.setVisibility(View.GONE);
            }

            // The three checks below combine into one result per pay status. "1" shows the paid
            // amount and the pay time. "0" first hides both views, then shows the unpaid amount
            // without a time. "2" and any other value leave both views hidden.
            DriverPayInfo driverPayInfo = afsDetailBean.getDamage_info().getDriver_pay_info();
            if ("1".equals(driverPayInfo.getPay_status())) {
                driverMoneyView.setVisibility(View.VISIBLE);
                driverMoneyView.setText("司机支付金额:" + driverPayInfo.getPay_money());
                driverTimeView.setVisibility(View.VISIBLE);
                driverTimeView.setText("司机支付时间:" + driverPayInfo.getPayat());
            } else {
                driverMoneyView.setVisibility(View.GONE);
                driverTimeView.setVisibility(View.GONE);
            }

            if ("0".equals(driverPayInfo.getPay_status())) {
                driverMoneyView.setVisibility(View.VISIBLE);
                driverMoneyView.setText("司机待支付金额:" + driverPayInfo.getUnpay_money());
            } else if (!"1".equals(driverPayInfo.getPay_status())) {
                driverMoneyView.setVisibility(View.GONE);
            }

            if ("2".equals(driverPayInfo.getPay_status())) {
                driverMoneyView.setVisibility(View.GONE);
                driverTimeView.setVisibility(View.GONE);
                driverMoneyView.setVisibility(View.GONE);
            }


            // Maps the numeric status through status_conf and compares the label. A pickup-pending
            // order shows the confirm bar and the operation row with the expected refund total.
            // Any other status shows the refund method and the amount already refunded instead.
            if ("待取货".equals(afsDetailBean.getStatus_conf().get(afsDetailBean.getStatus()))) {
                refundLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.VISIBLE);
                operationLayout.setVisibility(View.VISIBLE);
                payInfoView.setText("应退：￥" + afsDetailBean.getRefund_money_total()
                        + "(退款方式" + afsDetailBean.getRefund_way_conf()
                        .get(afsDetailBean.getRefund_way()) + "）");
            } else {
                refundLayout.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.GONE);
                refundTypeView.setText("退款方式:" + afsDetailBean.getRefund_way_conf()
                        .get(afsDetailBean.getRefund_way()));
                refundMoneyView.setText("退款金额:￥"
                        + afsDetailBean.getRefunded_money());
            }

        } else {
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadDetail(true, false);
                }
            });
        }


    }

    /**
     * Reflects whether RecordController is recording for this order's address once its detail is
     * shown, and starts or stops the counter to match.
     */
    private void updateRecordButton() {
        // TextUtils.equals treats two nulls as equal and one null as different. A recording that
        // belongs to another address therefore shows the start label here and stops this screen's
        // counter, while the recording itself keeps running in RecordController.
        if (RecordController.getInstance().isRecording()
                && TextUtils.equals(RecordController.getInstance()
                .getCurrentRecord().getAddressId(), detailResult.getAfs_info().getAddress_info().getAddressId())) {
            recordButton.setText("结束交货");
            recordButton.setTextColor(getResources().getColorStateList(R.color.blacklight_selector));
            recording = true;
            startTimer();
        } else {
            recording = false;
            recordButton.setText("开始交货");
            recordButton.setTextColor(getResources().getColorStateList(R.color.orange_selector));
            stopTimer();
        }
    }

    /**
     * Pull-to-refresh reloads without the full-screen loading view, since the swipe spinner
     * already shows progress.
     */
    @Override
    public void onRefresh() {
        loadDetail(false, false);
    }

    /**
     * Loads the order detail for shipId. Whether the load layout shows its loading state is
     * decided at construction, before start is called.
     */
    private class DetailTask extends BaseNetTask {
        private boolean forceRefresh;

        public DetailTask(Context context, boolean showLoading, boolean forceRefresh) {
            super(context, true);
            this.forceRefresh = forceRefresh;
            if (showLoading) {
                loadLayout.showLoading(false);
            }
        }

        /**
         * Replaces detailResult with the new result. The cast in onPostExecute assumes the
         * response bean is an AfsDetailResult.
         */
        public void onDetailLoaded(int state, AfsDetailResult afsDetailResult) {
            loadLayout.showContentOnly();
            detailResult = afsDetailResult;
            showDetail();
        }

        /**
         * This callback and the two below handle empty data, network errors and no network in the
         * same way. They stop the refresh spinner, and they replace the content with a retry page
         * only when nothing has loaded yet; otherwise the last detail stays on screen.
         */
        @Override
        public void dataNull(int netState, String netMsg) {
            super.dataNull(netState, netMsg);
            hideLoading();
            if (detailResult == null) {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadDetail(true, forceRefresh);
                    }
                });
            }
        }

        @Override
        public void netErr(int netState, String netMsg) {
            super.netErr(netState, netMsg);
            hideLoading();
            if (detailResult == null) {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadDetail(true, forceRefresh);
                    }
                });
            }
        }

        @Override
        public void netNull() {
            super.netNull();
            hideLoading();
            if (detailResult == null) {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadDetail(true, forceRefresh);
                    }
                });
            }
        }

        @Override
        public HttpResponse<AfsDetailResult> doInBackground() {
            return ApiClient.getAfsInfo(shipId);
        }

        @Override
        public void onPostExecute(int state, BaseBean bean) {
            onDetailLoaded(state, (AfsDetailResult) bean);
        }
    }

    /**
     * Confirms pickup with the edited quantities. On post-execute the activity finishes, whatever
     * the state value is.
     */
    private class ConfirmDeliveryTask extends BaseNetTask {
        private String goodsJson;

        private String afsOrderId;

        public ConfirmDeliveryTask(Context context, String goodsJson) {
            super(context, false, true, true);
            this.goodsJson = goodsJson;
        }

        public void onDelivered(int state, ResponseState loadState) {
            finish();
        }

        /**
         * The order id is read on the background thread from the current detailResult; if
         * detailResult is null, afsOrderId stays null and is sent as is.
         */
        @Override
        public HttpResponse<ResponseState> doInBackground() {
            if (detailResult!=null){
                afsOrderId=detailResult.getAfs_info().getAfs_order_id();
            }
            return ApiClient.confirmAfs(afsOrderId, goodsJson);
        }

        @Override
        public void onPostExecute(int state, BaseBean bean) {
            onDelivered(state, (ResponseState) bean);
        }
    }

    /**
     * Asks the server for the refund amount that matches the edited quantities. The result only
     * rewrites the pay info text and does not change detailResult.
     */
    private class RefundCalcTask extends BaseNetTask {
        private String goodsJson;

        private String afsOrderId;

        public RefundCalcTask(Context context, String goodsJson) {
            super(context, false, true, true);
            this.goodsJson = goodsJson;
        }

        /**
         * Keeps the refund method from the loaded detail and replaces only the amount with the
         * server's calculated value.
         */
        public void showRefundMoney(int state,MoneyInfo moneyInfo) {
            AfsDetailBean afsDetailBean = detailResult.getAfs_info();
            payInfoView.setText("应退：￥" +  moneyInfo.getMoney()+"(退款方式："
                    + afsDetailBean.getRefund_way_conf().get(afsDetailBean.getRefund_way())
                    + "）");
        }

        @Override
        public HttpResponse<MoneyInfo> doInBackground() {
            if (detailResult!=null){
                afsOrderId=detailResult.getAfs_info().getAfs_order_id();
            }
            return ApiClient.calculateAfs(afsOrderId, goodsJson);
        }

        @Override
        public void onPostExecute(int state, BaseBean bean) {
            showRefundMoney(state, (MoneyInfo) bean);
        }
    }

    /**
     * Order matters: the extras must be read before reloadDetail uses shipId, and the views must
     * be bound before the toolbar is set up or any result is shown.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        readIntentExtras();
        bindViews();
        setupToolbar();
        reloadDetail();
    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in, and the user places the call. If no
     * activity can handle the intent, a toast shows the number so it can be dialled by hand.
     */
    void callPhone(String sumPhone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + sumPhone));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, "调起电话功能失败,请您进入拨号界面拨打(" + sumPhone + ")");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_after_sales_detail;
    }

    @Override
    protected boolean useLoadLayout() {
        return true;
    }

    /**
     * Both phone numbers have their hyphens removed before dialling, so "400-123-4567" becomes
     * "4001234567". The receiver-phone case swallows any exception, which covers a tap before the
     * detail has loaded.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_service_afsales_detail_act:
                callPhone(Tactic.getKfContact().replaceAll("-", ""));
                break;
            case R.id.tv_receiver_phone_afsales_detail_act:
                try {
                    callPhone(detailResult.getAfs_info().getAddress_info()
                            .getContactPhone().replaceAll("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_map_afsales_detail_act:
                openMap();
                break;
            case R.id.btn_record_afsales_detail_act:
                toggleRecord();
                break;
            case R.id.img_shop_afsales_detail_act:
                if (detailResult != null && detailResult.getAfs_info().getAddress_info() != null) {
                    Address address_info = detailResult.getAfs_info().getAddress_info();
                    if (address_info.getImageList() != null && address_info
                            .getImageList().size() > 0) {
                        DialogUtils.showPhotoDialog(this, address_info
                                .getImageList().get(0));
                    }
                }
                break;
            case R.id.btn_comfirm_afsales_detail_act:
                confirmDelivery();
                break;
            default:
                break;
        }
    }


    /**
     * Clears both the swipe spinner and the load layout's loading state. Every path that ends a
     * load calls it.
     */
    private void hideLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (loadLayout != null) {
            loadLayout.showContentOnly();
        }
    }

    /**
     * Starts or stops the delivery recording, depending on recording.
     */
    private void toggleRecord() {
        if (!recording) {
            // recording is set before the checks so that repeated taps take the stop branch. Every
            // failure path below sets it back to false.
            recording = true;
            AfsDetailBean afsDetailBean = detailResult.getAfs_info();
            if (afsDetailBean == null || afsDetailBean.getAddress_info() == null) {
                recording = false;
                return;
            }

            Address address_info = afsDetailBean.getAddress_info();

            // RecordController holds only one recording at a time. If any recording is active,
            // even for a different address, the user is told to finish it first.
            if (RecordController.getInstance().isRecording()) {
                DialogUtils.showSingleButtonDialog(this, "提示",
                        "其他超市正在交货，请先完成上一个交货",
                        "知道了", null, true);
                recording = false;
            } else if (MemoryUtil.getAvailableMemory() < 50L) {
                DialogUtils.showSingleButtonDialog(this, "提示",
                        "您的内存不足，请清空后再开始", "知道了", null, true);
                recording = false;
            } else {
                // The button stays disabled until startRecording reports onSaved or onError, which
                // blocks a second start while the first is pending. onSaved leaves recording true,
                // as it was set above.
                recordButton.setClickable(false);
                RecordController.getInstance().startRecording(waybillNo,
                        address_info.getAddressId(),
                        soUserId, address_info.getMarketName(),
                        shippingOrderId, null
                        , new RecordTask.RecordListener() {

                            @Override
                            public void onError(int netState, String netMsg) {
                                recording = false;
                                recordButton.setClickable(true);
                                ToastUtil.show(AfterSalesShippingDetailActivity.this, netMsg);
                            }

                            @Override
                            public void onSaved(RecordItem currentRecord) {
                                recordButton.setClickable(true);
                                recordButton.setText("结束交货");
                                recordButton.setTextColor(getResources().
                                        getColorStateList(R.color.blacklight_selector));
                                startTimer();
                            }
                        });
            }

        } else {
            // Stopping needs confirmation. recording is cleared only in onLocated, after the
            // controller has finished stopping, and the button stays disabled until then.
            DialogUtils.showConfirmDialog(this, "提示", "是否结束交货",
                    "取消", "确定", null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recordButton.setClickable(false);
                            RecordController.getInstance().stopRecording(new RecordLocationTask.OnRecordLocated() {
                                @Override
                                public void onLocated(RecordItem record) {
                                    recording = false;
                                    recordButton.setClickable(true);
                                    recordButton.setText("开始交货");
                                    recordButton.setTextColor(getResources().getColorStateList(R.color.orange_selector));
                                    stopTimer();
                                }
                            }, true);
                        }
                    }, false);
        }
    }

    /**
     * Cancels any earlier timer before making a new one, so repeated calls never stack tickers.
     * The first tick comes after 1 ms and then every 1000 ms. The TimerTask runs on the timer's
     * own thread, so it only posts message 1 and lets the handler touch the views.
     */
    private void startTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(1);
            }
        };
        refreshTimer.schedule(timerTask, 1, 1 * 1000);
    }

    /**
     * Message 2 hides the counter on the main thread. It is sent even when no timer existed.
     */
    private void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        messageHandler.sendEmptyMessage(2);
    }

    /**
     * Created on the main thread as a field initialiser, so handleMessage runs on the UI thread.
     * Message 1 redraws the elapsed time and message 2 hides it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    RecordItem recordItem = RecordController.getInstance().getCurrentRecord();
                    if (recordItem != null) {
                        // Elapsed milliseconds from the record's start to server time. For
                        // example, 3,725,000 ms is 3725 s: 3725 % 60 = 5 seconds, (3725 / 60) % 60
                        // = 2 minutes and 3725 / 3600 = 1 hour, giving "01:02:05".
                        long durationTime =
                                ServerTimeOffset.getServerTime() - recordItem.getStartTime();
                        try {
                            long seconddurationTime = durationTime / 1000;
                            int secondSum = (int) (seconddurationTime % 60);
                            int minuteSum = (int) ((seconddurationTime / 60) % 60);
                            int hourSum = (int) (seconddurationTime / 3600);
                            String timeFormat = String.format("%02d:%02d:%02d", hourSum, minuteSum, secondSum);
                            recordTimeView.setText(timeFormat);
                            if (recordTimeView.getVisibility() != View.VISIBLE) {
                                recordTimeView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    recordTimeView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Both paths treat a latitude or longitude of -1 as missing coordinates and show a toast
     * instead of navigating. Every attempt, whether it succeeds or not, is reported through
     * LocationReporter.sendOperMap, with "1" or "0" for whether navigation started.
     */
    private void openMap() {
        boolean res = false;//是否成功打开地图
        final Address addressInfo = detailResult.getAfs_info().getAddress_info();
        if (addressInfo != null) {

            // When isAmapOnly is true there is no choice dialog: the app goes straight to
            // navigateByAmap and reports type 1.
            if (ActivityUtil.isAmapOnly()) {
                double lat = addressInfo.getLat(),
                        lng = addressInfo.getLng();
                if (lat == -1 || lng == -1) {
                    ToastUtil.show(this, "目的地坐标为空");
                } else {
                    // 高德
                    res = NavigationHelper.navigateByAmap(this, lat, lng);
                }
                LocationReporter.sendOperMap(this, detailResult.getAfs_info().getAfs_order_id(), addressInfo.getAddressId(),
                        lat + "", lng + "",
                        1, res ? "1" : "0");
                return;
            }

            DialogUtils.showListDialog(this, "打开方式",
                    new CharSequence[]{"高德地图App", "百度地图App"},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            double lat = addressInfo.getLat(),
                                    lng = addressInfo.getLng();
                            String marketName = addressInfo.getMarketName();
                            addressInfo.getAddress();
                            int type = 0;
                            boolean navigated = false;

                            // List index 0 maps to report type 1 and navigateByAmap; index 1 maps
                            // to type 2 and navigateByBaidu, which also passes the market name.
                            // type stays 0 for any other index, and then nothing is reported.
                            if (which == 0) {// 高德
                                type = 1;
                                if (lat == -1 || lng == -1) {
                                    ToastUtil.show(AfterSalesShippingDetailActivity.this, "目的地坐标为空");
                                }
                                else{
                                    navigated = NavigationHelper.navigateByAmap(AfterSalesShippingDetailActivity.this, lat, lng);
                                }
                            } else if (which == 1) {// 百度
                                type = 2;
                                if (lat == -1 || lng == -1) {
                                    ToastUtil.show(AfterSalesShippingDetailActivity.this, "目的地坐标为空");
                                } else {
                                    navigated = NavigationHelper.navigateByBaidu(AfterSalesShippingDetailActivity.this, lat, lng, marketName);
                                }
                            }
                            if (type != 0)
                                LocationReporter.sendOperMap(AfterSalesShippingDetailActivity.this, detailResult.getAfs_info().getAfs_order_id(), addressInfo.getAddressId(),
                                        lat + "", lng + "",
                                        type, navigated ? "1" : "0");
                        }
                    });
        }
    }

    /**
     * The quantities are serialised when the user confirms, not when the dialog opens, so edits
     * made while the dialog is up are still included.
     */
    private void confirmDelivery() {
        DialogUtils.showTwoButtonDialog(this,
                "是否确定？",
                "取消", "确定",
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmTask = new AfterSalesShippingDetailActivity.ConfirmDeliveryTask(
                                AfterSalesShippingDetailActivity.this,
                                buildGoodsJson());
                        confirmTask.start();
                    }

                }, false);
    }

    /**
     * Cancels the detail and confirm tasks and the timer, then drops any queued handler messages,
     * so that no late tick or task result touches this activity's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailTask != null) {
            detailTask.cancel();
        }

        if (confirmTask != null) {
            confirmTask.cancel();
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        messageHandler.removeCallbacksAndMessages(null);
    }
}
