/*
 * Header view for an order's detail screen: it inflates ship_detail_header, shows the order fields
 * passed to bindOrder, and handles taps for calling, the photo, recycle details, map navigation
 * and delivery recording. Delivery recording goes through the RecordController singleton;
 * toggleDelivery starts or stops a record, and the delivering flag and the button text follow the
 * result. While a record for this order's address is active, a java.util.Timer ticks every second
 * on its own thread and posts message 1 to timerHandler, which shows the elapsed time, and
 * stopTimer posts message 2 to hide it. Map taps also send a map event through
 * LocationReporter.sendOperMap.
 */
package com.priletor.saas.driver.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elianshang.tools.MemoryUtil;
import com.elianshang.tools.ToastUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.asyn.RecordLocationTask;
import com.priletor.saas.driver.asyn.RecordTask;
import com.priletor.saas.driver.bean.Address;
import com.priletor.saas.driver.bean.Image;
import com.priletor.saas.driver.bean.OrderInfo;
import com.priletor.saas.driver.bean.OrderPage;
import com.priletor.saas.driver.bean.Tactic;
import com.priletor.saas.driver.record.RecordController;
import com.priletor.saas.driver.record.RecordItem;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.tool.NavigationHelper;
import com.priletor.saas.driver.tool.ServerTimeOffset;
import com.priletor.saas.driver.ui.activity.RecycleDetailActivity;
import com.priletor.saas.driver.ui.location.LocationReporter;
import com.fenvetia.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 订单详情头
 */

