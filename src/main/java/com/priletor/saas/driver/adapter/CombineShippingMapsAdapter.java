/*
 * Feeds a RecyclerView with two kinds of rows from two lists: combined shop orders first, then
 * waves, with positions past the orders mapped onto the waves. getItemViewType picks type 1 for
 * order positions and 2 for the rest, createItemViewHolder builds the matching holder, and
 * bindItemViewHolder passes the item to that holder's bind. Order rows fill a nested list of
 * order-number entries whose taps open detail screens, and their map button starts navigation
 * either directly or through a choice dialog. Both row kinds share the one ItemClickListener given
 * at construction, which receives whole-row taps.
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

import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.ToastUtil;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.Address;
import com.priletor.saas.driver.bean.CombineShopOrder;
import com.priletor.saas.driver.bean.CombineShopOrderList;
import com.priletor.saas.driver.bean.Wave;
import com.priletor.saas.driver.bean.WavePage;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.tool.NavigationHelper;
import com.priletor.saas.driver.ui.activity.AfterSalesShippingDetailActivity;
import com.priletor.saas.driver.ui.activity.CombineShippingDetailActivity;

import java.util.List;

/**
 * Lists combined shop orders for the map screen, then the waves. Each order row shows one shop's
 * contact details and its order numbers, and passes taps on to the ItemClickListener.
 */
public class CombineShippingMapsAdapter extends RecyclerView.Adapter {
    /**
     * May be null; getItemCount, getItemViewType and the wave offset in bindItemViewHolder all
     * treat a null list as empty.
     */
    private CombineShopOrderList orders;
    private WavePage.WaveList waves;
    /**
     * Handed to every holder, and both holders check it for null before calling it.
     */
    private ItemClickListener listener;

    public CombineShippingMapsAdapter(CombineShopOrderList orders, WavePage.WaveList waves, ItemClickListener listener) {
        this.orders = orders;
        this.waves = waves;
        this.listener = listener;
    }

    /**
     * Any view type other than 1 or 2 yields null, but getItemViewType only returns those two
     * values, so onCreateViewHolder never reaches that branch.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        if(viewType == 1)
            return new OrderViewHolder(parent, listener);
        else if(viewType == 2)
            return new WaveViewHolder(parent, listener);
        else
            return null;
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position){
        // A null holder is skipped, so a view type with no holder binds nothing. Waves follow the
        // orders, as getItemViewType splits the positions.
        if(holder != null){
            if(getItemViewType(position) == 1)
                holder.bind(orders.get(position));
            else
                holder.bind(waves.get(position - (orders == null ? 0 : orders.size())));
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the number of orders plus waves, and a null list counts as empty.
        int count = 0;

        if(orders != null)
            count += orders.size();
        if(waves != null)
            count += waves.size();

        return count;
    }

    // 1: order item, 2: wave item
    @Override
    public int getItemViewType(int position) {
        // Example: with 3 orders, positions 0 to 2 are type 1 and position 3 onward is type 2;
        // with null orders every position is a wave.
        return (orders != null && position < orders.size()) ? 1 : 2;
    }

    /**
     * Receives whole-row taps only; the order holder handles its map button and its order-number
     * entries itself, so those taps do not reach this listener.
     */
    public interface ItemClickListener{
        public void onOrderClick(CombineShopOrder order);

        public void onWaveClick(Wave wave);
    }

    /**
     * Keeps the bound order so onClick can read its address and hand it to the listener; the map
     * button and the row itself both route to the same onClick.
     */
    private class OrderViewHolder extends ItemViewHolder<CombineShopOrder> implements View.OnClickListener{

        private CombineShopOrder order;
        private ItemClickListener listener;
        /**
         * Taken from the parent at creation; the click handlers cast it to Activity to start
         * screens and show dialogs.
         */
        private Context context;
        private AppCompatTextView marketNameView;
        private AppCompatTextView masterView;
        private AppCompatTextView phoneView;
        private AppCompatTextView addressView;
        private View mapButton;
        private LinearLayout orderIdContainer;

