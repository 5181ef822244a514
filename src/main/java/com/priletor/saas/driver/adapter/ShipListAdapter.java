/*
 * Renders a page of delivery orders as cards in a RecyclerView, in one of two modes fixed by
 * listType when the adapter is built: orders being shipped (1) or already shipped (2). Each holder
 * looks its views up once, then bindOrder fills text and visibility from the current OrderInfo for
 * that mode, including a driver damage-payment area in mode 2. Clicks on the card body, the map
 * area and the recycle area read the holder's last bound order and open a detail screen, a map
 * navigation app or the recycle screen. No items appear until setOrderList supplies a page.
 */
package com.priletor.saas.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elianshang.tools.DateFormatter;
import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.MoneyFormat;
import com.elianshang.tools.ToastUtil;
import com.elianshang.tools.ViewMeasure;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.Address;
import com.priletor.saas.driver.bean.DriverPayInfo;
import com.priletor.saas.driver.bean.OrderInfo;
import com.priletor.saas.driver.bean.OrderListPage;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.tool.NavigationHelper;
import com.priletor.saas.driver.ui.activity.RecycleDetailActivity;
import com.priletor.saas.driver.ui.activity.ShippedDetailActivity;
import com.priletor.saas.driver.ui.activity.ShippingDetailActivity;
import com.priletor.saas.driver.ui.location.LocationReporter;

import java.text.ParseException;

public class ShipListAdapter extends RecyclerView.Adapter {

    /**
     * Used for colors, string formats, screen width and launching screens; detail and map actions
     * only run when it is an Activity.
     */
    private Context context;
    /**
     * Source of every row; while null the list reports zero items.
     */
    private OrderListPage orderListPage;
    // 1: orders being shipped, 2: shipped orders
    private int listType;
    /**
     * Stays null when the first constructor is used, in which case the pay button does nothing
     * when tapped.
     */
    private OnDamagePayListener listener;

    /**
     * Receives the damage order id and the after-sale order id of the row whose pay button was
     * tapped.
     */
    public interface OnDamagePayListener {
        void onDamagePay(String damage_order_id, String afs_order_id);
    }

    public ShipListAdapter(Context context,int listType) {
        this.context = context;
        this.listType = listType;
    }

    /**
     * Same as the other constructor but also wires the damage-payment callback; note the different
     * parameter order.
     */
    public ShipListAdapter(OnDamagePayListener listener,int listType,Context context) {
        this.listener = listener;
        this.listType = listType;
        this.context = context;
    }