public abstract class BaseShipHeaderView extends LinearLayout implements View.OnClickListener {
    /**
     * Set by bindOrder and null until then, so the click handlers check it before use.
     */
    protected OrderInfo orderInfo;
    /**
     * True from the moment a start is attempted until a start fails or a stop completes; it
     * decides whether a tap on the record button starts a record or asks to stop one.
     */
    private boolean delivering = false;
    /**
     * Used here only as the start position passed to startRecording; this class never assigns
     * them.
     */
    protected String latitude;
    protected String longitude;
    /**
     * At most one timer is kept, because startTimer cancels the old one before creating a new one.
     */
    private Timer timer;
    /**
     * Timer ticks run on the timer's own thread, so they post here to touch the views on the
     * thread whose looper this no-argument Handler bound to when it was created.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    RecordItem recordItem = RecordController.getInstance().getCurrentRecord();
                    if (recordItem != null) {
                        // Elapsed time is measured with server time, matching the record's start
                        // time. For 3,725,000 ms the delta is 3725, giving 5 seconds, 2 minutes
                        // and 1 hour, shown as "01:02:05"; hours are not wrapped, so past 99 hours
                        // that field grows beyond two digits.
                        long elapsed = ServerTimeOffset.getServerTime() - recordItem.getStartTime();
                        try {
                            long delta = elapsed / 1000;
                            int seconds = (int) (delta % 60);
                            int minutes = (int) ((delta / 60) % 60);
                            int hours = (int) (delta / 3600);
                            String disp =
                                    String.format("%02d:%02d:%02d", hours, minutes, seconds);
                            recordTimeView.setText(disp);
                            // The counter becomes visible on the first tick that finds a current
                            // record.
                            if(recordTimeView.getVisibility()!=VISIBLE){
                                recordTimeView.setVisibility(VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    // Sent by stopTimer and queued after any tick still pending, so the counter
                    // ends up hidden.
                    recordTimeView.setVisibility(GONE);
                    break;
            }
        }
    };

    protected AppCompatTextView shipIdView;
    protected AppCompatTextView waybillNoView;
    protected AppCompatTextView nameView;
    protected AppCompatTextView marketView;
    protected AppCompatTextView addressView;
    protected AppCompatTextView salerView;
    protected AppCompatTextView driverMoneyView;
    protected AppCompatTextView driverTimeView;
    protected AppCompatTextView timeView;
    protected AppCompatTextView phoneView;
    protected AppCompatTextView transTimeView;
    protected View salerCallView;
    protected View mapView;
    protected ImageView imageView;
    protected View recycleView;
    private AppCompatTextView recordButton;
    private AppCompatTextView recordTimeView;

    public BaseShipHeaderView(Context context) {
        super(context);
        initViews();
    }

    public BaseShipHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BaseShipHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the header layout as children of this view and registers this view as click
     * listener on six of them; every constructor calls it, so the view fields are set once
     * construction finishes.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.ship_detail_header, this, true);
        shipIdView = (AppCompatTextView) findViewById(R.id.ship_detail_header_shipid);
        waybillNoView = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_waybillno);
        nameView = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_name);
        phoneView = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_phone);
        marketView = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_market);
        addressView = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_address);
        salerView = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_saler);
        driverMoneyView = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_driver_money);
        driverTimeView = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_driver_time);
        transTimeView = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_transtime);
        salerCallView = findViewById(R.id.ship_detail_header_main_saler_call);
        timeView = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_time);
        imageView = (ImageView) findViewById(R.id.img);
        recycleView = findViewById(R.id.recycle);
        mapView = findViewById(R.id.ship_item_map);
        recordButton = (AppCompatTextView) findViewById(R.id.record);
        recordTimeView = (AppCompatTextView) findViewById(R.id.record_time_counter);

        salerCallView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        recycleView.setOnClickListener(this);
        mapView.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    /**
     * Fills the texts from the page's order info; a null order info leaves the views untouched.
     * The contact, market, address and photo are filled only when the order has an address, which
     * shows its first image in large size or hides the image view when there is none.
     */
    protected void bindOrder(OrderPage orderPage) {
        orderInfo = orderPage.getOrderInfo();
        if (orderInfo != null) {
            waybillNoView.setVisibility(VISIBLE);
            shipIdView.setText("订单号：" + orderInfo.getOrderId());
            waybillNoView.setText("所属线路号：" + orderInfo.getWayBillNo());
            salerView.setText("负责销售：" + orderInfo.getSaleName());
            Address address = orderInfo.getAddress();
            if (address != null) {
                nameView.setText("收货联系人：" + address.getContactName());
                phoneView.setText(address.getContactPhone());

                marketView.setText("超市名称：" + address.getMarketName());
                addressView.setText("收货地址：" + address.getAddress());
                if (address.getImageList() != null && address.getImageList().size() > 0) {
                    ImageLoader.load(getContext(), address.getImageList().get(0).getImageUrl(Image.Size.LARGE), imageView);
                    imageView.setVisibility(VISIBLE);
                } else {
                    imageView.setVisibility(GONE);
                }
            }
            // The delivery time view is only ever made visible here; an empty time leaves its
            // visibility as it was.
            if (!TextUtils.isEmpty(orderInfo.getTrans_time())) {
                transTimeView.setVisibility(VISIBLE);
                transTimeView.setText("配送时间：" + orderInfo.getTrans_time());
            }
            // Syncs the record button and counter with any recording already running, so a rebuilt
            // header shows an active delivery for this address.
            refreshRecordState();
        }
    }

    private void refreshRecordState() {
        // Expects isRecording() to imply a current record, since it is dereferenced without a
        // check. Restarting the timer each bind replaces the previous one.
        if (RecordController.getInstance().isRecording() && orderInfo.getAddress() != null && TextUtils.equals(RecordController.getInstance().getCurrentRecord().getAddressId(), orderInfo.getAddress().getAddressId())) {
            recordButton.setText("结束交货");
            recordButton.setTextColor(getResources().getColorStateList(R.color.blacklight_selector));
            // delivering is set to true so that the next tap on the button asks to stop.
            delivering = true;
            startTimer();
        } else {
            delivering = false;
            recordButton.setText("开始交货");
            recordButton.setTextColor(getResources().getColorStateList(R.color.orange_selector));
            stopTimer();
        }
    }

    /**
     * 开始或结束交货记录
     */