        public OrderViewHolder(ViewGroup parent, ItemClickListener listener) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.combine_ship_map_list_item, parent, false));
            this.listener = listener;
            this.context = parent.getContext();

            marketNameView = (AppCompatTextView) this.itemView.findViewById(R.id.market_name);
            masterView = (AppCompatTextView) this.itemView.findViewById(R.id.shop_master);
            phoneView = (AppCompatTextView) this.itemView.findViewById(R.id.shop_phone);
            addressView = (AppCompatTextView) this.itemView.findViewById(R.id.shop_address);
            mapButton = this.itemView.findViewById(R.id.tomap);
            orderIdContainer = (LinearLayout) this.itemView.findViewById(R.id.order_id_container);

            // Both views share this holder as their listener, and onClick tells them apart by
            // identity.
            mapButton.setOnClickListener(this);
            this.itemView.setOnClickListener(this);
        }
        /**
         * Rebuilds the order-number list from scratch on each bind; the container is cleared first
         * so a recycled row does not keep the previous order's entries. Each order adds one entry
         * with its parent id and one text line per child id, plus a 2 dp dashed separator after
         * every entry except the last, so 3 orders give 3 entries and 2 separators.
         */
        private void renderOrders(final List<CombineShopOrder.Order> orders, final String routeId){
            orderIdContainer.removeAllViews();
            for(int i=0; i<orders.size(); i++){
                View item = LayoutInflater.from(context).inflate(R.layout.combine_order_id_tv,null);
                // type "3" is an after-sales return order
                if ("3".equals(orders.get(i).getType())){
                    // Type 3 entries list their parent and child ids under the return label and
                    // open the after-sales detail screen with only the parent id.
                    final CombineShopOrder.Order mOrder = orders.get(i);
                    ((TextView)item.findViewById(R.id.tv_parent_id_combine)).setText("售后退货单号:"+mOrder.getParent_id());
                    ((TextView)item.findViewById(R.id.tv_tips_id_combine)).setText("查看详情");
                    LinearLayout ll_container = (LinearLayout)item.findViewById(R.id.ll_container_combine);

                    for (int ii=0;ii<mOrder.getChildrenId().size();ii++){
                        AppCompatTextView appCompatTextView =  (AppCompatTextView)LayoutInflater.from(context).inflate(R.layout.order_id_tv,null);
                        appCompatTextView.setText("售后退货单号:"+mOrder.getChildrenId().get(ii));
                        appCompatTextView.setClickable(false);
                        ll_container.addView(appCompatTextView);
                    }
                    item.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String parent_id = mOrder.getParent_id();
                            AfterSalesShippingDetailActivity.launch((Activity)context,parent_id);

                        }
                    });
                    orderIdContainer.addView(item);
                    View line = LayoutInflater.from(context).inflate(R.layout.order_id_dashline,null);
                    line.setClickable(false);
                    if(i != orders.size() - 1)
                        orderIdContainer.addView(line, new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 2)));

                }else {
                    // Every other type uses the combined-order labels and opens the combined
                    // detail screen for a result, passing along the route id given to
                    // renderOrders.
                    final CombineShopOrder.Order mOrder = orders.get(i);
                    ((TextView)item.findViewById(R.id.tv_parent_id_combine)).setText("主单号:"+mOrder.getParent_id());
                    ((TextView)item.findViewById(R.id.tv_tips_id_combine)).setText("查看合单详情");
                    LinearLayout ll_container = (LinearLayout)item.findViewById(R.id.ll_container_combine);

                    for (int ii=0;ii<mOrder.getChildrenId().size();ii++){
                        AppCompatTextView appCompatTextView =  (AppCompatTextView)LayoutInflater.from(context).inflate(R.layout.order_id_tv,null);
                        appCompatTextView.setText("子单号:"+mOrder.getChildrenId().get(ii));
                        appCompatTextView.setClickable(false);
                        ll_container.addView(appCompatTextView);
                    }
                    item.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String parent_id = mOrder.getParent_id();
                            // With more than one child the child id sent is "0"; with exactly one
                            // child, that child's own id is sent.
                            String child_id = mOrder.getChildrenId().size()>1?"0":(String)mOrder.getChildrenId().get(0);
                            CombineShippingDetailActivity.startForResult((Activity)context,parent_id,child_id,routeId);

                        }
                    });
                    orderIdContainer.addView(item);
                    View line = LayoutInflater.from(context).inflate(R.layout.order_id_dashline,null);
                    line.setClickable(false);
                    if(i != orders.size() - 1)
                        orderIdContainer.addView(line, new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 2)));

                }
            }
        }

        @Override
        public void bind(CombineShopOrder order) {
            // Stored before rendering so that later clicks act on the order now shown.
            this.order = order;

            Address address = order.getAddress_info();

            marketNameView.setText("客户名称：" + address.getMarketName());
            masterView.setText("收货人：" + address.getContactName());
            phoneView.setText("收货人电话：" + address.getContactPhone());
            addressView.setText("收货人地址：" + address.getAddress());
            // The route id is carried through to the detail screen that each non-return entry
            // opens.
            renderOrders(order.getFid_list(), order.getroute_id());

        }

        @Override
        public void onClick(View v) {
            // Navigation runs only with a bound order, an Activity context and a non-null address;
            // in any other case the tap is ignored.
            if(v == mapButton){
                if (order != null && context instanceof Activity) {
                    final Address address = order.getAddress_info();
                    if (address != null) {
                        // When ActivityUtil.isAmapOnly() is true, navigation starts at once
                        // through navigateByAmap; otherwise a two-item dialog lets the driver
                        // choose the app.
                        if (ActivityUtil.isAmapOnly()) {
                            double latitude = address.getLat();
                            double longitude = address.getLng();
                            String marketName = address.getMarketName();
                            String addressString = address.getAddress();

                            // A latitude or longitude of -1 counts as missing coordinates, and the
                            // tap then only shows a toast.
                            if(latitude == -1 || longitude == -1){
                                ToastUtil.show(context, "目的地坐标为空");
                            }
                            else{
                                NavigationHelper.navigateByAmap((Activity) context, latitude, longitude);
                            }
                        } else {
                            final CharSequence[] mapArray = {"高德地图App", "百度地图App"};
                            DialogUtils.showListDialog((Activity) context, "打开方式"
                                    , mapArray, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            double latitude = address.getLat();
                                            double longitude = address.getLng();
                                            String marketName = address.getMarketName();
                                            String addressString = address.getAddress();

                                            int mapIndex = 0;

                                            // which is the tapped index in mapArray: 0 calls
                                            // navigateByAmap, and 1 calls navigateByBaidu, which
                                            // also receives the market name. Both options apply
                                            // the same -1 coordinate check.
                                            if(which == 0){
                                                if(latitude == -1 || longitude == -1){
                                                    ToastUtil.show(context, "目的地坐标为空");
                                                }
                                                else{
                                                    mapIndex = 1;
                                                    NavigationHelper.navigateByAmap((Activity) context, latitude, longitude);
                                                }
                                            }
                                            else if(which == 1){
                                                if(latitude == -1 || longitude == -1){
                                                    ToastUtil.show(context, "目的地坐标为空");
                                                }
                                                else{
                                                    mapIndex = 2;
                                                    NavigationHelper.navigateByBaidu((Activity) context, latitude, longitude, marketName);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
            else if(v == this.itemView){
                // Row taps hand the listener the order last passed to bind.
                if(listener != null){
                    listener.onOrderClick(order);
                }
            }
        }
    }

    /**
     * Shows a wave's market name, its address and an optional time line, and forwards row taps to
     * onWaveClick.
     */
    private class WaveViewHolder extends ItemViewHolder<Wave> implements View.OnClickListener{

        private Wave wave;
        private AppCompatTextView marketNameView;
        private AppCompatTextView addressView;
        private AppCompatTextView transTimeView;
        private ItemClickListener listener;

        public WaveViewHolder(ViewGroup parent, ItemClickListener listener) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ship_map_wave_list_item, parent, false));
            this.listener = listener;

            marketNameView = (AppCompatTextView) this.itemView.findViewById(R.id.market_name);
            addressView = (AppCompatTextView) this.itemView.findViewById(R.id.shop_address);
            transTimeView = (AppCompatTextView) this.itemView.findViewById(R.id.trans_time);
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void bind(Wave wave) {
            this.wave = wave;

            // A non-empty soUserId is followed by two spaces and placed before the market label;
            // an empty or null one adds nothing.
            String soUserId = TextUtils.isEmpty(wave.getSoUserId()) ? "" : wave.getSoUserId() + " " + " ";
            marketNameView.setText(soUserId + "超市名称：" + wave.getMarketName());
            addressView.setText("收货人地址：" + wave.getAddress());

            // The time line joins the delivery time and getWheelbarrowf() with no separator
            // between them. When both are empty the view is hidden, so a recycled row does not
            // show a stale time.
            StringBuilder timeBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(wave.getTransTime())) {
                timeBuilder.append("配送时间：" + wave.getTransTime());
            }
            if (!TextUtils.isEmpty(wave.getWheelbarrowf())) {
                timeBuilder.append(wave.getWheelbarrowf());
            }

            if (!TextUtils.isEmpty(timeBuilder.toString())) {
                transTimeView.setText(timeBuilder.toString());
                transTimeView.setVisibility(View.VISIBLE);
            } else {
                transTimeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if(v == this.itemView){
                if(listener != null){
                    listener.onWaveClick(wave);
                }
            }
        }
    }

    /**
     * Lets the adapter bind either row kind through one bind call. bindItemViewHolder calls bind
     * on the raw type, so the item it passes must match the holder that getItemViewType chose.
     */
    public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder{

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(T bean);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ItemViewHolder subclasses.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
