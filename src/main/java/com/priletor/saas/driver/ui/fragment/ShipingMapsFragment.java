/*
 * Shows a driver's delivery stops on an AMap map, with a list panel that slides up beneath it, and
 * tracks the device position. Each resume runs refreshData, which loads waves, then shop orders,
 * then combined orders. Each task's success handler starts the next one, and CombineOrderTask ends
 * the chain in onDataLoaded. That step fills the list, places the pins, records the orders
 * locally, fits the camera and starts one location fix. The waves, shopOrders and markers fields
 * are shared: markers holds shop-order pins first and wave pins after, and marker taps map a pin's
 * position back to its data by that order.
 */
package com.priletor.saas.driver.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.Logger;
import com.elianshang.tools.NetworkUtils;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.adapter.CombineShippingMapsAdapter;
import com.priletor.saas.driver.adapter.ShippingMapsAdapter;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.CombineShopOrder;
import com.priletor.saas.driver.bean.CombineShopOrderList;
import com.priletor.saas.driver.bean.OrderInfo;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.bean.ShopOrder;
import com.priletor.saas.driver.bean.ShopOrderList;
import com.priletor.saas.driver.bean.Wave;
import com.priletor.saas.driver.bean.WavePage;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.ui.BaseFragment;
import com.priletor.saas.driver.ui.activity.ShippingListActivity;
import com.priletor.saas.driver.ui.activity.WaveListActivity;
import com.priletor.saas.driver.ui.view.DividerItemDecoration;
import com.priletor.saas.driver.ui.view.EmbarkScheduleView;
import com.priletor.saas.driver.ui.widget.TabBackgroundDrawable;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own listener for view clicks, location results, map and marker taps, location-source
 * activation, adapter callbacks and schedule button events, so every callback works on the same
 * fields below.
 */
public class ShipingMapsFragment extends BaseFragment implements View.OnClickListener, AMapLocationListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, LocationSource, CombineShippingMapsAdapter.ItemClickListener, ShippingMapsAdapter.OnShopOrderClickListener, EmbarkScheduleView.ScheduleBtnListener {
    private MapView mapView;
    private AMap map;
    private MenuItem nonetMenuItem;
    private AMapLocationClient locationClient;
    private View pullBar;
    private View subOrderList;
    private ImageView arrowIcon;
    /**
     * One third of the screen height in pixels, set in initViews. It is the height of both lists,
     * the hidden panel's negative bottom margin and the slide distance; on a 1920 px screen it is
     * 640.
     */
    private int listHeight;
    /**
     * True from expandPanel until collapsePanel; pull-bar and map taps read it to choose the
     * direction.
     */
    private boolean isExpanded;
    private RecyclerView shopOrderList;
    private RecyclerView combineOrderList;
    private View dispatchLayout;
    /**
     * Set to null when a ShopOrderTask is built and replaced by its result; its order fixes the
     * first entries of markers.
     */
    private ShopOrderList shopOrders;
    private CombineShopOrderList combineShopOrders;
    private LocationSource.OnLocationChangedListener locationListener;
    /**
     * Own-position pin, kept out of markers so the index arithmetic over shop orders and waves is
     * not shifted.
     */
    private Marker myLocationMarker;
    /**
     * Pin currently drawn with its selected icon, or null after a map tap clears it.
     */
    private Marker selectedMarker;
    private AppCompatTextView numberTextView;
    private DispatchTask dispatchTask;
    /**
     * Pins in display order, shop orders first and then waves; a tapped pin's position in this
     * list is how it is mapped back to its data.
     */
    private ArrayList<Marker> markers;
    /**
     * When true, a location fix only moves the own-position pin and leaves the camera alone.
     * onDataLoaded sets it after fitting bounds, and activate clears it.
     */
    private boolean isCameraFixed;
    private WaveTask waveTask;
    private ShopOrderTask shopOrderTask;
    private CombineOrderTask combineOrderTask;
    /**
     * Flattened wave pages, minus every wave sharing an address id with a loaded shop order or
     * combined order; null while a WaveTask runs or after it fails.
     */
    private WavePage.WaveList waves;
    private EmbarkScheduleView schedule;
    private View scheduleBtn;
    private RelativeLayout listTab, combineTab;

