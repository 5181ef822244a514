/*
 * Header view for a combined shipment detail screen. It inflates a fixed layout and shows the
 * first order's waybill, salesperson and delivery time together with the receiving address. Taps
 * on the phone, service call, photo, recycle, map and record buttons all go through one onClick.
 * The delivery-recording toggle shares the transferring flag with refreshRecordState and with the
 * RecordController singleton, and the button shows the ending state only when the current record
 * belongs to this view's address. A java.util.Timer posts message 1 to uiHandler every second to
 * update the elapsed-time counter, and stopTimer posts message 2 to hide it. Subclasses must set
 * mainOrderNo before calling bindData, which prints it.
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
import com.priletor.saas.driver.bean.CombineOrderPage;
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

public abstract class CombineBaseShipHeaderView extends LinearLayout implements View.OnClickListener {


    private AppCompatTextView recordButton;

    private AppCompatTextView recordTimeText;
    /**
     * Single timer that drives the elapsed-time counter. startTimer cancels any previous instance,
     * so only one ticks at a time.
     */
    private Timer timer;
    protected AppCompatTextView shipIdText;
    protected AppCompatTextView waybillNoText;
    protected AppCompatTextView contactNameText;
    protected AppCompatTextView contactPhoneText;
    protected AppCompatTextView marketNameText;
    protected AppCompatTextView addressText;
    protected AppCompatTextView salerText;
    /** 配送时间 */
    protected AppCompatTextView transTimeText;
    protected View salerCallView;

    protected AppCompatTextView timeText;
    protected ImageView imageView;
    /** 回收动作 */
    protected View recycleView;
    protected View mapView;

    protected OrderInfo orderInfo;
    protected Address address;
    /** 主单号 */
    protected String mainOrderNo;
    protected String extraInfo;
    /**
     * Chooses the branch in toggleDelivery: false means the next tap starts a delivery, true means
     * it asks to end one. The start branch sets it before its checks and resets it on every
     * refusal or error.
     */
    private  boolean transferring=false;

    public CombineBaseShipHeaderView(Context context) {
        super(context);
        initViews();
    }

    public CombineBaseShipHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CombineBaseShipHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * All three constructors call this. The layout is attached to this view, so each findViewById
     * lookup resolves inside the inflated header, and every clickable child uses this view as its
     * listener.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.ship_detail_header, this,
                true);
        shipIdText = (AppCompatTextView) findViewById(R.id.ship_detail_header_shipid);
        waybillNoText = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_waybillno);
        contactNameText = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_name);
        contactPhoneText = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_phone);
        marketNameText = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_market);
        addressText = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_address);
        salerText = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_saler);
        transTimeText = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_transtime);
        salerCallView = findViewById(R.id.ship_detail_header_main_saler_call);
        timeText = (AppCompatTextView) findViewById(R.id.ship_detail_header_main_time);
        imageView = (ImageView) findViewById(R.id.img);
        recycleView = findViewById(R.id.recycle);
        mapView = findViewById(R.id.ship_item_map);
        recordButton = (AppCompatTextView) findViewById(R.id.record);
        recordTimeText = (AppCompatTextView) findViewById(R.id.record_time_counter);
        salerCallView.setOnClickListener(this);
        contactPhoneText.setOnClickListener(this);
        imageView.setOnClickListener(this);
        recycleView.setOnClickListener(this);
        mapView.setOnClickListener(this);
        recordButton.setOnClickListener(this);

    }

    /**
     * Matches the button to RecordController. Only when a recording is running and its address id
     * equals this view's address does the button show the end label, set transferring and restart
     * the timer; otherwise the state is reset and the counter hidden. It reads address, so
     * bindData calls it after assigning that field.
     */
    private void refreshRecordState() {
        if(RecordController.getInstance().isRecording()&&TextUtils.equals(RecordController.getInstance().getCurrentRecord().getAddressId(), address.getAddressId())){
            recordButton.setText("结束交货");
            recordButton.setTextColor(getResources().getColorStateList(R.color.blacklight_selector));
            transferring=true;
            startTimer();
        }else {
            transferring=false;
            recordButton.setText("开始交货");
            recordButton.setTextColor(getResources().getColorStateList(R.color.orange_selector));
            stopTimer();
        }
    }
    /**
     * Handler bound to the looper of the thread that builds the view. Messages posted from the
     * Timer thread are therefore handled there before the text views are touched.
     */
    private Handler uiHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    RecordItem item=RecordController.getInstance().getCurrentRecord();
                    if(item!=null){
                        // Elapsed time is the server-adjusted clock minus the record's start time,
                        // both treated as milliseconds.
                        long time= ServerTimeOffset.getServerTime()-item.getStartTime();
                        try {
                            // Worked example: 3,725,400 ms gives temp 3725 s, so seconds = 5,
                            // minutes = 62 % 60 = 2 and hour = 1, which shows "01:02:05". Hours
                            // are not wrapped, so 100 hours prints as "100:00:00".
                            long temp = time / 1000L;//转换成秒,去除毫秒
                            int seconds = (int) (temp % 60);
                            int minutes = (int) ((temp / 60) % 60);
                            int hour = (int) (temp / 3600);
                            String sTime = String.format("%02d:%02d:%02d", hour, minutes, seconds);
                            recordTimeText.setText(sTime);
                            if(recordTimeText.getVisibility()!=View.VISIBLE){
                                recordTimeText.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    recordTimeText.setVisibility(View.GONE);
					break;
            }
        }
    };
    /**
     * Start branch: it refuses when no data is bound, when another recording is running, or when
     * free memory is low. While startRecording runs asynchronously the button is unclickable.
     * onError restores the start state, while onSaved keeps transferring true, switches to the end
     * label and starts the timer. End branch: it asks for confirmation, and the state resets only
     * when stopRecording reports the record located.
     */
    private void toggleDelivery() {

        if (!transferring) {
            transferring = true;
            if(orderInfo==null||address==null){
                transferring = false;
                return;
            }
            // RecordController is a singleton shared by every header, so only one delivery can be
            // recorded at a time across all addresses.
            if (RecordController.getInstance().isRecording()){
                DialogUtils.showSingleButtonDialog((Activity) getContext(), "提示", "其他超市正在交货，请先完成上一个交货", "知道了", null, true);
                transferring = false;
                return;
            }

            if (MemoryUtil.getAvailableMemory()<50) {
                DialogUtils.showSingleButtonDialog((Activity) getContext(), "提示", "您的内存不足，请清空后再开始", "知道了", null, true);
                transferring = false;
                return;
            }
            // Blocks further taps until one of the listener callbacks re-enables the button.
            recordButton.setClickable(false);
            RecordController.getInstance().startRecording(orderInfo.getWayBillNo(), address.getAddressId(), orderInfo.getSoUserId(), address.getMarketName(), mainOrderNo, extraInfo, new RecordTask.RecordListener() {
                @Override
                public void onError(int code, String errMsg) {
                    transferring=false;
                    recordButton.setClickable(true);
                    ToastUtil.show(CombineBaseShipHeaderView.this.getContext(), errMsg);
                }

                @Override
                public void onSaved(RecordItem item) {
                    recordButton.setClickable(true);
                    recordButton.setText("结束交货");
                    recordButton.setTextColor(getResources().getColorStateList(R.color.blacklight_selector));
                    startTimer();
                }
            });
        }else{
            DialogUtils.showConfirmDialog((Activity)getContext(), "提示", "是否结束交货", "取消", "确定", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    recordButton.setClickable(false);
                    // The button stays disabled until onLocated resets the label, the flag and the
                    // timer.
                    RecordController.getInstance().stopRecording(new RecordLocationTask.OnRecordLocated() {
                        @Override
                        public void onLocated(RecordItem item) {

                            transferring=false;

                            recordButton.setClickable(true);
                            recordButton.setText("开始交货");
                            recordButton.setTextColor(getResources().getColorStateList(R.color.orange_selector));
                            stopTimer();
                        }
                    },true);

                }
            },false);
        }
    }

    /**
     * The first tick fires after 1 ms and then every 1000 ms. Cancelling the old timer first stops
     * refreshRecordState and onSaved from stacking parallel timers.
     */
    private void startTimer(){
        if(timer!=null){
            timer.cancel();
        }
        timer=new Timer();
        TimerTask task=new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(1);
            }
        };
        timer.schedule(task, 1, 1000);

    }
    private void stopTimer(){
        if(timer!=null){
            timer.cancel();
        }
        // Posted even when no timer existed, so every reset or detach hides the counter.
        uiHandler.sendEmptyMessage(2);
    }


    /**
     * 如果收货联系人有多个联系方式，则弹出列表对话框提示：
     * 
     * 收货联系人 收货紧急联系人 座机
     * 
     * 如果收货联系人只有一个联系方式，则弹出拨号面板
     * */
    void showCallOptions(Address address) {
        final String contactPhone = address.getContactPhone();
        final String emergCellphone = address.getEmergCellphone();
        final String contactTel = address.getContactTel();
        // When only the main contact number exists, the dialer opens directly without a dialog.
        if (TextUtils.isEmpty(emergCellphone) && TextUtils.isEmpty(contactTel)) {
            dialPhone(contactPhone);
        } else {
            ArrayList<String> list = new ArrayList<String>();
            list.add("收货联系人：" + contactPhone);

            if (!TextUtils.isEmpty(emergCellphone)) {
                list.add("紧急联系人：" + emergCellphone);
            }

            if (!TextUtils.isEmpty(contactTel)) {
                list.add("座机号码：" + contactTel);
            }

            DialogUtils.showListDialog((Activity) getContext(), "选择收货人号码", list.toArray(new String[list.size()]),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list always has the contact phone at index 0. Index 1 is the
                            // emergency number if one exists, otherwise the landline. Index 2
                            // exists only when both exist and is the landline. Example: no
                            // emergency number plus a landline gives two items, and which = 1
                            // dials contactTel.
                            if (which == 0) {
                                dialPhone(contactPhone);
                            } else if (which == 1) {
                                if (!TextUtils.isEmpty(emergCellphone)) {
                                    dialPhone(emergCellphone);
                                } else {
                                    dialPhone(contactTel);
                                }
                            } else {
                                dialPhone(contactTel);
                            }
                        }
                    });
        }
    }

    protected void bindData(CombineOrderPage orderPage, Address address) {
        // Only the first entry of orderPage's list is used, cast to OrderPage, so the list must be
        // non-empty with an OrderPage at index 0. orderInfo and address are replaced on each call
        // and later read by the click handlers.
        orderInfo = ((OrderPage) orderPage.getLists().get(0)).getOrderInfo();
        this.address = address;
        if (orderInfo != null) {
            waybillNoText.setVisibility(View.VISIBLE);
            shipIdText.setText("主单号：" + mainOrderNo);
            waybillNoText.setText("所属线路号：" + orderInfo.getWayBillNo());
            salerText.setText("负责销售：" + orderInfo.getSaleName());

            // The delivery time is shown when present and hidden again when a later bind has
            // none.
            if (!TextUtils.isEmpty(orderInfo.getTrans_time())) {
                transTimeText.setVisibility(VISIBLE);
                transTimeText.setText("配送时间：" + orderInfo.getTrans_time());
            } else {
                transTimeText.setVisibility(GONE);
            }
            refreshRecordState();
        }

        if (this.address != null) {
            contactNameText.setText("收货联系人：" + this.address.getContactName());
            contactPhoneText.setText(this.address.getContactPhone());
            marketNameText.setText("超市名称：" + this.address.getMarketName());
            addressText.setText("收货地址：" + this.address.getAddress());

            // Only the first image is shown. With no images the view is hidden, which also removes
            // it as a click target.
            if (this.address.getImageList() != null && this.address.getImageList().size() > 0) {
                ImageLoader.load(getContext(),this.address.getImageList().get(0).getImageUrl(Image.Size.LARGE),imageView);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }


    }

    void dialPhone(String phone) {
        try {

            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            getContext().startActivity(callIntent);

        } catch (Exception e) {
            e.printStackTrace();
            // If the dialer cannot be started, the toast includes the number so the user can dial
            // it by hand.
            ToastUtil.show(getContext(), "调起电话功能失败,请您进入拨号界面拨打(" + phone + ")");
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch rechecks the bound data because clicks can arrive before bindData has run.
        if (contactPhoneText == v) {
            if (orderInfo != null && address != null) {
                if (!TextUtils.isEmpty(address.getContactPhone())) {
                    showCallOptions(address);
                }
            }

        } else if (salerCallView == v) {
            // Dashes are stripped from the support number, for example "400-123-4567" becomes
            // "4001234567".
            dialPhone(Tactic.getKfContact().replaceAll("-", ""));
        } else if (imageView == v) {
            // The photo dialog needs an Activity context, so other contexts do nothing.
            if (getContext() instanceof Activity) {
                if (orderInfo != null && address != null && address.getImageList() != null
                        && address.getImageList().size() > 0) {
                    DialogUtils.showPhotoDialog((Activity) getContext(), address.getImageList().get(0));
                }
            }
        } else if (v == recycleView) {
            // 跳到回收页面
            if (orderInfo != null && address != null) {
                RecycleDetailActivity.start(getContext(), address.getAddressId(), orderInfo.getWayBillNo(), address
                        .getMarketName(), address.getContactName(), address.getContactPhone());
            }

        } else if (mapView == v) {
            if (orderInfo == null) {
                return;
            }
            if (!(getContext() instanceof Activity)) {
                return;
            }
            if (address == null) {
                return;
            }


            String[] providers = new String[]{"高德地图App", "百度地图App"};

            // When only the Amap app is to be used, no chooser is shown. A latitude or longitude
            // of -1 counts as missing and shows a toast. The report is sent in every case, with
            // map type 1 and "1" or "0" for whether navigation started.
            if (ActivityUtil.isAmapOnly()) {// 直接用高德地图导航，不弹选择框
                double lat = address.getLat();
                double lng = address.getLng();
                String mapName = address.getMarketName();
                String mapAddress = address.getAddress();
                boolean b = false;
                if (lat != -1 && lng != -1) {
                    b = NavigationHelper.navigateByAmap((Activity) getContext(), lat, lng);
                } else {
                    ToastUtil.show(getContext(), "目的地坐标为空");
                    b = false;
                }
                LocationReporter.sendOperMap(getContext(), orderInfo.getShippingOrderId(), address.getAddressId(),
                        String.valueOf(lat), String.valueOf(lng), 1, b ? "1" : "0");

            } else {
                DialogUtils.showListDialog((Activity) getContext(), "打开方式", providers,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                double lat = address.getLat();
                                double lng = address.getLng();
                                String mapName = address.getMarketName();
                                String mapAddress = address.getAddress();
                                // mapType stays 0 only for an index outside the two providers, and
                                // then nothing is reported. Choice 0 maps to type 1 and choice 1
                                // to type 2, whether or not navigation started.
                                int mapType = 0;

                                boolean b = false;
                                if (which == 0) {
                                    if (lat != -1 && lng != -1) {
                                        b = NavigationHelper.navigateByAmap((Activity) getContext(), lat, lng);
                                        mapType = 1;
                                    } else {
                                        ToastUtil.show(getContext(), "目的地坐标为空");
                                        b = false;
                                        mapType = 1;
                                    }

                                } else if (which == 1) {
                                    if (lat != -1 && lng != -1) {
                                        b = NavigationHelper.navigateByBaidu((Activity) getContext(), lat, lng, mapName);
                                        mapType = 2;
                                    } else {
                                        ToastUtil.show(getContext(), "目的地坐标为空");
                                        b = false;
                                        mapType = 2;
                                    }
                                }
                                if (mapType != 0) {
                                    LocationReporter.sendOperMap(getContext(), orderInfo.getShippingOrderId(),
                                            address.getAddressId(), String.valueOf(lat), String.valueOf(lng), mapType,
                                            b ? "1" : "0");
                                }
                            }

                        });
            }
        } else if(v==recordButton){
            toggleDelivery();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e("ShipHeaderView","onDetachedFromWindow");
        // Only the counter is stopped; the recording in RecordController keeps running, and a
        // later bind restores the button through refreshRecordState.
        stopTimer();
    }
}
