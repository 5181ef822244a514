/*
 * Shows a shipped order's receipt details and links them to photo uploads for that order. init
 * reads shipId, binds views, builds the toolbar menu and calls loadData, which loads the order
 * through LoadOrderTask and counts failed uploads through UploadFailTipTask. The loaded OrderPage
 * is kept in orderPage and drawn by renderOrder. Pull to refresh, retry taps and upload-success
 * broadcasts all reload it. While the screen is resumed it is registered with UploadServer and
 * with a broadcast receiver filtered by shipId, and both are dropped on pause.
 */
package com.priletor.saas.driver.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.elianshang.photopicker.intent.PhotoPreviewIntent;
import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.MoneyFormat;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.asyn.AsyncJob;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.ImageList;
import com.priletor.saas.driver.bean.OrderInfo;
import com.priletor.saas.driver.bean.OrderPage;
import com.priletor.saas.driver.bean.UploadAtom;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.ui.BaseActivity;
import com.priletor.saas.driver.ui.view.ShippedDetailBodyView;
import com.priletor.saas.driver.ui.view.ShippedDetailHeaderView;
import com.priletor.saas.driver.ui.view.UploadPhotoPopup;
import com.priletor.saas.driver.upload.UploadServer;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONArray;

/**
 * 订单已发货界面
 */
public class ShippedDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MenuItem.OnMenuItemClickListener {

    private ShippedDetailHeaderView headerView;
    private ShippedDetailBodyView bodyView;

    private View containerView;
    private AppCompatTextView paywayView;
    private AppCompatTextView moneyView;

    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;

    private String shipId;
    private OrderPage orderPage;
    private LoadOrderTask loadOrderTask;
    private MenuItem viewMenuItem;
    private MenuItem cameraMenuItem;