    private LinearLayout switchLayout;
    private TabBackgroundDrawable tabBackground;

    /**
     * Row totals (waves plus orders) of the last adapter set on each list; switchTab shows them in
     * the header.
     */
    private int shopOrderCount = 0;
    private int combineOrderCount = 0;

    /**
     * Inflates the layout and wires the schedule button and toolbar menu. MapView.onCreate must
     * receive the saved state here, before initMap in onActivityCreated asks it for the map. Both
     * menu handlers return false after opening their screen.
     */
    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.fragment_shipping_map, viewGroup, false);
        mapView = (MapView) v.findViewById(R.id.shipping_map_view);
        schedule = (EmbarkScheduleView) v.findViewById(R.id.schedule);
        scheduleBtn = v.findViewById(R.id.schedule_btn);
        scheduleBtn.setOnClickListener(this);
        schedule.setOnScheduleBtnListener(this);
        mapView.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_fragment_nonet);
        // This item is visible only when no network is available; onResume and some retries
        // recheck it.
        nonetMenuItem = toolbar.getMenu().findItem(R.id.action_nonet);
        nonetMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ShippingListActivity.start(getContext());
                return false;
            }
        });

        toolbar.getMenu().findItem(R.id.action_delivery_today).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                WaveListActivity.start(getContext());
                return false;
            }
        });
        return v;
    }

    @Override
    protected boolean useLoadLayout() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Both steps use views of the inflated layout, and initMap needs the MapView created in
        // createContentView, so they run here rather than earlier.
        super.onActivityCreated(savedInstanceState);
        initMap();
        initViews();
    }

    @Override
    public void onOrderClick(ShopOrder shopOrder) {
    }

    @Override
    public void onWaveClick(Wave wave) {

    }

    @Override
    public void onOrderClick(CombineShopOrder combineShopOrder) {
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity: the pull bar toggles the panel, and each tab shows its
        // own list.
        if (pullBar == v) {
            if (isExpanded) {
                collapsePanel();
            } else {
                expandPanel();
            }
        } else if (scheduleBtn == v) {
            schedule.showRebookDialog();
        } else if (v == listTab) {
            switchTab(0);
        } else if (v == combineTab) {
            switchTab(1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView must get the fragment's lifecycle calls itself; these guards forward save,
        // pause, resume and destroy only once it exists.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Each pending task is cancelled and the location client destroyed, and every field is
        // cleared so nothing refers to them after destruction.
        if (dispatchTask != null) {
            dispatchTask.cancel();
            dispatchTask = null;
        }
        if (shopOrderTask != null) {
            shopOrderTask.cancel();
            shopOrderTask = null;
        }
        if (combineOrderTask != null) {
            combineOrderTask.cancel();
            combineOrderTask = null;
        }
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        if (waveTask != null) {
            waveTask.cancel();
            waveTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // Network state is checked on each resume, and the whole load chain restarts every time
        // the fragment comes back.
        nonetMenuItem.setVisible(!NetworkUtils.isNetworkAvailable(getContext()));
        refreshData();
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map calls this for its location source. Clearing isCameraFixed lets the next fix
        // centre the camera until data is loaded.
        this.locationListener = onLocationChangedListener;
        isCameraFixed = false;
        startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Logger.log("定位成功");
        if (aMapLocation != null) {
            // An error code of 0 marks a usable fix; any other result is only logged with its code
            // and text.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // Zoom level 16 around the fix, applied only until loaded data has fitted the
                // camera.
                if (!isCameraFixed) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                }
                // The previous own-position pin is removed so that only one stays on the map.
                if (myLocationMarker != null) {
                    myLocationMarker.remove();
                    myLocationMarker = null;
                }
                myLocationMarker = addMarker(latLng, BitmapDescriptorFactory.fromResource(R.drawable.location_my));
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void deactivate() {
        // Stops the current client; startLocation builds a fresh one the next time it runs.
        locationClient.stopLocation();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map clears the selection and restores both lists to everything loaded,
        // undoing the single-item lists a marker tap made.
        if (isExpanded) {
            collapsePanel();
        }
        if (selectedMarker != null) {
            resetSelectedMarker();
            selectedMarker = null;
        }
        showShopOrders(waves, shopOrders);
        showCombineOrders(waves, combineShopOrders);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Tapping the already selected pin or the own-position pin changes nothing and consumes
        // the tap. The own-position pin is not in markers, so indexOf would give -1 for it.
        if (marker.equals(selectedMarker) || marker.equals(myLocationMarker)) {
            return true;
        } else {
            resetSelectedMarker();
            // Shop-order pins come first. With 3 shop orders and 2 waves, index 1 is shop order 2
            // (icon number 2), and index 4 is wave 4 - 3 = 1, the second wave.
            int index = markers.indexOf(marker);
            ShopOrderList shopOrders = new ShopOrderList();
            WavePage.WaveList waveList = new WavePage.WaveList();
            if (this.shopOrders != null) {
                if (this.shopOrders.size() > index) {
                    marker.setIcon(createNumberIcon(index + 1, true));
                    selectedMarker = marker;
                    shopOrders.add(this.shopOrders.get(index));
                } else {
                    Wave wave = waves.get(index - this.shopOrders.size());
                    marker.setIcon(createWaveIcon(wave, true));
                    selectedMarker = marker;
                    waveList.add(wave);
                }
            } else if (waves != null && waves.size() > index) {
                Wave wave = waves.get(index);
                marker.setIcon(createWaveIcon(wave, true));
                selectedMarker = marker;
                waveList.add(wave);
            }
            // The shop list now holds only the tapped shop order or the tapped wave, or nothing if
            // neither branch matched.
            showShopOrders(waveList, shopOrders);
            // Combined orders have no pins (addOrderMarkers), so the combined list keeps only the
            // tapped wave, if a wave was tapped.
            CombineShopOrderList combineShopOrders = new CombineShopOrderList();
            WavePage.WaveList waveList1 = new WavePage.WaveList();
            waveList1.addAll(waveList);
            showCombineOrders(waveList1, combineShopOrders);
            // expandPanel also switches to the first tab, so the shop list is the one shown.
            expandPanel();
        }
        // Returning false lets the map's own marker-click handling run as well.
        return false;
    }

    /**
     * Renders a 17 by 21 dp TextView into a marker bitmap: the number in white 14 dp text on the
     * normal or selected pin background. Callers pass index + 1, so the first shop order shows 1.
     */
    private BitmapDescriptor createNumberIcon(int number, boolean selected) {
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dip2px(getActivity(), 17), DensityUtil.dip2px(getActivity(), 21)));
        textView.setBackgroundResource(selected ? R.drawable.market_location_selected : R.drawable.market_location);
        textView.setGravity(Gravity.CENTER | Gravity.TOP);
        textView.setText(String.valueOf(number));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(getContext().getResources().getColor(R.color.white));
        return BitmapDescriptorFactory.fromView(textView);
    }

    private void initMap() {
        // Registers this fragment as the map's click, marker and location-source handler. Zoom and
        // compass controls are hidden; the my-location button and the scale are shown.
        map = mapView.getMap();
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setLocationSource(this);
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScaleControlsEnabled(true);
    }

    private void initViews() {
        ((AppCompatTextView) findViewById2(R.id.toolbar_title)).setText("发货单");
        pullBar = findViewById2(R.id.pull_bar);
        pullBar.setOnClickListener(this);
        numberTextView = (AppCompatTextView) findViewById2(R.id.number_textview);
        shopOrderList = (RecyclerView) findViewById2(R.id.shoporder_list);
        combineOrderList = (RecyclerView) findViewById2(R.id.combine_shoporder_list);
        dispatchLayout = findViewById2(R.id.dispath_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        shopOrderList.setLayoutManager(layoutManager);
        shopOrderList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, DensityUtil.dip2px(getActivity(), 10), R.color.transparent));
        combineOrderList.setLayoutManager(layoutManager1);
        combineOrderList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, DensityUtil.dip2px(getActivity(), 10), R.color.transparent));
        arrowIcon = (ImageView) findViewById2(R.id.arrow);
        subOrderList = findViewById2(R.id.sub_order_list);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shopOrderList.getLayoutParams();
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) combineOrderList.getLayoutParams();
        // Both lists get a third of the screen height. The container's bottom margin of
        // -listHeight pushes it below the visible area until expandPanel slides it up by the same
        // amount.
        listHeight = DensityUtil.getScreenHeight(getActivity()) / 3;
        layoutParams.height = listHeight;
        shopOrderList.setLayoutParams(layoutParams);
        layoutParams2.height = listHeight;
        combineOrderList.setLayoutParams(layoutParams2);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) subOrderList.getLayoutParams();
        lp.setMargins(0, 0, 0, -listHeight);
        subOrderList.setLayoutParams(lp);

        // The tab strip is made visible only while the panel is expanded.
        switchLayout = (LinearLayout) findViewById2(R.id.ll_switch);
        listTab = (RelativeLayout) findViewById2(R.id.rl_tab_list_map_frg);
        combineTab = (RelativeLayout) findViewById2(R.id.rl_tab_combine_map_frg);
        listTab.setOnClickListener(this);
        combineTab.setOnClickListener(this);
    }

    /**
     * Starts from the wave request, which chains on to shop orders and then to combined orders.
     */
    private void refreshData() {
        if (schedule != null) {
            schedule.loadSchedule();
        }
        loadWaves(false);
    }

    private void startLocation() {
        // Called from activate and at the end of every completed data load.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix per start. Each call stops and releases the previous client before building a
        // new one.
        option.setOnceLocation(true);
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getContext());
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    private void expandPanel() {
        // Rotates the arrow to 180 degrees and slides the container up by listHeight over 250 ms.
        // It then raises the map's bottom margin to half a list height: with listHeight 640, the
        // margin is 320 px.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(arrowIcon, "rotation", 0, 180);
        ObjectAnimator translation = ObjectAnimator.ofFloat(subOrderList, "translationY", 0, -listHeight);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(rotation, translation);
        set.setDuration(250);
        set.start();
        isExpanded = true;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, listHeight / 2);
        mapView.setLayoutParams(layoutParams);

        switchLayout.setVisibility(View.VISIBLE);
        switchTab(0);
    }

    private void collapsePanel() {
        // Reverses expandPanel: arrow back to 0, container back to translation 0, map margin to 0
        // and tab strip hidden. It does not check isExpanded, so each caller does.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(arrowIcon, "rotation", 180, 0);
        ObjectAnimator translation = ObjectAnimator.ofFloat(subOrderList, "translationY", -listHeight, 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(rotation, translation);
        set.setDuration(250);
        set.start();
        isExpanded = false;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        mapView.setLayoutParams(layoutParams);
        switchLayout.setVisibility(View.GONE);
    }

    private Marker addMarker(LatLng latLng, BitmapDescriptor markerIcon) {
        // An anchor of 0.5, 0.5 centres the icon on the coordinate.
        Marker marker = map.addMarker(new MarkerOptions().position(latLng).icon(markerIcon).anchor(0.5f, 0.5f));
        return marker;
    }

    private void updateDispatchVisibility() {
        // The dispatch bar shows only when the loaded shop-order list reports is_begin. Its click
        // starts a DispatchTask, and the listener is set again on every call.
        if (shopOrders != null && shopOrders.is_begin()) {
            dispatchLayout.setVisibility(View.VISIBLE);
            dispatchLayout.findViewById(R.id.start_dispatch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dispatchTask = new DispatchTask(getContext());
                    dispatchTask.start();
                }
            });
        } else {
            dispatchLayout.setVisibility(View.GONE);
        }
    }

    private void fitMapBounds() {
        try {
            // Collects every wave and shop-order position into one bounds and applies it with 30
            // px padding. Any exception from building or applying it is printed, and the camera
            // stays where it was.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (waves != null) {
                for (int index = 0; index < waves.size(); index++) {
                    builder.include(new LatLng(waves.get(index).getLat(), waves.get(index).getLng()));
                }
            }
            if (shopOrders != null) {
                for (int index = 0; index < shopOrders.size(); index++) {
                    builder.include(new LatLng(shopOrders.get(index).getAddress().getLat(), shopOrders.get(index).getAddress().getLng()));
                }
            }
            LatLngBounds bounds = builder.build();
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetSelectedMarker() {
        // Restores the unselected icon using the same shop-orders-first index mapping as
        // onMarkerClick; callers clear selectedMarker themselves.
        if (selectedMarker != null) {
            int index = markers.indexOf(selectedMarker);
            if (shopOrders != null) {
                if (shopOrders.size() > index) {
                    selectedMarker.setIcon(createNumberIcon(index + 1, false));
                } else {
                    selectedMarker.setIcon(createWaveIcon(waves.get(index - shopOrders.size()), false));
                }
            } else if (waves != null && waves.size() > index) {
                selectedMarker.setIcon(createWaveIcon(waves.get(index), false));
            }
        }
    }

    private void showShopOrders(WavePage.WaveList waveList, ShopOrderList shopOrders) {
        // Makes the panel visible and builds a fresh adapter on each call, storing the row total
        // for the tab header. With 2 waves and 3 shop orders the total is 5; a null argument
        // counts as 0.
        int count = 0;
        pullBar.setClickable(true);
        subOrderList.setVisibility(View.VISIBLE);
        if (waveList != null) {
            count += waveList.size();
        }
        if (shopOrders != null) {
            count += shopOrders.size();
        }
        ShippingMapsAdapter adapter = new ShippingMapsAdapter(shopOrders, waveList, this);
        this.shopOrderCount = count;
        shopOrderList.setAdapter(adapter);
    }

    private void showCombineOrders(WavePage.WaveList waveList, CombineShopOrderList combineShopOrderList) {
        // Same as showShopOrders, but for the combined list and combineOrderCount.
        int count = 0;
        pullBar.setClickable(true);
        subOrderList.setVisibility(View.VISIBLE);
        if (waveList != null) {
            count += waveList.size();
        }
        if (combineShopOrderList != null) {
            count += combineShopOrderList.size();
        }
        CombineShippingMapsAdapter adapter = new CombineShippingMapsAdapter(combineShopOrderList, waveList, this);
        this.combineOrderCount = count;
        combineOrderList.setAdapter(adapter);
    }

    private BitmapDescriptor createWaveIcon(Wave wave, boolean selected) {
        // A 20 dp circle showing the wave's seq text, red-white when selected and grey-white
        // otherwise.
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dip2px(getActivity(), 20), DensityUtil.dip2px(getActivity(), 20)));
        textView.setBackgroundResource(selected ? R.drawable.circle_red_white : R.drawable.circle_grey_white);
        textView.setGravity(Gravity.CENTER);
        textView.setText(wave.getSeq());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        return BitmapDescriptorFactory.fromView(textView);
    }

    private void reportShopOrders(ShopOrderList shopOrders) {
        // Saves one record per OrderInfo of each shop order, passing the shop's market name with
        // the shipping order id and order id. A shop order whose order list is null adds nothing.
        if (shopOrders != null) {
            for (ShopOrder shopOrder : shopOrders) {
                ArrayList<OrderInfo> orderInfos = shopOrder.getOrders();
                if (orderInfos != null) {
                    for (OrderInfo orderInfo : orderInfos) {
                        DbManager.noNetShippingDao.save(shopOrder.getAddress().getMarketName(), orderInfo.getShippingOrderId(), orderInfo.getOrderId());
                    }
                }
            }
        }
    }

    /**
     * Runs at the end of each completed chain. Pins are rebuilt before the camera is fitted.
     * isCameraFixed is set before startLocation, so the fix it triggers only moves the
     * own-position pin. An open panel is collapsed because the lists were just reset to all loaded
     * data.
     */
    private void onDataLoaded() {
        showShopOrders(waves, shopOrders);
        addOrderMarkers();
        reportShopOrders(shopOrders);
        loadLayout.showContentOnly();
        updateDispatchVisibility();
        fitMapBounds();
        isCameraFixed = true;
        if (isExpanded) {
            collapsePanel();
        }
        startLocation();
    }

    private void loadWaves(boolean showProgress) {
        // Building the task clears waves before the request starts.
        waveTask = new WaveTask(getActivity(), true, showProgress);
        waveTask.start();
    }

    private void loadShopOrders(boolean showProgress) {
        shopOrderTask = new ShopOrderTask(getActivity(), true, showProgress);
        shopOrderTask.start();
    }

    private void loadCombineOrders(boolean showProgress) {
        combineOrderTask = new CombineOrderTask(getActivity(), true, showProgress);
        combineOrderTask.start();
    }

    @Override
    public void onScheduleShown() {
        // The schedule button is hidden while the schedule view is open and shown again when it
        // closes.
        scheduleBtn.setVisibility(View.GONE);
    }

    @Override
    public void onScheduleHidden() {
        scheduleBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the begin-route request. On its result it hides the dispatch bar and reloads shop
     * orders, which runs the rest of the chain through combined orders to onDataLoaded; waves are
     * not reloaded.
     */
    private class DispatchTask extends BaseNetTask {

        public DispatchTask(Context context) {
            super(context, true, true, false);
        }

        @Override
        public HttpResponse<ResponseState> doInBackground() {
            return ApiClient.beginRoute();
        }

        public void onDispatchDone(int responseCode, ResponseState responseState) {
            dispatchLayout.setVisibility(View.GONE);
            loadShopOrders(false);
        }

        @Override
        public void netErr(int responseCode, String desc) {
            super.netErr(responseCode, desc);
        }

        @Override
        public void onPostExecute(int responseCode, BaseBean bean) {
            onDispatchDone(responseCode, (ResponseState) bean);
        }

    }

    /**
     * First step of the load chain. netErr and dataNull still go on to shop orders with waves left
     * null, so shop orders can still be shown. netNull stops the chain and offers a retry of the
     * whole refresh.
     */
    class WaveTask extends BaseNetTask {
        private boolean showProgress;

        public WaveTask(Context context, boolean showLoading, boolean showProgress) {
            super(context, showLoading);
            this.showProgress = showProgress;
            // waves stays null until onWavesLoaded, so a failed request leaves no earlier waves
            // behind.
            waves = null;
        }

        @Override
        public HttpResponse<WavePage> doInBackground() {
            return ApiClient.getRouteInfo();
        }

        public void onWavesLoaded(int responseCode, WavePage wavePages) {
            // The page result is iterated as a sequence of wave lists, which are merged into one
            // list in page order.
            WavePage.WaveList waveList = new WavePage.WaveList();
            for (WavePage.WaveList list : wavePages) {
                waveList.addAll(list);
            }
            waves = waveList;
            loadShopOrders(false);
        }

        @Override
        public void netNull() {
            super.netNull();
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshData();
                }
            });
        }

        @Override
        public void netErr(int responseCode, String desc) {
            super.netErr(responseCode, desc);
            loadShopOrders(false);
        }

        @Override
        public void dataNull(int responseCode, String desc) {
            super.dataNull(responseCode, desc);
            loadShopOrders(false);
        }

        @Override
        public boolean onPreExecute() {
            // Each caller in this class passes showProgress as false, so showLoading receives
            // true.
            loadLayout.showLoading(!showProgress);
            return super.onPreExecute();
        }

        @Override
        public void onPostExecute(int responseCode, BaseBean bean) {
            onWavesLoaded(responseCode, (WavePage) bean);
        }
    }

    /**
     * Second step: loads shop orders with the fixed arguments "0" and "10". On success it prunes
     * waves and starts the combined-order step. Each failure path shows the error view, with a
     * retry that restarts from this step rather than from waves.
     */
    class ShopOrderTask extends BaseNetTask {
        private boolean showProgress;

        public ShopOrderTask(Context context, boolean showLoading, boolean showProgress) {
            super(context, showLoading);
            this.showProgress = showProgress;
            shopOrders = null;
        }

        @Override
        public HttpResponse<ShopOrderList> doInBackground() {
            return ApiClient.getShopOrderList("0", "10");
        }

        private void filterWaves() {
            if (waves != null) {
                // Removes each wave whose address id equals a loaded shop order's, so that stop
                // gets only a numbered pin. With waves at addresses A, B and C and one shop order
                // at B, waves A and C remain. TextUtils.equals also matches two null ids.
                for (ShopOrder shopOrder : shopOrders) {
                    Iterator<Wave> waveIterator = waves.iterator();
                    while (waveIterator.hasNext()) {
                        Wave wave = waveIterator.next();
                        if (TextUtils.equals(shopOrder.getAddress().getAddressId(), wave.getAddressId())) {
                            waveIterator.remove();
                        }
                    }
                }
            }
        }

        public void onShopLoaded(int responseCode, ShopOrderList shopOrders) {
            ShipingMapsFragment.this.shopOrders = shopOrders;
            filterWaves();
            // This header counts shop orders only; switchTab later replaces it with
            // shopOrderCount, which also includes waves.
            numberTextView.setText("配送超市列表（共" + shopOrders.size() + "个）");
            loadCombineOrders(false);
        }

        @Override
        public boolean onPreExecute() {
            loadLayout.showLoading(!showProgress);
            return super.onPreExecute();
        }

        @Override
        public void netNull() {
            super.netNull();
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadShopOrders(false);
                }
            });
        }

        @Override
        public void netErr(int responseCode, String desc) {
            super.netErr(responseCode, desc);
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadShopOrders(false);
                }
            });
        }

        @Override
        public void dataNull(int responseCode, String desc) {
            super.dataNull(responseCode, desc);
            // The content is shown first, then the error view with a retry that also rechecks the
            // network for the menu item.
            loadLayout.showContentOnly();
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadShopOrders(false);
                    nonetMenuItem.setVisible(!NetworkUtils.isNetworkAvailable(getContext()));
                }
            });
        }

        @Override
        public void onPostExecute(int responseCode, BaseBean bean) {
            onShopLoaded(responseCode, (ShopOrderList) bean);
        }
    }

    /**
     * Last step: loads combined orders with arguments "0" and "10", prunes waves again and
     * finishes through onDataLoaded. showProgress is accepted but not stored. Each failure offers
     * a retry that restarts at shop orders.
     */
    class CombineOrderTask extends BaseNetTask {

        public CombineOrderTask(Context context, boolean showLoading, boolean showProgress) {
            super(context, showLoading);
        }

        @Override
        public HttpResponse<CombineShopOrderList> doInBackground() {
            return ApiClient.getCombineOrderList("0", "10");
        }

        private void filterWaves() {
            if (waves != null) {
                // Same pruning against combined-order addresses, run after the shop-order pruning,
                // so waves ends up without either kind of address.
                for (CombineShopOrder combineShopOrder : combineShopOrders) {
                    Iterator<Wave> waveIterator = waves.iterator();
                    while (waveIterator.hasNext()) {
                        Wave wave = waveIterator.next();
                        if (TextUtils.equals(combineShopOrder.getAddress_info().getAddressId(), wave.getAddressId())) {
                            waveIterator.remove();
                        }
                    }
                }
            }
        }

        public void onCombineLoaded(int responseCode, CombineShopOrderList combineShopOrderList) {
            combineShopOrders = combineShopOrderList;
            filterWaves();
            // The combined list is filled here; onDataLoaded then refreshes the shop list and the
            // map.
            showCombineOrders(waves, combineShopOrders);
            onDataLoaded();
        }

        @Override
        public void netNull() {
            super.netNull();
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadShopOrders(false);
                }
            });
        }

        @Override
        public void netErr(int responseCode, String desc) {
            super.netErr(responseCode, desc);
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadShopOrders(false);
                }
            });
        }

        @Override
        public void dataNull(int responseCode, String desc) {
            super.dataNull(responseCode, desc);
            loadLayout.showContentOnly();
            loadLayout.showNetError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadShopOrders(false);
                    nonetMenuItem.setVisible(!NetworkUtils.isNetworkAvailable(getContext()));
                }
            });
        }

        @Override
        public void onPostExecute(int responseCode, BaseBean bean) {
            onCombineLoaded(responseCode, (CombineShopOrderList) bean);
        }
    }

    //切换tab
    private void switchTab(int position) {
        // Lazily creates one TabBackgroundDrawable and gives it to the inactive tab, while the
        // active tab turns white. Position 0 shows shop orders with shopOrderCount, and 1 shows
        // combined orders with combineOrderCount.
        if (tabBackground == null) {
            tabBackground = new TabBackgroundDrawable();
        }
        switch (position) {
            case 0:
                combineOrderList.setVisibility(View.GONE);
                shopOrderList.setVisibility(View.VISIBLE);
                combineTab.setBackgroundDrawable(tabBackground);
                listTab.setBackgroundColor(getResources().getColor(R.color.white));
                numberTextView.setText("配送超市列表（共" + shopOrderCount + "个）");
                break;
            case 1:
                combineOrderList.setVisibility(View.VISIBLE);
                shopOrderList.setVisibility(View.GONE);
                listTab.setBackgroundDrawable(tabBackground);
                combineTab.setBackgroundColor(getResources().getColor(R.color.white));
                numberTextView.setText("配送超市列表（共" + combineOrderCount + "个）");
                break;
        }
    }

    private void addOrderMarkers() {
        // The list is rebuilt on every load, so marker indices follow the current shopOrders and
        // waves. Shop orders must stay first, because onMarkerClick and resetSelectedMarker depend
        // on that order. The earlier load's markers come off the map first.
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
        }
        markers = new ArrayList<Marker>();
        if (shopOrders != null) {
            for (int index = 0; index < shopOrders.size(); index++) {
                ShopOrder shopOrder = shopOrders.get(index);
                double lat = shopOrder.getAddress().getLat();
                double lng = shopOrder.getAddress().getLng();
                LatLng latLng = new LatLng(lat, lng);
                // Number icons are 1-based, matching the index + 1 used in onMarkerClick and
                // resetSelectedMarker.
                markers.add(addMarker(latLng, createNumberIcon(index + 1, false)));
            }
        }
        if (waves != null) {
            for (int index = 0; index < waves.size(); index++) {
                Wave wave = waves.get(index);
                double lat = wave.getLat();
                double lng = wave.getLng();
                LatLng latLng = new LatLng(lat, lng);
                // Wave pins follow at positions shopOrders.size() onward, or from 0 when
                // shopOrders is null.
                markers.add(addMarker(latLng, createWaveIcon(wave, false)));
            }
        }
    }
}
