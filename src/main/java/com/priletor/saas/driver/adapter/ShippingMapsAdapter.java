/*
 * Feeds a RecyclerView with one list that shows shop orders first and then waves, picking a holder
 * type from the position and sending row taps to an OnShopOrderClickListener. Shop-order rows also
 * drive delivery recording through the shared RecordController singleton: the record button starts
 * or stops a recording, and a per-row Timer posts to a Handler once a second to show the elapsed
 * time while that row's address is the one being recorded. Attaching a row re-reads the controller
 * state and detaching stops its timer, so a recycled row does not keep ticking for an order it no
 * longer shows. The map link opens navigation and reports the outcome through LocationReporter.
 */
package com.priletor.saas.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.MemoryUtil;
import com.elianshang.tools.ToastUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.asyn.RecordLocationTask;
import com.priletor.saas.driver.asyn.RecordTask;
import com.priletor.saas.driver.bean.Address;
import com.priletor.saas.driver.bean.OrderInfo;
import com.priletor.saas.driver.bean.ShopOrder;
import com.priletor.saas.driver.bean.ShopOrderList;
import com.priletor.saas.driver.bean.Wave;
import com.priletor.saas.driver.bean.WavePage;
import com.priletor.saas.driver.record.RecordController;
import com.priletor.saas.driver.record.RecordItem;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.tool.NavigationHelper;
import com.priletor.saas.driver.tool.ServerTimeOffset;
import com.priletor.saas.driver.ui.activity.AfterSalesShippingDetailActivity;
import com.priletor.saas.driver.ui.activity.RecycleDetailActivity;
import com.priletor.saas.driver.ui.activity.ShippingDetailActivity;
import com.priletor.saas.driver.ui.location.LocationReporter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ShippingMapsAdapter extends RecyclerView.Adapter {

    /**
     * Either list may be null, and getItemCount counts a null list as empty; shop orders take the
     * lower positions and waves follow them.
     */
    private ShopOrderList shopOrders;
    private WavePage.WaveList waves;
    private OnShopOrderClickListener listener;

    public ShippingMapsAdapter(ShopOrderList shopOrders, WavePage.WaveList waves, OnShopOrderClickListener listener) {
        this.shopOrders = shopOrders;
        this.waves = waves;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gives a shop-order row and type 2 a wave row, matching getItemViewType; any other
        // type yields null, which bindViewHolder then skips.
        return viewType == 1 ? new ShopOrderViewHolder(parent, listener) : (viewType == 2 ? new WaveViewHolder(parent, listener) : null);
    }

    /**
     * Positions below shopOrders.size() index the shop orders, and the rest are shifted down by
     * that size into waves. With 3 shop orders and 2 waves, position 4 binds waves.get(1). When
     * shopOrders is null the position indexes waves directly.
     */
    public void bindViewHolder(ItemViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (shopOrders != null) {
            if (position < shopOrders.size()) {
                holder.bind(shopOrders.get(position));
            } else {
                holder.bind(waves.get(position - shopOrders.size()));
            }
        } else {
            holder.bind(waves.get(position));
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (shopOrders != null) {
            count += shopOrders.size();
        }
        if (waves != null) {
            count += waves.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same boundary as bindViewHolder, so a position's type and the list it is bound
        // from agree; with no shop orders every position is a wave.
        if (shopOrders != null && position < shopOrders.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Common base that lets bindViewHolder call bind without knowing which row type it holds; bind
     * runs again each time RecyclerView reuses the holder for another position.
     */
    public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T item);
    }

    /**
     * Shows a wave's market, address and optional delivery-time line, and passes a tap on the
     * whole row to onWaveClick with the wave last bound.
     */
    private class WaveViewHolder extends ShippingMapsAdapter.ItemViewHolder<Wave> implements View.OnClickListener {

        private Wave wave;
        private OnShopOrderClickListener listener;

        private AppCompatTextView marketNameView;
        private AppCompatTextView shopAddressView;
        private AppCompatTextView transTimeView;

        public WaveViewHolder(ViewGroup container, OnShopOrderClickListener listener) {
            super(LayoutInflater.from(container.getContext()).inflate(R.layout.ship_map_wave_list_item, container, false));
            this.listener = listener;
            marketNameView = (AppCompatTextView) itemView.findViewById(R.id.market_name);
            shopAddressView = (AppCompatTextView) itemView.findViewById(R.id.shop_address);
            transTimeView = (AppCompatTextView) itemView.findViewById(R.id.trans_time);

            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(Wave wave) {
            this.wave = wave;
            String soUserId = wave.getSoUserId();
            // A non-empty soUserId is followed by two spaces before the market label; a null or
            // empty one adds nothing.
            String userIdStr = TextUtils.isEmpty(soUserId) ? "" : soUserId + "  ";
            marketNameView.setText(userIdStr + "超市名称：" + wave.getMarketName());
            shopAddressView.setText("收货人地址：" + wave.getAddress());
            // The delivery-time text and the wheelbarrowf text are joined with no separator. The
            // line is hidden only when both are empty, so a reused row does not keep showing the
            // previous wave's text.
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(wave.getTransTime())) {
                builder.append("配送时间：" + wave.getTransTime());
            }
            if (!TextUtils.isEmpty(wave.getWheelbarrowf())) {
                builder.append(wave.getWheelbarrowf());
            }
            if (!TextUtils.isEmpty(builder.toString())) {
                transTimeView.setText(builder.toString());
                transTimeView.setVisibility(View.VISIBLE);
            } else {
                transTimeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                if (listener != null) {
                    listener.onWaveClick(wave);
                }
            }
        }
    }

    /**
     * Row for one shop order: shows contact and address details, one clickable entry per contained
     * order, a navigation link, a recycle link, and a record button whose label, colour and timer
     * reflect whether RecordController is recording this order's address.
     */
    private class ShopOrderViewHolder extends ShippingMapsAdapter.ItemViewHolder<ShopOrder> implements View.OnClickListener {

        private ShopOrder shopOrder;
        private AppCompatTextView shopMasterView;
        private AppCompatTextView shopPhoneView;
        private AppCompatTextView shopAddressView;
        private AppCompatTextView marketNameView;
        private View recycleView;
        private View mapView;
        private AppCompatTextView transTimeView;
        private OnShopOrderClickListener listener;

        private AppCompatTextView recordButton;// 交货按钮
        private AppCompatTextView recordTimeView;// 显示交货时间
        /**
         * Tracks what the record button means for this row: false offers start, true offers the
         * stop confirmation. toggleRecord sets it true before its start checks and resets it on
         * every path that does not begin a recording.
         */
        private boolean delivering = false;
        /**
         * At most one Timer is live per row, because startTimer cancels the previous one before
         * scheduling a new one.
         */
        private Timer timer;
        private LinearLayout orderIdContainer;
        private Context context;

        /**
         * Created on the thread that builds the holder, so messages posted from the Timer thread
         * are handled there and may touch views. what 1 redraws the elapsed time and what 2 hides
         * the counter.
         */
        private Handler timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Reads the current record on every tick instead of caching it, so the
                        // counter follows the controller's start time; when no record exists the
                        // tick does nothing.
                        RecordItem item = RecordController.getInstance().getCurrentRecord();
                        if (item != null) {
                            long startTime = item.getStartTime();
                            long serverTime = ServerTimeOffset.getServerTime();
                            // Elapsed time is server time minus the record's start, in
                            // milliseconds. For 3,723,500 ms: second = 3723, ss = 3, mi = 62 % 60
                            // = 2, hh = 1, giving 01:02:03. Hours are not wrapped, so %02d prints
                            // three digits from 100 hours on.
                            long time = serverTime - startTime;
                            try {
                                long second = time / 1000;
                                int ss = (int) (second % 60);
                                int mi = (int) (second / 60 % 60);
                                int hh = (int) (second / 3600);
                                String builder = String.format("%02d:%02d:%02d", hh, mi, ss);
                                recordTimeView.setText(builder);
                                // Visibility is changed only when it differs, since this runs
                                // every second.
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

        public ShopOrderViewHolder(ViewGroup container, OnShopOrderClickListener listener) {
            super(LayoutInflater.from(container.getContext()).inflate(R.layout.ship_map_list_item, container, false));
            this.listener = listener;
            context = container.getContext();
            marketNameView = (AppCompatTextView) itemView.findViewById(R.id.market_name);
            shopMasterView = (AppCompatTextView) itemView.findViewById(R.id.shop_master);
            shopPhoneView = (AppCompatTextView) itemView.findViewById(R.id.shop_phone);
            shopAddressView = (AppCompatTextView) itemView.findViewById(R.id.shop_address);
            transTimeView = (AppCompatTextView) itemView.findViewById(R.id.trans_time);
            mapView = itemView.findViewById(R.id.tomap);
            recycleView = itemView.findViewById(R.id.recycle);
            recordButton = (AppCompatTextView) itemView.findViewById(R.id.record);
            recordTimeView = (AppCompatTextView) itemView.findViewById(R.id.record_time_counter);
            orderIdContainer = (LinearLayout) itemView.findViewById(R.id.order_id_container);
            mapView.setOnClickListener(this);
            recycleView.setOnClickListener(this);
            recordButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            // Rows are detached when scrolled off screen and reattached when reused. Re-checking
            // on attach restores the label and timer, and detaching cancels the timer so it does
            // not tick for an off-screen row. The null check skips holders that have not been
            // bound yet.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (shopOrder != null) {
                        updateRecordButton();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    stopTimer();
                }
            });
        }

        /**
         * Compares the controller's current record address with this row's address, so only the
         * row being recorded shows the stop label, dark colour and running timer; every other row
         * shows start and has its timer stopped. Needs shopOrder and its address to be set.
         */
        private void updateRecordButton() {
            RecordController controller = RecordController.getInstance();
            if (controller.isRecording() && TextUtils.equals(controller.getCurrentRecord().getAddressId(), shopOrder.getAddress().getAddressId())) {
                recordButton.setText("结束交货");
                recordButton.setTextColor(context.getResources().getColorStateList(R.color.blacklight_selector));
                delivering = true;
                startTimer();
            } else {
                delivering = false;
                recordButton.setText("开始交货");
                recordButton.setTextColor(context.getResources().getColorStateList(R.color.orange_selector));
                stopTimer();
            }
        }

        /**
         * Rebuilds the entries from scratch on each bind, so a reused row never shows a previous
         * order's entries. Orders whose type is "3" get the after-sales label and open
         * AfterSalesShippingDetailActivity; all others open ShippingDetailActivity with their
         * shipping order id. A dashed separator is added after every entry except the last, so two
         * orders give entry, line, entry.
         */
        private void addOrderIdViews(ArrayList<OrderInfo> orders) {
            orderIdContainer.removeAllViews();
            for (int i = 0; i < orders.size(); i++) {
                final OrderInfo order = orders.get(i);
                if ("3".equals(order.getType())) {
                    final String orderId = order.getOrderId();
                    final String shippingOrderId = order.getShippingOrderId();
                    AppCompatTextView textView = (AppCompatTextView) LayoutInflater.from(context).inflate(R.layout.order_id_tv, null);
                    textView.setText("售后退货单号:" + orderId);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Casts context to Activity, so the holder must be created inside an
                            // Activity's view hierarchy.
                            AfterSalesShippingDetailActivity.launchWithDetails((Activity) context, orderId, shippingOrderId, order.getWayBillNo(), order.getSoUserId());
                        }
                    });
                    orderIdContainer.addView(textView);

                    View line = LayoutInflater.from(context).inflate(R.layout.order_id_dashline, null);
                    if (i != orders.size() - 1)
                        orderIdContainer.addView(line, new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 2)));
                } else {
                    final String orderId = order.getOrderId();
                    final String shippingOrderId = order.getShippingOrderId();
                    AppCompatTextView textView = (AppCompatTextView) LayoutInflater.from(context).inflate(R.layout.order_id_tv, null);
                    textView.setText("订单号:" + orderId);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShippingDetailActivity.start((Activity) context, shippingOrderId);
                        }
                    });
                    orderIdContainer.addView(textView);

                    View line = LayoutInflater.from(context).inflate(R.layout.order_id_dashline, null);
                    if (i != orders.size() - 1)
                        orderIdContainer.addView(line, new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 2)));
                }
            }
        }

        /**
         * Starting and stopping both complete in callbacks. The button is made unclickable while
         * RecordController works and becomes clickable again in the callback, so a double tap
         * cannot start or stop twice. Starting is refused when the order has no address, when
         * another recording is running, or when MemoryUtil reports available memory below 50.
         */
        private void toggleRecord() {
            if (!delivering) {
                delivering = true;
                if (shopOrder == null || shopOrder.getAddress() == null) {
                    delivering = false;
                    return;
                }
                Address address = shopOrder.getAddress();
                // Only one recording may run at a time across all rows, because the controller is
                // shared; the dialog leaves the current recording untouched.
                if (RecordController.getInstance().isRecording()) {
                    DialogUtils.showSingleButtonDialog((Activity) context, "提示", "其他超市正在交货，请先完成上一个交货", "知道了", null, true);
                    delivering = false;
                } else {
                    // 检测内存
                    if (MemoryUtil.getAvailableMemory() < 50) {
                        DialogUtils.showSingleButtonDialog((Activity) context, "提示", "您的内存不足，请清空后再开始", "知道了", null, true);
                        delivering = false;
                        return;
                    }
                    recordButton.setClickable(false);
                    // The shipping order id comes from the first contained order only; with no
                    // orders it stays null and the recording starts without one.
                    String shippingOrderId = null;
                    if (shopOrder.getOrders() != null && shopOrder.getOrders().size() > 0) {
                        shippingOrderId = ((OrderInfo) shopOrder.getOrders().get(0)).getShippingOrderId();
                    }
                    RecordController.getInstance().startRecording(
                            shopOrder.getWaybillNo(),
                            address.getAddressId(),
                            shopOrder.getSoUserId(),
                            address.getMarketName(),
                            shippingOrderId,
                            null,
                            new RecordTask.RecordListener() {
                                @Override
                                public void onError(int code, String message) {
                                    // Returns to the start state so the driver can try again; the
                                    // button text was never changed, so only the flag and
                                    // clickability need restoring.
                                    delivering = false;
                                    recordButton.setClickable(true);
                                    ToastUtil.show(context, message);
                                }

                                @Override
                                public void onSaved(RecordItem record) {
                                    // delivering is still true from the earlier assignment, which
                                    // matches the stop label set here.
                                    recordButton.setClickable(true);
                                    recordButton.setText("结束交货");
                                    recordButton.setTextColor(context.getResources().getColorStateList(R.color.blacklight_selector));
                                    startTimer();
                                }
                            });
                }
            } else {
                // 提示是否结束交货
                DialogUtils.showConfirmDialog((Activity) context, "提示", "是否结束交货", "取消", "确定", null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row goes back to the start state only once stopRecording
                                // reports the located record; until then the button stays
                                // unclickable.
                                recordButton.setClickable(false);
                                RecordController.getInstance().stopRecording(new RecordLocationTask.OnRecordLocated() {
                                    @Override
                                    public void onLocated(RecordItem item) {
                                        delivering = false;
                                        recordButton.setClickable(true);
                                        recordButton.setText("开始交货");
                                        recordButton.setTextColor(context.getResources().getColorStateList(R.color.orange_selector));
                                        stopTimer();
                                    }
                                }, true);
                            }
                        }, false);
            }
        }

        /**
         * Ticks after 1 ms and then every 1000 ms on the Timer's own thread. Each tick only posts
         * what 1 to timerHandler, because views must be updated on the handler's thread.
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

        private void stopTimer() {
            if (timer != null) {
                timer.cancel();
            }
            // Posts what 2 even when no timer was running, so a freshly bound row that is not
            // being recorded has its counter hidden.
            timerHandler.sendEmptyMessage(2);
        }

        @Override
        public void bind(ShopOrder item) {
            this.shopOrder = item;
            Address address = shopOrder.getAddress();
            String soUserId = shopOrder.getSoUserId();
            String userIdStr = TextUtils.isEmpty(soUserId) ? "" : soUserId + "  ";
            marketNameView.setText(userIdStr + "超市名称：" + address.getMarketName());
            shopMasterView.setText("收货人：" + address.getContactName());
            shopPhoneView.setText("收货人电话：" + address.getContactPhone());
            shopAddressView.setText("收货人地址：" + address.getAddress());
            ArrayList<OrderInfo> orders = shopOrder.getOrders();
            StringBuilder builder = new StringBuilder();
            if (orders.size() > 0 && !TextUtils.isEmpty(orders.get(0).getTrans_time())) {
                builder.append("配送时间：" + orders.get(0).getTrans_time());
            }
            if (!TextUtils.isEmpty(shopOrder.getWheelbarrowf())) {
                builder.append(shopOrder.getWheelbarrowf());
            }
            if (!TextUtils.isEmpty(builder.toString())) {
                transTimeView.setText(builder.toString());
                transTimeView.setVisibility(View.VISIBLE);
            } else {
                transTimeView.setVisibility(View.GONE);
            }
            addOrderIdViews(orders);
            updateRecordButton();
        }

        @Override
        public void onClick(View v) {
            if (v == mapView) {
                // Navigation needs an Activity context; with no order, no address or a
                // non-Activity context the tap does nothing.
                if (shopOrder != null && context instanceof Activity) {
                    final Address address = shopOrder.getAddress();
                    if (address != null) {
                        // When only Amap is offered, navigation starts at once and the outcome is
                        // always reported with map type 1. That includes missing coordinates, in
                        // which case the reported result is "0".
                        if (ActivityUtil.isAmapOnly()) {
                            double dstLat = address.getLat();
                            double dstLon = address.getLng();
                            String marketName = address.getMarketName();
                            String addr = address.getAddress();
                            boolean result;
                            // A value of -1 in either coordinate is treated as an unknown location
                            // and shows a toast instead of navigating.
                            if (dstLat != -1 && dstLon != -1) {
                                result = NavigationHelper.navigateByAmap((Activity) context, dstLat, dstLon);
                            } else {
                                ToastUtil.show(context, "目的地坐标为空");
                                result = false;
                            }
                            LocationReporter.sendOperMap(context, shopOrder.getStatisticShoppingOrderIds(), address.getAddressId(), String.valueOf(dstLat), String.valueOf(dstLon), 1, result ? "1" : "0");
                        } else {
                            // Otherwise the driver picks the app: index 0 launches Amap as type 1,
                            // and index 1 launches Baidu with the market name as type 2.
                            CharSequence[] items = new CharSequence[]{"高德地图App", "百度地图App"};
                            DialogUtils.showListDialog((Activity) context, "打开方式", items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    boolean result = false;
                                    int mapType = 0;
                                    double dstLat = address.getLat();
                                    double dstLon = address.getLng();
                                    String marketName = address.getMarketName();
                                    String addr = address.getAddress();
                                    if (which == 0) {
                                        if (dstLat != -1 && dstLon != -1) {
                                            result = NavigationHelper.navigateByAmap((Activity) context, dstLat, dstLon);
                                            mapType = 1;
                                        } else {
                                            ToastUtil.show(context, "目的地坐标为空");
                                        }
                                    } else if (which == 1) {
                                        if (dstLat != -1 && dstLon != -1) {
                                            mapType = 2;
                                            result = NavigationHelper.navigateByBaidu((Activity) context, dstLat, dstLon, marketName);
                                        } else {
                                            ToastUtil.show(context, "目的地坐标为空");
                                        }
                                    }
                                    // mapType stays 0 when coordinates are missing, so only an
                                    // actual navigation attempt is reported, with "1" or "0" for
                                    // its result.
                                    if (mapType != 0) {
                                        LocationReporter.sendOperMap(context, shopOrder.getStatisticShoppingOrderIds(), address.getAddressId(), String.valueOf(dstLat), String.valueOf(dstLon), mapType, result ? "1" : "0");
                                    }
                                }
                            });
                        }
                    }
                }
            } else if (v == itemView) {
                if (listener != null) {
                    listener.onOrderClick(shopOrder);
                }
            } else if (v == recycleView) {
                // Uses the waybill number of the first contained order, so the order list must not
                // be empty here.
                Address address = shopOrder.getAddress();
                RecycleDetailActivity.start(context, address.getAddressId(), ((OrderInfo) shopOrder.getOrders().get(0)).getWayBillNo(), address.getMarketName(), address.getContactName(), address.getContactPhone());
            } else if (v == recordButton) {
                toggleRecord();
            }
        }
    }

    /**
     * Implemented by the screen that hosts the list; each call receives the item last bound to the
     * tapped row.
     */
    public interface OnShopOrderClickListener {
        void onOrderClick(ShopOrder order);

        void onWaveClick(Wave wave);
    }
}