    private BroadcastReceiver uploadReceiver;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of this screen in
     * the task instead of stacking another copy on top of them.
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, ShippedDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("shipId", orderId);
        context.startActivity(intent);
    }

    /**
     * Same popup as showTip, placed lower. The position passed is the screen height less 107 dp,
     * so on a 1920 px screen at density 3 it is 1920 - 321 = 1599.
     */
    private void showPopup(String msg) {
        new UploadPhotoPopup(this)
                .showTip(toolbar, msg, DensityUtil.getScreenHeight(this) - DensityUtil.dip2px(this, 107));
    }

    /**
     * Hides both loading indicators first. The order counts as paid only when a receipt list
     * exists and reports hasReceipted. Otherwise the pay type is hidden and 0.00 is shown. The
     * view menu item appears once the order has images, and the upload tip appears only when the
     * caller asked for it.
     */
    private void renderOrder(final boolean showUploadTip) {
        hideLoading();
        if (orderPage != null) {
            final OrderInfo orderInfo = orderPage.getOrderInfo();
            containerView.setVisibility(View.VISIBLE);
            boolean payed = false;
            if (orderPage.getReceiptOrderProductList() != null && orderPage.getReceiptOrderProductList().hasReceipted()) {
                payed = true;
            }
            if (payed) {
                paywayView.setVisibility(View.VISIBLE);
                paywayView.setText("支付方式：" + orderInfo.getPayTypeName());
                if (orderPage.getReceiptOrderProductList() != null) {
                    moneyView.setText("支付金额：￥" + MoneyFormat.format(orderPage.getReceiptOrderProductList().getMoney()));
                }
            } else {
                paywayView.setVisibility(View.GONE);
                moneyView.setText("支付金额：￥0.00");
            }
            if (orderInfo != null && orderInfo.getExt() != null && orderInfo.getExt().getImageList() != null) {
                viewMenuItem.setVisible(true);
                if (showUploadTip) {
                    showTip("凭证上传成功,点击查看");
                }
            }
            headerView.bindOrder(orderPage, shipId);
            bodyView.bindPage(orderPage);
        } else {
            // With no page loaded, the retry reloads with the full loading view and keeps the same
            // tip flag.
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadOrder(true, showUploadTip);
                }
            });
        }
    }

    private void loadOrder(boolean showLoading, boolean showUploadTip) {
        // Only the latest task is kept, so onDestroy can cancel that task and no earlier one.
        loadOrderTask = new LoadOrderTask(this, showLoading, showUploadTip);
        loadOrderTask.start();
    }

    /**
     * Shown 180 dp above the screen bottom, higher than showPopup, so both popups can appear
     * without overlapping.
     */
    private void showTip(String msg) {
        new UploadPhotoPopup(this)
                .showTip(toolbar, msg, DensityUtil.getScreenHeight(this) - DensityUtil.dip2px(this, 180));
    }

    private void loadData() {
        // The first load shows the full loading view but no upload tip.
        loadOrder(true, false);
        //检测是否有上传失败的图片
        new UploadFailTipTask(shipId).start();
    }

    /**
     * The receiver is created once and reused. It is registered on every resume and removed on
     * every pause, so upload broadcasts arrive only while the screen is in front. Only those for
     * this order count: a success reloads without the spinner and shows the tip, a failure
     * recounts the stored images.
     */
    private void registerUploadReceiver() {
        // The receiver is created on the first resume and reused, so later resumes register the
        // same instance.
        if (uploadReceiver == null) {
            uploadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Broadcasts carry a shipId extra; those for other orders are ignored.
                    if (!TextUtils.equals(shipId, intent.getStringExtra("shipId"))) {
                        return;
                    }
                    if ("com.elianshang.yougong.diver.upload.success".equals(action)) {
                        loadOrder(false, true);
                    } else if ("com.elianshang.yougong.diver.upload.fail".equals(action)) {
                        new UploadFailTipTask(shipId).start();
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elianshang.yougong.diver.upload.success");
        intentFilter.addAction("com.elianshang.yougong.diver.upload.fail");
        registerReceiver(uploadReceiver, intentFilter);
    }

    private void unregisterUploadReceiver() {
        // The null check covers a pause before any resume has created the receiver.
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
    }

    private void readShipId() {
        // shipId is the key for the order request, the stored uploads, UploadServer and the
        // broadcast filter.
        shipId = getIntent().getStringExtra("shipId");
    }

    private void setupToolbar() {
        toolbar.setTitle("签收单详情");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both menu items are looked up once here, and onMenuItemClick tells them apart by
        // identity.
        toolbar.inflateMenu(R.menu.menu_activity_shipped_detail);
        cameraMenuItem = toolbar.getMenu().findItem(R.id.action_camera);
        viewMenuItem = toolbar.getMenu().findItem(R.id.action_view);
        cameraMenuItem.setOnMenuItemClickListener(this);
        viewMenuItem.setOnMenuItemClickListener(this);
    }

    private void bindViews() {
        headerView = (ShippedDetailHeaderView) findViewById(R.id.header);
        bodyView = (ShippedDetailBodyView) findViewById(R.id.body);

        containerView = findViewById(R.id.ship_detail_container);
        paywayView = (AppCompatTextView) findViewById(R.id.ship_detail_container_payway);
        moneyView = (AppCompatTextView) findViewById(R.id.ship_detail_container_money);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Stops both the pull-to-refresh spinner and the full-screen loading view, whichever one
     * started the load.
     */
    private void hideLoading() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (loadLayout != null) {
            loadLayout.showContentOnly();
        }
    }

    @Override
    public void onRefresh() {
        // Pull to refresh relies on the swipe spinner alone and never shows the upload tip.
        loadOrder(false, false);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        readShipId();
        bindViews();
        setupToolbar();
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shipped_detail;
    }

    @Override
    protected boolean useLoadLayout() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadOrderTask != null) {
            // Only the most recent load task is cancelled.
            loadOrderTask.cancel();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The camera item opens the upload screen for this order. The view item previews the
        // stored image paths from the first image, with delete hidden, and does nothing if any
        // link in the chain is null. Both return false.
        if (item == cameraMenuItem) {
            UploadPhotosActivity.start(this, shipId);
        } else if (item == viewMenuItem) {
            if (orderPage != null && orderPage.getOrderInfo() != null
                    && orderPage.getOrderInfo().getExt() != null
                    && orderPage.getOrderInfo().getExt().getImageList() != null) {
                ImageList imageList = orderPage.getOrderInfo().getExt().getImageList();
                PhotoPreviewIntent intent = new PhotoPreviewIntent(ShippedDetailActivity.this);
                intent.setCurrentItem(0);
                intent.setShowDelete(false);
                intent.setPhotoPaths(imageList.toArrayListString());
                startActivity(intent);
                return false;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both registrations are removed here and restored in onResume, so uploads are tracked
        // only while the screen is in front.
        UploadServer.unregister(this, shipId);
        unregisterUploadReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UploadServer.register(this, shipId);
        registerUploadReceiver();
    }

    /**
     * showSuccessToast carries the tip flag from loadOrder to renderOrder and into every retry the
     * task sets up.
     */
    private class LoadOrderTask extends BaseNetTask {

        private boolean showSuccessToast;

        public LoadOrderTask(Context context, boolean showLoading, boolean showToast) {
            // The constructor shows the full loading view only when asked, so refreshes and upload
            // reloads keep the current content visible.
            super(context, true);
            this.showSuccessToast = showToast;
            if (showLoading) {
                loadLayout.showLoading(false);
            }
        }

        @Override
        public HttpResponse<OrderPage> doInBackground() {
            return ApiClient.getReceiptOrderInfo(shipId, "0");
        }

        @Override
        public void onPostExecute(int status, BaseBean response) {
            onOrderLoaded(status, (OrderPage) response);
        }

        @Override
        public void dataNull(int status, String msg) {
            // Each failure handler runs the base handling and then stops both spinners. The error
            // view appears only when no page has been loaded yet, so a failed refresh keeps the
            // content already on screen.
            super.dataNull(status, msg);
            hideLoading();
            if (orderPage == null) {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadOrder(true, showSuccessToast);
                    }
                });
            }
        }

        @Override
        public void netErr(int status, String msg) {
            super.netErr(status, msg);
            hideLoading();
            if (orderPage == null) {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadOrder(true, showSuccessToast);
                    }
                });
            }
        }

        @Override
        public void netNull() {
            super.netNull();
            hideLoading();
            if (orderPage == null) {
                loadLayout.showNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadOrder(true, showSuccessToast);
                    }
                });
            }
        }

        public void onOrderLoaded(int status, OrderPage response) {
            // The response replaces orderPage even when it is null, and renderOrder then shows the
            // error view.
            loadLayout.showContentOnly();
            orderPage = response;
            renderOrder(showSuccessToast);
        }
    }

    /**
     * Counts images still stored for shipId in DbManager.orderStateStore, held as a JSON array string. For
     * example, a stored array of 3 gives a message naming 3 images. A missing atom, a parse
     * failure or an empty array gives null, and no tip is shown.
     */
    private class UploadFailTipTask extends AsyncJob {

        /**
         * Set at construction, so the count uses the order that was current when the job started.
         */
        private String shipId;

        UploadFailTipTask(String shipId) {
            this.shipId = shipId;
        }

        @Override
        public Object compute() {
            // compute returns the message and onResult receives it, so the popup is shown from
            // onResult.
            return buildFailTip();
        }

        public String buildFailTip() {
            String msg = null;
            int num = 0;
            UploadAtom atom = DbManager.orderStateStore.getActiveUploadByShipId(shipId);
            if (atom != null) {
                try {
                    String imagesStr = atom.getImages();
                    // getImages is parsed as a JSON array. Any exception, a null string included,
                    // leaves num at 0.
                    JSONArray jsonArray = new JSONArray(imagesStr);
                    num = jsonArray.length();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (num > 0) {
                msg = "您有" + num + "张图片上传失败,点击上传按钮查看";
            }
            return msg;
        }

        @Override
        public void onResult(Object result) {
            showUploadFailTip((String) result);
        }

        public void showUploadFailTip(String msg) {
            if (!TextUtils.isEmpty(msg)) {
                showPopup(msg);
            }
        }
    }
}