    /**
     * attachToRoot is false because RecyclerView attaches the view itself; viewType is ignored
     * since every row uses the same layout.
     */
    public ShipViewHolder createShipViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.ship_list_item, parent, false);
        ShipViewHolder viewHolder = new ShipViewHolder(itemView);
        return viewHolder;
    }

    /**
     * Position maps directly onto the page index, so it must stay below getItemCount.
     */
    public void bindViewHolder(ShipViewHolder holder, int position) {
        holder.bindOrder(orderListPage.get(position));
    }

    public void setOrderList(OrderListPage orderListPage) {
        this.orderListPage = orderListPage;
    }

    @Override
    public int getItemCount() {
        return orderListPage == null ? 0 : orderListPage.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates ShipViewHolder instances.
        bindViewHolder((ShipViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createShipViewHolder(viewGroup, i);
    }

    /**
     * One card; it is its own click listener for the three tappable regions and dispatches on
     * which view was hit.
     */
    class ShipViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private AppCompatTextView orderIdView;
        private AppCompatTextView wayBillView;
        private AppCompatTextView endShipIdView;
        private AppCompatTextView totalCountView;
        private AppCompatTextView timeView;
        private AppCompatTextView nameView;
        private AppCompatTextView phoneView;
        private AppCompatTextView marketView;
        private AppCompatTextView addressView;
        private AppCompatTextView salerView;
        private AppCompatTextView payTypeView;
        private AppCompatTextView totalMoneyView;
        private AppCompatTextView transTimeView;
        private LinearLayout driverPayLayout;
        private TextView unpayView;
        private TextView payButton;
        private TextView driverPayView;
        private TextView driverTimeView;
        /**
         * Holds the order most recently bound, so a click acts on whatever order this recycled
         * holder currently shows.
         */
        private OrderInfo orderInfo;

        /**
         * mainView, mapView and recycleView are the click targets; scalarView mirrors the market
         * name and is never made VISIBLE, only INVISIBLE or GONE.
         */
        private View mainView;
        private View mapView;
        private View recycleView;
        private AppCompatTextView scalarView;

        /**
         * Views are resolved once per holder here, not on every bind.
         */
        public ShipViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        private void bindViews() {
            orderIdView = (AppCompatTextView) itemView.findViewById(R.id.ship_item_orderid);
            wayBillView = (AppCompatTextView) itemView.findViewById(R.id.ship_item_main_shipid);
            endShipIdView = (AppCompatTextView) itemView.findViewById(R.id.ship_item_main_shipid_ed);
            totalCountView = (AppCompatTextView) itemView.findViewById(R.id.ship_item_total_count);
            timeView = (AppCompatTextView) itemView.findViewById(R.id.ship_item_main_time);
            nameView = (AppCompatTextView) itemView.findViewById(R.id.ship_item_main_name);
            phoneView = (AppCompatTextView) itemView.findViewById(R.id.ship_item_main_phone);
            marketView = (AppCompatTextView) itemView.findViewById(R.id.ship_item_main_market);
            addressView = (AppCompatTextView) itemView.findViewById(R.id.ship_item_main_address);
            salerView = (AppCompatTextView) itemView.findViewById(R.id.ship_item_main_saler);
            payTypeView = (AppCompatTextView) itemView.findViewById(R.id.ship_item_pay_type);
            totalMoneyView = (AppCompatTextView) itemView.findViewById(R.id.ship_item_total_money);
            transTimeView = (AppCompatTextView) itemView.findViewById(R.id.ship_item_main_trans_time);
            mainView = itemView.findViewById(R.id.ship_item_main);
            mapView = itemView.findViewById(R.id.ship_item_map);
            scalarView = (AppCompatTextView) itemView.findViewById(R.id.scalar);
            recycleView = itemView.findViewById(R.id.recycle);
            driverPayLayout = (LinearLayout) itemView.findViewById(R.id.ll_driver_pay_item_ship);
            unpayView = (TextView) itemView.findViewById(R.id.tv_driver_unpay_item_ship);
            payButton = (TextView) itemView.findViewById(R.id.btn_driver_pay_item_ship);
            driverPayView = (TextView) itemView.findViewById(R.id.ship_item_main_driver_pay);
            driverTimeView = (TextView) itemView.findViewById(R.id.ship_item_main_driver_time);
            // Only these three regions use the holder listener; the pay button gets a fresh
            // listener on each bind instead.
            mainView.setOnClickListener(this);
            mapView.setOnClickListener(this);
            recycleView.setOnClickListener(this);
        }

        /**
         * Holders are reused across rows, so each branch sets visibility explicitly rather than
         * relying on the layout defaults.
         */
        public void bindOrder(final OrderInfo orderInfo) {
            this.orderInfo = orderInfo;
            // Mode 1 shows the waybill line and map button and hides the arrival time and payment
            // type.
            if (listType == 1) {
                timeView.setVisibility(View.GONE);
                wayBillView.setVisibility(View.VISIBLE);
                payTypeView.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                // Priority orders get a distinct order-number color; the else branch is needed so
                // a recycled holder does not keep that color.
                if (this.orderInfo.is_precedence()) {
                    orderIdView.setTextColor(context.getResources().getColor(R.color.pref_order_color));
                }
                else {
                    orderIdView.setTextColor(context.getResources().getColor(R.color.orange));
                }
                orderIdView.setText("订单号：" + this.orderInfo.getOrderId());
                wayBillView.setText("所属线路号：" + this.orderInfo.getWayBillNo());
                totalCountView.setText(String.format(context.getString(R.string.product_total_num), this.orderInfo.getSkuCount()));
                totalMoneyView.setText("应收金额：￥" + MoneyFormat.format(orderInfo.getMoney()));
            } else if (listType == 2) {
                timeView.setVisibility(View.VISIBLE);
                wayBillView.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                endShipIdView.setVisibility(View.VISIBLE);
                endShipIdView.setText("所属线路号：" + orderInfo.getWayBillNo());
                OrderInfo.ReceiptInfo receiptInfo = orderInfo.getReceiptInfo();
                OrderInfo.ReturnInfo returnInfo = orderInfo.getReturnInfo();
                if (null != receiptInfo) {
                    payTypeView.setVisibility(View.VISIBLE);
                    payTypeView.setText("支付方式：" + orderInfo.getPayTypeName());
                    orderIdView.setText("签收单号：" + receiptInfo.getReceiptOrderId());
                    // The format takes two values: received count, then ordered count.
                    totalCountView.setText(String.format(context.getString(R.string.product_total_receipt_num),
                            receiptInfo.getSkuCount(), orderInfo.getSkuCount()));
                    totalMoneyView.setText("支付金额：￥" + MoneyFormat.format(receiptInfo.getMoney()));
                    try {
                        // Arrival time is in seconds; the long literal makes the millisecond
                        // product long arithmetic, and on a ParseException the text is left
                        // unchanged.
                        timeView.setText("送达时间：" + DateFormatter.format(orderInfo.getArriveAt() * 1000L,
                                "yyyy/MM/dd HH:mm"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (null != returnInfo) {
                    payTypeView.setVisibility(View.GONE);
                    orderIdView.setText("返仓单号：" + returnInfo.getReturnOrderId());
                    totalCountView.setText(String.format(context.getString(R.string.product_total_receipt_num),
                            "0", orderInfo.getSkuCount()));
                    totalMoneyView.setText("支付金额：￥0.00");
                    try {
                        timeView.setText("送达时间：" + DateFormatter.format(orderInfo.getArriveAt() * 1000L,
                                "yyyy/MM/dd HH:mm"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Driver-payment status drives three sequential checks: "0" shows the unpaid
                // amount with the pay button, "1" shows paid amount and time, and null or any
                // other code ends with all of these hidden.
                DriverPayInfo driver_pay_info = orderInfo.getDamage_info().getDriver_pay_info();
                if(driver_pay_info!=null && "0".equals(driver_pay_info.getPay_status())){
                   driverPayLayout.setVisibility(View.VISIBLE);
                   unpayView.setText("司机承担待支付金额:"+driver_pay_info.getUnpay_money());
                   // The listener reads ShipViewHolder.this.orderInfo at click time, so it reports
                   // the ids of the order bound when tapped.
                   payButton.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           if(listener!=null){
                               listener.onDamagePay(ShipViewHolder.this.orderInfo.getDamage_info().getDamage_order_id(),ShipViewHolder.this.orderInfo.getDamage_info().getAfs_order_id());
                           }
                       }
                   });
                    payButton.setVisibility(View.VISIBLE);
                }else{
                    payButton.setVisibility(View.GONE);
                    driverPayLayout.setVisibility(View.GONE);
                }
                // Runs independently of the unpaid check; for status "1" the first block has
                // already hidden the pay layout and button.
                if(driver_pay_info!=null && "1".equals(driver_pay_info.getPay_status())){
                    driverTimeView.setVisibility(View.VISIBLE);
                    driverPayView.setVisibility(View.VISIBLE);
                   driverPayView.setText("司机支付金额:"+driver_pay_info.getPay_money());
                   driverTimeView.setText("司机支付时间:"+driver_pay_info.getPayat());
                }else{
                    driverPayView.setVisibility(View.GONE);
                    driverTimeView.setVisibility(View.GONE);
                }

                // Final override for null or "2"; the pay button is not touched here because "2"
                // already fell into the first else and was hidden there.
                if(driver_pay_info==null || "2".equals(driver_pay_info.getPay_status())){
                    driverPayLayout.setVisibility(View.GONE);
                    driverPayView.setVisibility(View.GONE);
                    driverTimeView.setVisibility(View.GONE);
                }
            }
            // With no address, the four contact and market texts are not rewritten for this row.
            Address address = orderInfo.getAddress();
            if (null != address) {
                nameView.setText("收货联系人：" + address.getContactName());
                phoneView.setText("收货人联系方式：" + address.getContactPhone());
                marketView.setText("超市名称：" + address.getMarketName());
                addressView.setText("收货人地址：" + address.getAddress());
                // Copies the market name so the hidden scalar view takes the same measured height
                // as the market line.
                scalarView.setText(marketView.getText());
            }
            salerView.setText("负责销售：" + orderInfo.getSaleName());
            // The delivery-window line appears only when the text is non-empty, and is hidden
            // otherwise.
            if (!TextUtils.isEmpty(orderInfo.getTrans_time())) {
                transTimeView.setText("配送时间：" + orderInfo.getTrans_time());
			    transTimeView.setVisibility(View.VISIBLE);
            } else {
                transTimeView.setVisibility(View.GONE);
            }
		    // If the market name plus waybill widths exceed the screen width minus 48dp,
		    // scalarView becomes INVISIBLE to reserve a line of height; otherwise GONE. Example: a
		    // 1080px screen where dip2px gives 144px leaves 936px, and 500 + 480 = 980 exceeds it,
		    // so INVISIBLE.
		    if (listType == 1) {
                boolean present = ViewMeasure.measureWidth(marketView) + ViewMeasure.measureWidth(wayBillView) > DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 48);
			    scalarView.setVisibility(present ? AppCompatTextView.INVISIBLE : AppCompatTextView.GONE);
            } else if (listType == 2) {
                // Mode 2 compares against the arrival-time view instead of the waybill view, which
                // is hidden in this mode.
                boolean present = ViewMeasure.measureWidth(marketView) + ViewMeasure.measureWidth(timeView) > DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 48);
                scalarView.setVisibility(present ? AppCompatTextView.INVISIBLE : AppCompatTextView.GONE);
            }
        }

        /**
         * Dispatch is by view identity against the three registered regions.
         */
        @Override
        public void onClick(View v) {
            if (v == mainView) {
                if (null != orderInfo) {
                    // Detail screens are only opened from an Activity context; otherwise the tap
                    // is ignored.
                    if (context instanceof Activity) {
                        if (listType == 1) {
                            // Both modes pass the shipping order id; mode 1 opens the in-progress
                            // detail, mode 2 the shipped detail.
                            ShippingDetailActivity.start((Activity) context, orderInfo.getShippingOrderId());
                        } else if (listType == 2) {
                            ShippedDetailActivity.start(context, orderInfo.getShippingOrderId());
                        }
                    }
                }
            } else if (v == mapView) {
                if (null != orderInfo && context instanceof Activity) {
                    final Address address = orderInfo.getAddress();
                    if (address != null) {
                        // When only one map app is configured, navigation starts directly and is
                        // reported with map type 1, without a chooser.
                        if(ActivityUtil.isAmapOnly()){
                            double latitude = address.getLat();
                            double longitude= address.getLng();
                            String marketName = address.getMarketName();
                            String addressStr = address.getAddress();
                            boolean navigation = false;
                            // A coordinate of -1 marks a missing location; the user gets a toast
                            // and navigation stays false.
                            if (latitude == -1 || longitude == -1) {
                                ToastUtil.show(context,"目的地坐标为空");
                            } else {
                                navigation = NavigationHelper.navigateByAmap((Activity) context, latitude, longitude);
                            }
                            // The map operation is reported even when coordinates are missing,
                            // with "1" only if the navigation call returned true.
                            LocationReporter.sendOperMap(context,orderInfo.getShippingOrderId(),address.getAddressId(), String.valueOf(latitude),String.valueOf(longitude),1,navigation?"1":"0");
                        }else{
                            // Dialog index 0 selects the first map app (type 1) and index 1 the
                            // second (type 2, which also passes the market name).
                            CharSequence [] items = new CharSequence [] {"高德地图App","百度地图App"};
                            DialogUtils.showListDialog((Activity) context,"打开方式", items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    int mapType = 0;
                                    double latitude = address.getLat();
                                    double longitude= address.getLng();
                                    String marketName = address.getMarketName();
                                    String addressStr = address.getAddress();
                                    boolean navigation = false;
                                    if (which == 0) {
                                        mapType = 1; //高德
                                        if (latitude == -1 || longitude == -1) {
                                            ToastUtil.show(context,"目的地坐标为空");
                                        } else {
                                            navigation = NavigationHelper.navigateByAmap((Activity) context, latitude, longitude);
                                        }
                                    } else if (which == 1) {
                                        mapType = 2; //百度
                                        if (latitude == -1 || longitude == -1) {
                                            ToastUtil.show(context,"目的地坐标为空");
                                        } else {
                                            navigation = NavigationHelper.navigateByBaidu((Activity) context, latitude, longitude,marketName);
                                        }
                                    }
                                    // Only a recognised choice is reported; any other index leaves
                                    // mapType at 0 and sends nothing.
                                    if(mapType!=0){
                                        LocationReporter.sendOperMap(context,orderInfo.getShippingOrderId(),address.getAddressId(), String.valueOf(latitude),String.valueOf(longitude),mapType,navigation?"1":"0");
                                    }
                                }
                            });
                        }
                    }
                }
            } else if (v == recycleView) {
                // Opens the recycle screen for this stop using address id, waybill number, market
                // name and contact; it takes a plain Context, so no Activity check is made.
                Address address = orderInfo.getAddress();
                if (address != null) {
                    RecycleDetailActivity.start(context,address.getAddressId(),orderInfo.getWayBillNo(),address.getMarketName(),address.getContactName(),address.getContactPhone());
                }
            }
        }
    }


}