    private void toggleDelivery() {
        // delivering is set before the checks and reset on every path that ends without starting a
        // record.
        if (!delivering) {
            delivering = true;
            if (orderInfo != null && orderInfo.getAddress() != null) {
                Address address = orderInfo.getAddress();
                if (RecordController.getInstance().isRecording()) {
                    // Only one record may run at a time, for any address; the cast requires the
                    // view's context to be an Activity.
                    DialogUtils.showSingleButtonDialog((Activity) getContext(), "提示",
                            "其他超市正在交货，请先完成上一个交货", "知道了", null, true);
                    delivering = false;
                } else {
                    //检查可用内存
                    if (MemoryUtil.getAvailableMemory() < 50) {
                        DialogUtils.showSingleButtonDialog((Activity) getContext(), "提示",
                                "您的内存不足，请清空后再开始", "知道了", null, true);
                        delivering = false;
                    } else {
                        // The button stays unclickable until the recording callback arrives, which
                        // blocks duplicate starts; both onError and onSaved make it clickable
                        // again.
                        recordButton.setClickable(false);
                        RecordController.getInstance().startRecording(orderInfo.getWayBillNo(), address.getAddressId(), orderInfo.getSoUserId(), address.getMarketName(), latitude, longitude,
                                new RecordTask.RecordListener() {
                                    @Override
                                    public void onError(int code, String message) {
                                        // A failed start clears the flag, so the next tap tries to
                                        // start again.
                                        delivering = false;
                                        recordButton.setClickable(true);
                                        ToastUtil.show(getContext(), message);
                                    }

                                    @Override
                                    public void onSaved(RecordItem recordItem) {
                                        // delivering is still true from the tap, so only the
                                        // button and the timer need updating.
                                        recordButton.setClickable(true);
                                        recordButton.setText("结束交货");
                                        recordButton.setTextColor(getResources().getColorStateList(R.color.blacklight_selector));
                                        startTimer();
                                    }
                                });
                    }
                }
            } else {
                delivering = false;
            }
        } else {
            // Stopping needs a confirmation, and the flag, button text and timer change only after
            // the stop reports a located record.
            DialogUtils.showConfirmDialog((Activity) getContext(), "提示", "是否结束交货", "取消", "确定", null, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only onLocated makes the button clickable again.
                    recordButton.setClickable(false);
                    RecordController.getInstance().stopRecording(new RecordLocationTask.OnRecordLocated() {
                        @Override
                        public void onLocated(RecordItem recordItem) {
                            delivering = false;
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
     * Cancels any earlier timer so that repeated binds do not leave several timers posting ticks;
     * the first tick comes after 1 ms, then one every 1000 ms.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(1);
            }
        };
        timer.schedule(task, 1, 1000);
    }

    /**
     * Message 2 is posted even when no timer exists, so every call hides the counter.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timerHandler.sendEmptyMessage(2);
    }

    /**
     * Needs an order with a non-null address; onClick checks that, and a non-empty contact phone,
     * before calling.
     */
    void callContact(OrderInfo orderInfo) {
        //对于单据的联系人，需要有多个选项可以拨打，所以这里把手机和紧急联系电话放在一起显示
        final String phone = orderInfo.getAddress().getContactPhone();
        final String emergPhone = orderInfo.getAddress().getEmergCellphone();
        final String tel = orderInfo.getAddress().getContactTel();
        if (TextUtils.isEmpty(emergPhone) && TextUtils.isEmpty(tel)) {
            //若第二号码不存在，直接拨打第一联系号码
            dial(phone);
        } else {
            //弹出对话框，选择号码拨打
            ArrayList<String> list = new ArrayList<>();
            list.add("收货联系人：" + phone);
            if (!TextUtils.isEmpty(emergPhone)) {
                list.add("紧急联系人：" + emergPhone);
            }
            if (!TextUtils.isEmpty(tel)) {
                list.add("座机号码：" + tel);
            }
            String[] itemArray = list.toArray(new String[list.size()]);
            DialogUtils.showListDialog((Activity) getContext(), "选择收货人号码", itemArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The list order fixes what which means. With an empty emergency phone and a
                    // landline present, the items are contact and landline, so which 1 falls
                    // through to the tel branch; with both present, which 1 is the emergency phone
                    // and which 2 is the landline.
                    if (which == 0) {
                        dial(phone);
                    } else if (which == 1) {
                        if (!TextUtils.isEmpty(emergPhone)) {
                            dial(emergPhone);
                        } else {
                            dial(tel);
                        }
                    } else {
                        dial(tel);
                    }
                }
            });
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call; if that
     * fails, the toast shows the number so it can be dialed by hand.
     */
    void dial(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                    .parse("tel:" + phone));
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getContext(), "调起电话功能失败,请您进入拨号界面拨打(" + phone + ")");
        }
    }

    @Override
    public void onClick(View v) {
        if (phoneView == v) {
            if (orderInfo != null && orderInfo.getAddress() != null && !TextUtils.isEmpty(orderInfo.getAddress().getContactPhone())) {
                callContact(orderInfo);
            }
        } else if (salerCallView == v) {
            // Hyphens are stripped from the service contact before dialing.
            dial(Tactic.getKfContact().replaceAll("-", ""));
        } else if (imageView == v) {
            // The photo preview needs an Activity context and at least one address image, and
            // shows only the first image.
            if (getContext() instanceof Activity && orderInfo != null && orderInfo.getAddress() != null) {
                Address address = orderInfo.getAddress();
                if (address.getImageList() != null && address.getImageList().size() > 0) {
                    DialogUtils.showPhotoDialog((Activity) getContext(), address.getImageList().get(0));
                }
            }
        } else if (v == recycleView && orderInfo != null && orderInfo.getAddress() != null) {
            // Like the other branches, this one acts only once bindOrder has set an order with an
            // address.
            Address address = orderInfo.getAddress();
            RecycleDetailActivity.start(getContext(), address.getAddressId(),
                    orderInfo.getWayBillNo(), address.getMarketName(),
                    address.getContactName(), address.getContactPhone());
        } else if (mapView == v) {
            if (orderInfo != null && getContext() instanceof Activity) {
                final Address address = orderInfo.getAddress();
                if (address != null) {
                    // When only Amap is available, navigation starts directly with map type 1;
                    // otherwise the driver picks a map app from a dialog.
                    if (ActivityUtil.isAmapOnly()) {
                        double lat = address.getLat();
                        double lng = address.getLng();
                        String title = address.getMarketName();
                        String snippet = address.getAddress();
                        boolean success;
                        // -1 in either coordinate marks a missing destination; the map event is
                        // still sent, with operation string "0".
                        if (lat == -1 || lng == -1) {
                            ToastUtil.show(getContext(), "目的地坐标为空");
                            success = false;
                        } else {
                            success = NavigationHelper.navigateByAmap((Activity) getContext(), lat, lng);
                        }
                        // The shipping order id is passed as waybills and the address id as the
                        // market id; success maps to "1" and failure to "0".
                        LocationReporter.sendOperMap(getContext(), orderInfo.getShippingOrderId(), address.getAddressId(), String.valueOf(lat), String.valueOf(lng), 1, success ? "1" : "0");

                    } else {
                        //打开地图，选择百度地图或高德地图
                        final String[] mapItems = {"高德地图App", "百度地图App"};
                        DialogUtils.showListDialog((Activity) getContext(), "打开方式", mapItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                boolean success = false;
                                int mapType = 0;
                                double lat = address.getLat();
                                double lng = address.getLng();
                                String title = address.getMarketName();
                                String snippet = address.getAddress();
                                // Item 0 maps to type 1 and item 1 to type 2; any other which
                                // leaves the type at 0, and then no event is sent.
                                if (which == 0) {
                                    mapType = 1;
                                    if (lat == -1 || lng == -1) {
                                        ToastUtil.show(getContext(), "目的地坐标为空");
                                    } else {
                                        success = NavigationHelper.navigateByAmap((Activity) getContext(), lat, lng);
                                    }
                                } else if (which == 1) {
                                    mapType = 2;
                                    if (lat == -1 || lng == -1) {
                                        ToastUtil.show(getContext(), "目的地坐标为空");
                                    } else {
                                        success = NavigationHelper.navigateByBaidu((Activity) getContext(), lat, lng, title);
                                    }
                                }
                                if (mapType != 0) {
                                    LocationReporter.sendOperMap(getContext(), orderInfo.getShippingOrderId(), address.getAddressId(), String.valueOf(lat), String.valueOf(lng), mapType, success ? "1" : "0");
                                }
                            }
                        });

                    }
                }
            }
        } else if (v == recordButton) {
            toggleDelivery();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the timer here keeps it from posting ticks to the handler after the view has
        // left the window.
        super.onDetachedFromWindow();
        Log.e("lhz","onDetachedFromWindow");
        stopTimer();
    }
}
