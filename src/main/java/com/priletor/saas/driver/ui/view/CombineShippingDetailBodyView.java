/*
 * Shows the shipping detail for several sub-orders at once and turns the driver's edited
 * quantities into a CombineReceiptParam. showOrderPage rebuilds the body: initController inflates
 * the layout, ShipDetailController.bindPage fills the product list, the returns list, the
 * after-sales list and the delay header, and switchTab then picks the product or returns tab. Each
 * product row is a ShipListController.ProductItem that keeps its own count (qty or weightQty).
 * Taps, long presses or an input dialog change that count. getSkuList and getAfsList group the
 * items by shipping order id, and buildParam merges both into one entry per id for
 * ShipGenListener.onSubmit. The host must call setContext, because repeated add presses post to
 * that Activity.
 */
package com.priletor.saas.driver.ui.view;

import android.animation.AnimatorInflater;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.Logger;
import com.elianshang.tools.MoneyFormat;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
import com.priletor.saas.driver.bean.CombineOrderPage;
import com.priletor.saas.driver.bean.CombineReceiptParam;
import com.priletor.saas.driver.bean.Gift;
import com.priletor.saas.driver.bean.Image;
import com.priletor.saas.driver.bean.ImageList;
import com.priletor.saas.driver.bean.OrderPage;
import com.priletor.saas.driver.bean.OrderProduct;
import com.priletor.saas.driver.bean.OrderProductList;
import com.priletor.saas.driver.bean.ResponseState;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.ui.holder.PackageItemViewHolder;
import com.priletor.saas.driver.ui.activity.ShowProofsActivity;
import com.priletor.saas.driver.ui.widget.MultiColorTextView;
import com.priletor.saas.driver.ui.widget.TabBackgroundDrawable;
import com.fenvetia.http.model.HttpResponse;
import com.fenvetia.http.hook.BaseBean;
import com.fenvetia.imagecache.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A LinearLayout whose content is replaced on each showOrderPage call. The view fields below are
 * filled by ShipDetailController.bindViews and stay null until then, so getParam, getSkuList and
 * the tab handling need a page shown first.
 */
public class CombineShippingDetailBodyView extends LinearLayout {

    /**
     * Reused across showOrderPage calls; initController only creates one when this is null and
     * otherwise rebinds the existing controller to the newly inflated body.
     */
    public ShipDetailController detailController;
    private View productTab;
    private View backsTab;
    /**
     * Assigned twice from the same ids in the new body: once in initController and once in
     * bindViews.
     */
    public View movingController;
    public LinearLayout movingContainer;
    private LinearLayout backsContainer;
    private LinearLayout allBacksContainer;
    private LinearLayout productContainer;
    private LinearLayout afsContainer;
    /**
     * Rows of the after-sales list in display order. renderAfsList sets this, and it is null when
     * the page has no after-sales products, in which case getAfsList returns an empty parameter
     * list.
     */
    ArrayList<ShipListController.ProductItem> afsItems;
    private AppCompatTextView returnAllText;
    private AppCompatTextView editText;
    private AppCompatTextView productTotalText;
    private AppCompatTextView backsTotalText;
    private AppCompatTextView afsOrderIdText;
    private Drawable highlightDrawable;
    /**
     * Window y of movingContainer. captureTabTop records it only while it is still 0, and it
     * travels through saved state under the key tabT.
     */
    public int tabTop;
    /**
     * Saved and restored under the key tabH together with tabTop.
     */
    public int tabHeight;
    private View backListEmpty;
    private View afsListEmpty;
    private Activity activity;
    /**
     * May be null. Every call through it in this class checks for null, except the scrollTo calls
     * made when a subtract is refused.
     */
    private ShipGenListener shipGenListener;


    /**
     * A row of the product list. bindProductPage adds, for each sub-order, one header entry
     * carrying the ids and one body entry carrying the products.
     */
    private static class ProductEntry {
        boolean isHeader;
        OrderProductList products;
        String orderId;
        String skuCount;
        String shippingOrderId;
    }

    /**
     * Uses the same header/body pairing as ProductEntry, but bindAfsPage builds these only for
     * sub-orders that have after-sales products.
     */
    private static class AfsEntry {
        boolean isHeader;
        OrderProductList products;
        String orderId;
        String skuCount;
        String shippingOrderId;
    }

    /**
     * Uses the same header/body pairing, built by bindBackPage only for sub-orders that have
     * returned products.
     */
    private static class BackEntry {
        boolean isHeader;
        OrderProductList products;
        String orderId;
        String skuCount;
        String shippingOrderId;
    }

    /**
     * A header/body pair for the delay header. The body entry carries the whole OrderPage so that
     * bindDelays can read the delay type from its ship product list.
     */
    private static class DelayEntry {
        boolean isHeader;
        OrderPage page;
        String orderId;
        String shippingOrderId;
    }

    /**
     * Callbacks to the host for tab changes, submitting the built parameter, entering edit mode,
     * the return-all button, and scrolling to a window y that reveals the item blocking a
     * subtract.
     */
    public interface ShipGenListener {

        void onTabSwitched(int tab);

        /**
         * In this class only toggleEdit calls this, and it always passes refresh as true.
         */
        void onSubmit(CombineReceiptParam ids, boolean refresh);

        void onEditModeChanged(boolean enabled);

        void onReturnAll();

        void scrollTo(int y);
    }

    public CombineShippingDetailBodyView(Context context) {
        super(context);
    }

    public CombineShippingDetailBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombineShippingDetailBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates a fresh body with attachToRoot false, so the addView at the end is the only attach.
     * A null controller is replaced by a new one; an existing controller is rebound to the new
     * views, which overwrites the outer view fields.
     */
    private ShipDetailController initController(ShipDetailController controller) {
        View bodyView = LayoutInflater.from(getContext()).inflate(R.layout.combine_shipping_detail_list_body, this, false);

        movingController = bodyView.findViewById(R.id.layout_controller_moving);
        movingContainer = (LinearLayout) bodyView.findViewById(R.id.moving_container);
        movingContainer.setVisibility(View.VISIBLE);
        this.backListEmpty = bodyView.findViewById(R.id.back_list_empty);
        this.afsListEmpty = bodyView.findViewById(R.id.afs_list_empty);
        if (controller == null) {
            controller = new ShipDetailController();
        }
        controller.bindViews(bodyView);

        addView(bodyView);
        return controller;
    }

    /**
     * Type 0 shows the product container and highlights the product tab. Type 1 shows the
     * all-returns container and highlights the returns tab. Any other value changes no view but is
     * still reported to the listener. A single TabBackgroundDrawable is created lazily and moved
     * between the two tabs.
     */
    private void switchTab(int type) {
        if (highlightDrawable == null) {
            highlightDrawable = new TabBackgroundDrawable();
        }
        switch (type) {
            case 0: // 商品列表
                allBacksContainer.setVisibility(View.GONE);
                productContainer.setVisibility(View.VISIBLE);
                productTab.setBackgroundDrawable(highlightDrawable);
                backsTab.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case 1: // 退货列表
                allBacksContainer.setVisibility(View.VISIBLE);
                productContainer.setVisibility(View.GONE);
                productTab.setBackgroundColor(getResources().getColor(R.color.white));
                backsTab.setBackgroundDrawable(highlightDrawable);
                break;
        }
        if (shipGenListener != null) {
            shipGenListener.onTabSwitched(type);
        }
    }

    /**
     * Stops at the first sub-order whose after-sales list is non-empty. A page with no sub-orders
     * returns false.
     */
    private boolean hasAfsItems(CombineOrderPage object) {
        boolean hasAfsItems = false;
        for (int i = 0; i < object.getLists().size(); i++) {
            OrderPage page = object.getLists().get(i);
            OrderProductList afsOrderProductList = page.getAfsOrderProductList();
            if (afsOrderProductList != null && afsOrderProductList.size() > 0) {
                hasAfsItems = true;
                break;
            }
        }
        return hasAfsItems;
    }

    /**
     * Clears the previous body first so repeated calls don't stack bodies, then binds the new
     * page.
     */
    public void showOrderPage(CombineOrderPage object, boolean showAfsTab) {
        removeAllViews();

        detailController = initController(detailController);
        detailController.bindPage(object);

        // Forces the returns tab when any sub-order has after-sales products. For example, if only
        // the second sub-order has two after-sales lines, the page still opens on tab 1 even when
        // the caller passed false.
        showAfsTab |= hasAfsItems(object);

        switchTab(showAfsTab ? 1 : 0);
    }

    /**
     * Groups afsItems by shipping order id into OrderParam entries filled through afs_sku_list.
     * Consecutive items with the same id share one entry: ids A, A, B give two entries, A with two
     * skus and B with one. An id that reappears after a different id starts a new entry.
     */
    public CombineReceiptParam getAfsList() {
        CombineReceiptParam cparam = new CombineReceiptParam();
        ArrayList<CombineReceiptParam.OrderParam> param = new ArrayList<>();

        cparam.setParam(param);
        if (afsItems != null) {
            String currentIdSn = "";
            for (ShipListController.ProductItem item : afsItems) {
                if (currentIdSn.equals(item.shippingOrderId)) {
                    String skuId = item.product.getSkuId();
                    // Picks the quantity to send. A weighted product sends weightQty and any other
                    // product sends qty; a negative value falls back to the receipt quantity
                    // string. For a decimal quantity, qty is -1 after an add, so the receipt
                    // quantity is sent instead of -1.
                    String qty = item.product.isWeight() ? (item.weightQty >= 0 ? String.valueOf(item.weightQty) : item.product.getReceiptQty()) :
                            (item.qty >= 0 ? String.valueOf(item.qty) : item.product.getReceiptQty());
                    CombineReceiptParam.SkuParam oneParam = new CombineReceiptParam.SkuParam(skuId, qty);
                    // Appends to the entry opened by an earlier item with the same id; the else
                    // branch has always created that entry by now.
                    param.get(param.size() - 1).getAfs_sku_list().add(oneParam);
                } else {
                    currentIdSn = item.shippingOrderId;
                    String skuId = item.product.getSkuId();
                    String qty = item.product.isWeight() ? (item.weightQty >= 0 ? String.valueOf(item.weightQty) : item.product.getReceiptQty()) :
                            (item.qty >= 0 ? String.valueOf(item.qty) : item.product.getReceiptQty());
                    CombineReceiptParam.OrderParam orderParam = new CombineReceiptParam.OrderParam();
                    orderParam.setShipping_order_id(currentIdSn);
                    ArrayList<CombineReceiptParam.SkuParam> receiptProducts = new ArrayList<>();
                    orderParam.setAfs_sku_list(receiptProducts);
                    param.add(orderParam);

                    CombineReceiptParam.SkuParam oneParam = new CombineReceiptParam.SkuParam(skuId, qty);
                    receiptProducts.add(oneParam);
                }
            }
        }
        return cparam;
    }

    /**
     * Delegates through detailController to ShipListController.buildParam, so showOrderPage must
     * have run first.
     */
    public CombineReceiptParam getParam() {
        return detailController.buildParam();
    }

    /**
     * Groups items in the same way as getAfsList, but over the product list controller's items,
     * and fills sku_list instead of afs_sku_list.
     */
    public CombineReceiptParam getSkuList() {

        CombineReceiptParam cparam = new CombineReceiptParam();
        ArrayList<CombineReceiptParam.OrderParam> param = new ArrayList<>();

        cparam.setParam(param);

        if (detailController.listController.items != null) {
            String currentIdSn = "";
            for (ShipListController.ProductItem item : detailController.listController.items) {
                if (currentIdSn.equals(item.shippingOrderId)) {
                    String skuId = item.product.getSkuId();
                    String qty = item.product.isWeight() ? (item.weightQty >= 0 ? String.valueOf(item.weightQty) : item.product.getReceiptQty()) :
                            (item.qty >= 0 ? String.valueOf(item.qty) : item.product.getReceiptQty());
                    CombineReceiptParam.SkuParam oneParam = new CombineReceiptParam.SkuParam(skuId, qty);
                    param.get(param.size() - 1).getSku_list().add(oneParam);
                } else {
                    currentIdSn = item.shippingOrderId;
                    String skuId = item.product.getSkuId();
                    String qty = item.product.isWeight() ? (item.weightQty >= 0 ? String.valueOf(item.weightQty) : item.product.getReceiptQty()) :
                            (item.qty >= 0 ? String.valueOf(item.qty) : item.product.getReceiptQty());
                    CombineReceiptParam.OrderParam orderParam = new CombineReceiptParam.OrderParam();
                    orderParam.setShipping_order_id(currentIdSn);
                    ArrayList<CombineReceiptParam.SkuParam> receiptProducts = new ArrayList<>();
                    orderParam.setSku_list(receiptProducts);
                    param.add(orderParam);

                    CombineReceiptParam.SkuParam oneParam = new CombineReceiptParam.SkuParam(skuId, qty);
                    receiptProducts.add(oneParam);
                }
            }
        }
        return cparam;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Unwraps the Bundle written by onSaveInstanceState, restores both tab ints, and passes
        // the nested parent state to super. Any other Parcelable goes straight to super.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            tabTop = bundle.getInt("tabT");
            tabHeight = bundle.getInt("tabH");
            state = bundle.getParcelable("onSaveInstanceState");
            super.onRestoreInstanceState(state);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the LinearLayout's own state in a Bundle so the two tab ints travel with it. The
        // key names must match those read in onRestoreInstanceState.
        Bundle bundle = new Bundle();
        bundle.putInt("tabH", tabHeight);
        bundle.putInt("tabT", tabTop);
        bundle.putParcelable("onSaveInstanceState", super.onSaveInstanceState());
        return bundle;
    }

    /**
     * Owns the ProductItems built into one container plus the edit flag. ProductItem is an inner
     * class, so each item's findMatchingItem searches the items list of the controller that
     * created it.
     */
    public class ShipListController {
        private LinearLayout container;
        private ArrayList<ProductItem> items;
        /**
         * Becomes true when toggleEdit enters edit mode. While it is true, toggleEdit submits
         * instead of toggling.
         */
        private boolean editing;

        public ShipListController(LinearLayout container) {
            initItems();
            this.container = container;
        }

        private void initItems() {
            items = new ArrayList<>();
        }

        /**
         * Merges getAfsList and getSkuList into one OrderParam per distinct shipping order id. The
         * output follows the HashSet's order, not display order. Each entry takes the afs_sku_list
         * and sku_list of the source entries with the same id, and a later source entry replaces
         * an earlier one. Example: the after-sales side has B and the product side has A and B;
         * the result has two entries, where B carries both lists and A only a sku_list.
         */
        public CombineReceiptParam buildParam() {
            CombineReceiptParam cparam = new CombineReceiptParam();
            ArrayList<CombineReceiptParam.OrderParam> param = new ArrayList<>();
            cparam.setParam(param);

            //把所有的商品数量列表和afs商品数量打包
            CombineReceiptParam cafsParam = getAfsList();
            CombineReceiptParam csparam = getSkuList();
            // The set removes ids repeated within either list and across the two lists.
            HashSet<String> orderSet = new HashSet<String>();

            //1.收集所有的售后的orderId
            if (cafsParam.getParam() != null) {
                for (CombineReceiptParam.OrderParam param1 : cafsParam.getParam()) {
                    orderSet.add(param1.getShipping_order_id());
                }
            }

            //2.收集商品数量的orderId
            if (csparam.getParam() != null) {
                for (CombineReceiptParam.OrderParam param1 : csparam.getParam()) {
                    orderSet.add(param1.getShipping_order_id());
                }
            }
            //3.生成OrderParam列表
            for (String str : orderSet) {
                CombineReceiptParam.OrderParam order = new CombineReceiptParam.OrderParam();
                order.setShipping_order_id(str);
                param.add(order);
            }

            //4.查询afs商品OrderParam和商品跟新到OrderParam中
            for (CombineReceiptParam.OrderParam order : param) {
                String shippingoderId = order.getShipping_order_id();
                if (cafsParam.getParam() != null) {
                    for (CombineReceiptParam.OrderParam orderParam : cafsParam.getParam()) {
                        if (shippingoderId.equals(orderParam.getShipping_order_id())) {
                            order.setAfs_sku_list(orderParam.getAfs_sku_list());
                        }
                    }

                }

                //5.查询sku商品OrderParam把商品更新到OrderParam中
                if (csparam.getParam() != null) {
                    for (CombineReceiptParam.OrderParam orderParam : csparam.getParam()) {
                        if (shippingoderId.equals(orderParam.getShipping_order_id())) {
                            order.setSku_list(orderParam.getSku_list());
                        }
                    }
                }

            }

            return cparam;
        }

        /**
         * Builds an item over a layout that is already inflated, without adding it to this
         * controller's container or items list; the caller must keep the item.
         */
        public ProductItem createItem(ViewGroup parent, boolean isAfs, String shippingOrderId) {
            return new ProductItem(parent, isAfs, shippingOrderId);
        }

        /**
         * Outside edit mode, this switches every item into edit mode and moves to the product tab.
         * In edit mode it only sends buildParam to onSubmit; it does not leave edit mode itself.
         */
        public void toggleEdit(AppCompatTextView editText, AppCompatTextView returnAllText) {
            if (editing) {
                if (shipGenListener != null) {
                    shipGenListener.onSubmit(buildParam(), true);
                }
            } else {
                setEditMode(!editing, editText, returnAllText);
                switchTab(0);// 切换至商品tab
            }
        }

        /**
         * 为每个子单创建子单号表头及其商品条目
         */
        public void buildItems(ArrayList<ProductEntry> orderPages) {
            // Header entries become sub-order id labels, and each body entry adds one row per
            // product.
            for (int i = 0; i < orderPages.size(); i++) {
                ProductEntry entry = orderPages.get(i);
                if (entry.isHeader) {
                    //创建子单号textview
                    TextView view = (TextView) LayoutInflater.from(container.getContext()).inflate(
                            R.layout.combine_header_id, container, false);
                    view.setText("子单号:" + entry.orderId);
                    container.addView(view);
                } else {
                    OrderProductList products = entry.products;
                    if (products != null) {
                        for (int j = 0; j < products.size(); j++) {
                            OrderProduct product = products.get(j);
                            //layout根据数据状态初始化
                            LinearLayout layout;
                            // The is_afs flag picks the after-sales layout. It is also passed to
                            // ProductItem, which then wires the after-sales tag and the proof
                            // button that only that layout has.
                            boolean isAfs = product.getIs_afs() == 1;
                            if (isAfs) {
                                layout = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(
                                        R.layout.ship_afs_detail_list_body_item, container, false); //售后单点货
                            } else {
                                layout = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(
                                        R.layout.ship_detail_list_body_item, container, false);
                            }

                            // Items are appended in display order, which is the order getSkuList
                            // groups by and findMatchingItem scans.
                            ProductItem item = new ProductItem(layout, isAfs, entry.shippingOrderId);
                            container.addView(layout);
                            item.bind(product);
                            items.add(item);
                        }
                    }
                }
            }
        }

        /**
         * 设置商品数量为可编辑或是文本显示状态
         *
         * @param editing  是否编辑，true：编辑状态 false：正常文本显示
         * @param editText 编辑文字按钮
         */
        public void setEditMode(boolean editing, AppCompatTextView editText, AppCompatTextView returnAllText) {
            // Applies to both the product items and afsItems, then notifies the listener. The
            // return-all button is shown only outside edit mode.
            this.editing = editing;
            editText.setText(editing ? "确认修改" : "修改数量");

            if (items != null) {
                for (ProductItem item : items) {
                    item.setEditMode(editing);
                }
            }
            if (afsItems != null) { //售后商品item
                for (ProductItem item : afsItems) {
                    item.setEditMode(this.editing);
                }
            }
            if (shipGenListener != null) {
                shipGenListener.onEditModeChanged(editing);
            }
            returnAllText.setVisibility(editing ? View.GONE : View.VISIBLE);
        }

        /**
         * 商品具体, 主要用于初始化商品及赠品
         */
        public class ProductItem implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
            public OrderProduct product;
            /**
             * The last gift quantity shown for this product, written by createGiftView and by
             * refreshQty.
             */
            public float displayedGiveQty;
            /**
             * getSkuList and getAfsList use this to group the item under its sub-order.
             */
            public String shippingOrderId;
            private ViewGroup rootView;
            private AppCompatImageView picImage;
            private MultiColorTextView nameText;
            private AppCompatTextView priceText;
            private AppCompatTextView countText;
            private LinearLayout giftContainer;
            private View packageContainer;
            private LinearLayout packageListContainer;
            private View numLayout;
            private View subtractButton;
            private AppCompatImageView addButton;
            private AppCompatTextView numText;
            private AppCompatTextView giftCountText;
            private AppCompatTextView expandText;
            private ArrayList<Gift> gifts;
            private ArrayList<PackageItemViewHolder> packageItems;
            private boolean afs;
            /**
             * 真实购买数量，不包含赠品数量
             */
            private int qty;
            /**
             * The edited weight for a weighted product. It starts from the receipt weight, and the
             * step methods keep it between 0 and getQtyNumberWeight.
             */
            private double weightQty;
            /**
             * The buy and give counts of the first gift's promotion, set in bind; refreshQty
             * divides by buyQty.
             */
            private int buyQty;
            private int giveQty;
            /**
             * The upper cap for the computed gift count, taken from the first gift's
             * shipp_give_qty.
             */
            private float giftQtyLimit;
            private boolean hasGift;
            /**
             * Set when a long press starts its repeat timer and cleared by onTouch. The timer
             * stops on the first tick that sees it false.
             */
            private boolean longPressing;

            /**
             * Finds the row's views by id inside rootView. The after-sales tag and proof button
             * are only looked up for after-sales rows.
             */
            public ProductItem(ViewGroup rootView, boolean isAfs, String shippingOrderId) {
                this.rootView = rootView;
                this.shippingOrderId = shippingOrderId;
                this.afs = isAfs;
                picImage = (AppCompatImageView) rootView.findViewById(R.id.picImageView);
                nameText = (MultiColorTextView) rootView.findViewById(R.id.nameTextView);
                priceText = (AppCompatTextView) rootView.findViewById(R.id.priceTextView);
                countText = (AppCompatTextView) rootView.findViewById(R.id.countTextView);
                if (isAfs) {
                    rootView.findViewById(R.id.afs_tag).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.tv_seeproofpics).setOnClickListener(this);
                }
                giftContainer = (LinearLayout) rootView.findViewById(R.id.gift_list_container);
                packageContainer = rootView.findViewById(R.id.package_container);
                packageListContainer = (LinearLayout) rootView.findViewById(R.id.package_list_container);
                expandText = (AppCompatTextView) rootView.findViewById(R.id.order_list_item_more_expand);
                expandText.setText(getResources().getString(R.string.pickup_package));
                numLayout = rootView.findViewById(R.id.numLayout);
                subtractButton = rootView.findViewById(R.id.subtractImageView);
                addButton = (AppCompatImageView) rootView.findViewById(R.id.addImageView);
                numText = (AppCompatTextView) rootView.findViewById(R.id.numTextView);

                // Add and subtract each get three listeners: a click steps once, a long click
                // starts repeating, and the touch listener ends the repeat.
                subtractButton.setOnClickListener(this);
                addButton.setOnClickListener(this);
                numText.setOnClickListener(this);
                subtractButton.setOnLongClickListener(this);
                addButton.setOnLongClickListener(this);
                addButton.setOnTouchListener(this);
                subtractButton.setOnTouchListener(this);
                hasGift = false;
                expandText.setOnClickListener(this);
            }

            //create gift view
            private View createGiftView(Gift gift) {
                // giftCountText and giftQtyLimit are taken from the first gift, whose count
                // refreshQty computes and writes to that view. real_give_qty must parse as a
                // float.
                View gView = View.inflate(getContext(), R.layout.ship_detail_list_give_item, null);
                AppCompatTextView nameTextView = (AppCompatTextView) gView.findViewById(R.id.give_nameTextView);
                if (afs) {
                    gView.findViewById(R.id.afs_tag).setVisibility(View.VISIBLE);
                }
                AppCompatImageView picImageView = (AppCompatImageView) gView.findViewById(R.id.give_picImageView);
                AppCompatTextView countTextView = ((AppCompatTextView) gView.findViewById(R.id.give_countTextView));
                if (gift == gifts.get(0)) {
                    giftCountText = countTextView;
                    giftQtyLimit = gift.getShipp_give_qty();
                }
                nameTextView.setText(gift.getPromo_detail().getGive_sku_info().getName());
                if (gift.getPromo_detail().getGive_sku_info().getImg_list() != null
                        && gift.getPromo_detail().getGive_sku_info().getImg_list().size() > 0) {
                    ImageLoader.load(getContext(), gift.getPromo_detail().getGive_sku_info().getImg_list().get(0).getImageUrl(Image.Size.LARGE),
                            R.color.white_light, R.color.white_light, picImageView);
                }
                // The first display uses the server's real_give_qty; later edits recompute the
                // count through refreshQty.
                float giftQty = Float.parseFloat(gift.getReal_give_qty());
                displayedGiveQty = giftQty;
                countTextView.setText("数量：" + formatQty(giftQty));
                return gView;
            }

            //判断数量字符串是否带有非零的小数部分
            private boolean hasDecimal(String qty) {
                // Returns true only for a string that contains a dot and has a non-zero fraction:
                // 2.5 gives true, while 3.0 and 3 give false. A dotted string that is not a number
                // makes parseFloat throw.
                if (qty.contains(".")) {
                    float fl = Float.parseFloat(qty);
                    if (fl - (int) fl != 0) {
                        return true;
                    }
                }
                return false;
            }

            /**
             * Shows the package rows expanded and starts each package item at the receipt
             * quantity; refreshQty later sets every package item to qty.
             */
            private void bindPackages() {
                packageContainer.setVisibility(VISIBLE);
                packageListContainer.setVisibility(VISIBLE);
                expandText.setVisibility(VISIBLE);
                ArrayList<OrderProduct> packages = product.getPackages();
                packageItems = new ArrayList<>();
                for (OrderProduct item : packages) {
                    PackageItemViewHolder viewHolder = new PackageItemViewHolder(afs, getContext());
                    viewHolder.bind(item, product.getReceiptQtyNumber());
                    packageItems.add(viewHolder);
                    packageListContainer.addView(viewHolder.getView());
                }
            }

            /**
             * Adds one view per gift in list order, so the first gift's count view is recorded
             * before any refresh can write to it.
             */
            private void bindGifts() {
                giftContainer.setVisibility(View.VISIBLE);
                gifts = product.getGifts();
                int len = gifts.size();
                for (int i = 0; i < len; i++) {
                    Gift gift = gifts.get(i);
                    View giftView = createGiftView(gift);
                    giftContainer.addView(giftView);
                }

            }

            /**
             * 商品数量减少1
             */
            private int decreaseQty() {
                // A product whose quantity has a decimal part is all or nothing, so subtract jumps
                // straight to 0. Otherwise the count drops by one and stops at 0.
                if (hasDecimal(product.getQty())) {
                    qty = 0;
                } else {
                    qty -= 1;
                    if (qty < 0) {
                        qty = 0;
                    }
                }
                return qty;
            }

            /**
             * 商品数量增加1
             *
             * @return qty
             */
            private int increaseQty() {
                // For a decimal quantity, add sets -1, which marks the full quantity; refreshQty
                // then shows the product's quantity string. Otherwise the count rises by one up to
                // getQtyNumber, so 4 of 5 becomes 5 and stays there.
                if (hasDecimal(product.getQty())) {
                    qty = -1;
                } else {
                    qty += 1;
                    if (qty > product.getQtyNumber()) {
                        qty = product.getQtyNumber();
                    }
                }
                return qty;
            }

            /**
             * 重量减少0.01
             */
            private double decreaseWeight() {
                // Building a BigDecimal from the double's string form keeps the steps at two
                // decimals: 0.3 minus 0.01 gives 0.29 rather than a binary rounding artifact. The
                // result is clamped at 0.
                BigDecimal acBigDecimal = new BigDecimal(String.valueOf(weightQty)).subtract(new BigDecimal("0.01"));
                weightQty = acBigDecimal.doubleValue();
                if (weightQty < 0) {
                    weightQty = 0;
                }
                return weightQty;
            }

            /**
             * 重量增加0.01
             */
            private double increaseWeight() {
                // Uses the same decimal stepping as decreaseWeight, clamped at getQtyNumberWeight.
                BigDecimal acBigDecimal = new BigDecimal(String.valueOf(weightQty)).add(new BigDecimal("0.01"));
                weightQty = acBigDecimal.doubleValue();
                if (weightQty > product.getQtyNumberWeight()) {
                    weightQty = product.getQtyNumberWeight();
                }
                return weightQty;
            }

            /**
             * 是否可以增加重量
             */
            private boolean canIncreaseWeight() {
                return weightQty < product.getQtyNumberWeight();
            }

            private boolean canIncreaseQty() {
                // For a decimal quantity, a count of 0 always allows add. Otherwise the limit is
                // getQtyNumber.
                return qty < product.getQtyNumber() || (hasDecimal(product.getQty()) && qty == 0);
            }

            /**
             * Redraws the add icon and the number after a step, then the first gift's count and
             * the package counts. For a decimal quantity, the number shows the full quantity
             * string when the count is -1 and 0 otherwise.
             */
            private void refreshQty() {
                if (product.isWeight()) {
                    addButton.setImageResource(canIncreaseWeight() ? R.drawable.add_icon : R.drawable.add_icon_unable);
                } else {
                    addButton.setImageResource(canIncreaseQty() ? R.drawable.add_icon : R.drawable.add_icon_unable);
                }
                if (product.isWeight()) {
                    numText.setText(weightQty + "");
                } else {
                    if (hasDecimal(product.getQty())) {
                        numText.setText((qty == -1) ? product.getQty() : "0");
                    } else {
                        numText.setText(qty + "");
                    }
                }
                if (hasGift) {
                    if (TextUtils.isEmpty(gifts.get(0).getOrigin_give_qty())) {
                        // Without an origin give quantity, the gift count is integer arithmetic on
                        // the buy-give rule with no cap; buy 3 give 1 at qty 7 shows 7 / 3 * 1 =
                        // 2. The return also skips the package update below.
                        giftCountText.setText("数量：" + (qty / buyQty * giveQty));
                        return;
                    } else {

                        boolean isFullQty = false;
                        // The quantity is full at -1 for a decimal quantity, or at getQtyNumber
                        // otherwise. A full quantity uses the origin give quantity; any other uses
                        // the buy-give rule; either result is capped by giftQtyLimit. Example: buy
                        // 2 give 1, qty 5 of 6, limit 3 gives 5 / 2 * 1 = 2, and min(2, 3) is 2.
                        isFullQty = hasDecimal(product.getQty()) ? qty == -1 : qty == product.getQtyNumber();
                        float giftQty = isFullQty ?
                                Integer.parseInt(gifts.get(0).getOrigin_give_qty()) :
                                (qty / buyQty * giveQty);
                        giftQty = Math.min(giftQty, giftQtyLimit);
                        displayedGiveQty = giftQty;

                        giftCountText.setText("数量：" + formatQty(giftQty));
                    }
                }
                if (product.isPackage() && packageItems != null) {
                    for (PackageItemViewHolder packageItem : packageItems) {
                        packageItem.setCount(qty);
                    }
                }

            }

            /**
             * Runs the color_scale animator on the row, using ArgbEvaluator so the animated values
             * blend as colors, and makes the row not clickable.
             */
            private void playHighlight() {
                ObjectAnimator objectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), R.animator.color_scale);
                objectAnimator.setEvaluator(new ArgbEvaluator());
                objectAnimator.setTarget(rootView);
                objectAnimator.start();
                rootView.setClickable(false);
            }

            /**
             * Gives the text for the number after the weight dialog: the weight, or the receipt
             * quantity string when weightQty is negative.
             */
            public String getReceiptText() {
                return weightQty >= 0 ? String.valueOf(weightQty) : product.getReceiptQty();
            }

            /**
             * Drops a zero fraction, so 2.0 shows as 2 while 2.5 stays 2.5.
             */
            public String formatQty(float giftQty) {
                return (int) giftQty == giftQty ? (int) giftQty + "" : giftQty + "";
            }

            /**
             * Seeds qty and weightQty from the receipt quantities, so editing starts from what was
             * received. A weighted product gets a framed number and the weight limit for its add
             * icon; any other product gets the count limit. Decoration follows a fixed precedence:
             * gifts, then package, then package item, otherwise the gift area is hidden.
             */
            public void bind(OrderProduct product) {
                this.product = product;
                qty = product.getReceiptQtyNumber();
                weightQty = product.getReceiptQtyNumberWeight();
                picImage.setImageResource(R.color.white_light);
                if (product.getImageList() != null && product.getImageList().size() > 0) {
                    ImageLoader.load(getContext(), product.getImageList().get(0).getImageUrl(Image.Size.LARGE),
                            R.color.white_light, R.color.white_light, picImage);
                }
                nameText.setText(product.getSkuName());
                priceText.setText("￥" + MoneyFormat.format(product.getPrice()));
                countText.setText("数量：" + product.getReceiptQty());
                numText.setText(product.getReceiptQty());
                if (product.isWeight()) {
                    numText.setBackgroundResource(R.drawable.greylighter_shape_corner3);
                    addButton.setImageResource(canIncreaseWeight() ? R.drawable.add_icon : R.drawable.add_icon_unable);
                } else {
                    numText.setBackground(null);
                    addButton.setImageResource(canIncreaseQty() ? R.drawable.add_icon : R.drawable.add_icon_unable);
                }
                // An after-sales row with no proofs hides its proof button, so the proof handler
                // in onClick only runs when there is a list.
                if (afs && (product.getProofs() == null || product.getProofs().size() == 0)) {
                    rootView.findViewById(R.id.tv_seeproofpics).setVisibility(View.GONE);
                }
                hasGift = product.hasGift();
                if (hasGift) {
                    buyQty = product.getGifts().get(0).getPromo_detail().getBuy_qty();
                    giveQty = product.getGifts().get(0).getPromo_detail().getGive_qty();
                    nameText.setText(product.getSkuName(), "【买" + buyQty + "赠" + giveQty + "】", getResources().getColor(R.color.blue_light));
                    bindGifts();
                } else if (product.isPackage()) {
                    nameText.setText(product.getSkuName(), "【套餐】", getResources().getColor(R.color.orange));
                    bindPackages();
                } else if (product.isPackageitem()) {
                    nameText.setText(product.getSkuName(), "【套餐单品】", getResources().getColor(R.color.orange));
                } else {
                    giftContainer.setVisibility(View.GONE);
                }
            }

            /**
             * The number controls appear only in edit mode, and only when there is something to
             * edit: a positive quantity or one with a decimal part. A whole quantity of zero keeps
             * the plain count text. Edit mode also hides the expand toggle and forces the package
             * list open.
             */
            public void setEditMode(boolean editMode) {
                if (!editMode || (product.getQtyNumber() <= 0 && !hasDecimal(product.getQty()))) {
                    numLayout.setVisibility(View.GONE);
                    countText.setVisibility(View.VISIBLE);
                } else {
                    numLayout.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.GONE);
                }
                if (editMode) {
                    expandText.setVisibility(View.GONE);
                    packageListContainer.setVisibility(View.VISIBLE);
                } else {
                    expandText.setVisibility(View.VISIBLE);
                }

            }

            /**
             * The row's y in window coordinates, which is passed to ShipGenListener.scrollTo when
             * this item blocks a subtract.
             */
            public int getScreenY() {
                int[] xy = new int[2];
                rootView.getLocationInWindow(xy);
                return xy[1];
            }

            @Override
            public void onClick(View v) {
                // A package item whose sku also appears as a pricier regular item with quantity
                // left can't be reduced. The dialog's button scrolls to that item and highlights
                // it instead of subtracting.
                if (subtractButton == v) {
                    final ProductItem matched = findMatchingItem(product);
                    if (matched != null) {
                        DialogUtils.showMessageDialog((Activity) getContext(),
                                getResources().getString(R.string.msg_cannot_sub),
                                "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        shipGenListener.scrollTo(matched.getScreenY());
                                        matched.playHighlight();
                                    }
                                }, true);
                    } else {
                        if (product.isWeight()) {
                            decreaseWeight();
                        } else {
                            decreaseQty();
                        }
                        refreshQty();
                    }
                } else if (addButton == v) {
                    if (product.isWeight()) {
                        increaseWeight();
                    } else {
                        increaseQty();
                    }
                    refreshQty();
                } else if (expandText == v) {
                    // The visibility is read once before either branch so the two ifs act as a
                    // toggle. Reading it again after the first branch would open and then close
                    // the list in a single tap.
                    int visibility = packageListContainer.getVisibility();
                    if (visibility == View.GONE) {
                        packageListContainer.setVisibility(View.VISIBLE);
                        expandText.setText(getResources().getString(R.string.pickup_package));
                    }
                    if (visibility == View.VISIBLE) {
                        packageListContainer.setVisibility(View.GONE);
                        expandText.setText(getResources().getString(R.string.show_all_packages));
                    }
                } else {
                    // Collects the large URLs of the proof images and opens ShowProofsActivity
                    // with them.
                    if (v.getId() == R.id.tv_seeproofpics) {
                        ImageList imageList = product.getProofs();
                        ArrayList<String> imagelist = new ArrayList<String>();
                        for (int i = 0; i < imageList.size(); i++) {
                            imagelist.add(imageList.get(i).getImageUrl(Image.Size.LARGE));
                        }
                        ShowProofsActivity.start(getContext(), imagelist);
                    } else if (v == numText && product.isWeight()) {
                        // Only a weighted product's number opens the dialog, prefilled with the
                        // current weight.
                        DialogUtils.showInputDialog(((Activity) getContext()), "请输入数量", String.valueOf(weightQty), null, "取消", "确认", null, new DialogUtils.InputListener() {
                            @Override
                            public void onInputConfirmed(String input) {

                                // The value stays -1 when parsing fails, so bad text and negative
                                // numbers are rejected in the same way as a value above
                                // getQtyNumberWeight. Both 0 and the limit itself are accepted.
                                double weigth = -1.0;
                                try {
                                    weigth = Double.parseDouble(input);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (weigth < 0 || weigth > product.getQtyNumberWeight()) {
                                    DialogUtils.showMessageDialog((Activity) (getContext()), "请输入有效的数字", "确认", null, false);
                                } else {
                                    // The accepted weight becomes the value that getSkuList sends
                                    // for this item.
                                    weightQty = weigth;
                                    numText.setText(getReceiptText());
                                }

                            }
                        }, false);
                    }
                }
            }

            // 返回商品列表中与该套餐单品sku相同、单价更高且仍有数量的非套餐单品商品
            private ProductItem findMatchingItem(OrderProduct product) {
                // Only package items can be blocked. It scans this controller's items for another
                // regular item with the same sku, a higher price and quantity left, and the last
                // match wins. Quantity left means qty above 0, or the -1 marker with a receipt
                // quantity above 0; when the receipt quantity is empty, -1 alone counts as left.
                // Rows built by renderAfsList come from a controller whose items list stays empty,
                // so they never match.
                ProductItem subItem = null;
                if (product.isPackageitem()) {
                    for (ProductItem item : items) {
                        if (item.product != product && TextUtils.equals(product.getSkuId(), item.product.getSkuId()) && !item.product.isPackageitem()) {
                            if (!TextUtils.isEmpty(item.product.getReceiptQty()) ? item.product.getPrice() > product.getPrice() && (item.qty > 0 || (item.qty == -1 && Float.parseFloat(item.product.getReceiptQty()) > 0))
                                    : item.product.getPrice() > product.getPrice() && (item.qty > 0 || item.qty == -1))
                                subItem = item;
                        }
                    }
                }
                return subItem;
            }

            @Override
            public boolean onLongClick(View view) {
                // A refused subtract shows the same dialog as a tap and returns true. Otherwise,
                // either button starts a Timer that fires immediately and then every 100 ms. Each
                // tick moves to the UI thread, steps the count, refreshes, updates the popup, and
                // cancels itself and the popup once longPressing is cleared. The tick that notices
                // the release still applies one step first.
                if (subtractButton == view) {
                    final ProductItem matched = findMatchingItem(product);
                    if (matched != null) {
                        DialogUtils.showMessageDialog((Activity) getContext(),
                                getResources().getString(R.string.msg_cannot_sub),
                                "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        shipGenListener.scrollTo(matched.getScreenY());
                                        matched.playHighlight();
                                    }
                                }, true);
                        return true;
                    }
                    longPressing = true;
                    final Timer t = new Timer();
                    // The popup shows the current number beside the pressed button while the count
                    // repeats; only the timer dismisses it.
                    final NumberPopupWindow numberPopupWindow = new NumberPopupWindow(numText.getContext());
                    numberPopupWindow.setNumber(numText.getText().toString());
                    numberPopupWindow.showAt(subtractButton, false);
                    Logger.log("debug", "是不是相同：" + (nameText.getContext() == activity));
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ((Activity) nameText.getContext()).runOnUiThread(new Runnable() {
                                public void run() {
                                    if (product.isWeight()) {
                                        decreaseWeight();
                                    } else {
                                        decreaseQty();
                                    }
                                    refreshQty();
                                    numberPopupWindow.setNumber(numText.getText().toString());
                                    if (!longPressing) {
                                        t.cancel();
                                        numberPopupWindow.dismiss();
                                    }
                                }
                            });
                        }
                    }, 0, 100);
                } else if (addButton == view) {
                    longPressing = true;
                    final Timer t = new Timer();
                    final NumberPopupWindow numberPopupWindow = new NumberPopupWindow(numText.getContext());
                    numberPopupWindow.setNumber(numText.getText().toString());
                    numberPopupWindow.showAt(addButton, true);
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // This branch posts through the activity field, so setContext must be
                            // called before the first long press on add.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (product.isWeight()) {
                                        increaseWeight();
                                    } else {
                                        increaseQty();
                                    }
                                    refreshQty();
                                    numberPopupWindow.setNumber(numText.getText().toString());
                                    if (!longPressing) {
                                        t.cancel();
                                        numberPopupWindow.dismiss();
                                    }
                                }
                            });
                        }
                    }, 0, 100);
                }
                // Returns false once a repeat has started, so this listener does not mark the long
                // press as consumed.
                return false;
            }

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if ((addButton == view || subtractButton == view)
                        && (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP)) {
                    longPressing = false;
                }
                return false;
            }

        }
    }

    /**
     * Drives the delay row in the body header. It shows the recorded delay reason, opens an editor
     * with two radio choices, and submits the choice for one shipping order id through
     * DelaySubmitTask.
     */
    public static class DelayHeader implements View.OnClickListener {
        private View view;
        private View delayRow;
        private View delayEditLayout;
        private RadioGroup delayRadioGroup;
        private View saveButton;
        private View cancelButton;
        private View delayShowLayout;
        private AppCompatTextView delayDetailText;
        /**
         * Set by bindDelays; this is the id the delay submission is sent for.
         */
        private String shippingOrderId;
        private DelayEditListener listener;

        /**
         * ShipDetailController implements this and captures the tab position again whenever the
         * editor opens or closes.
         */
        private interface DelayEditListener {
            void onEditToggled(boolean visible);
        }

        public DelayHeader(View root) {
            view = root;
            initViews();
        }

        private void initViews() {
            delayRow = view.findViewById(R.id.ship_detail_header_delay);
            delayEditLayout = view.findViewById(R.id.ship_detail_header_delay_edit);
            delayRadioGroup = (RadioGroup) view.findViewById(R.id.ship_detail_header_delay_edit_radiogroup);
            saveButton = view.findViewById(R.id.ship_detail_header_delay_edit_save);
            cancelButton = view.findViewById(R.id.ship_detail_header_delay_edit_cancel);
            delayShowLayout = view.findViewById(R.id.ship_detail_header_delay_show);
            delayDetailText = (AppCompatTextView) view.findViewById(R.id.ship_detail_header_delay_show_detail);

            delayRow.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            // Save becomes enabled on any change of the checked radio button, including the check
            // that showDelayType makes.
            delayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    saveButton.setEnabled(true);
                }
            });
        }

        /**
         * Types 1 and 2 show their label and check the first or second radio button; any other
         * type hides the shown reason. The listener is told the editor is closed, but
         * bindDelayPage sets the listener only after bindDelays, so the first call reaches no one.
         */
        public void showDelayType(int type) {
            if (type == 1) {//用户联系不上
                delayShowLayout.setVisibility(View.VISIBLE);
                delayDetailText.setText("联系不上用户");
                ((RadioButton) delayRadioGroup.getChildAt(0)).setChecked(true);
            } else if (type == 2) {//未送完
                delayShowLayout.setVisibility(View.VISIBLE);
                delayDetailText.setText("没送完");
                ((RadioButton) delayRadioGroup.getChildAt(1)).setChecked(true);
            } else {
                delayShowLayout.setVisibility(View.GONE);
            }
            if (listener != null) {
                listener.onEditToggled(false);
            }
        }

        public void setListener(DelayEditListener listener) {
            this.listener = listener;
        }

        /**
         * Walks the header and body entries, updating shippingOrderId as it goes, and stops at the
         * first body whose page has a ship product list. That sub-order's delay type is shown, and
         * its id is the one submitted. If no page has a list, the row's visibility is unchanged
         * and the id ends as the last entry's.
         */
        public void bindDelays(ArrayList<DelayEntry> pages) {
            for (int i = 0; i < pages.size(); i++) {
                DelayEntry entry = pages.get(i);
                shippingOrderId = entry.shippingOrderId;
                if (!entry.isHeader) {
                    OrderPage page = entry.page;
                    if (page.getShipOrderProductList() != null) {
                        delayRow.setVisibility(View.VISIBLE);
                        showDelayType(page.getShipOrderProductList().getDelayType());
                        return;
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the row opens the editor and hides the shown reason.
            if (v == delayRow) {
                if (delayEditLayout.getVisibility() != View.VISIBLE) {
                    delayEditLayout.setVisibility(View.VISIBLE);
                }
                delayShowLayout.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onEditToggled(true);
                }
                return;
            }
            if (v == saveButton) {
                // Any checked button other than radiobtn1, or none checked, maps to type 2.
                int type = delayRadioGroup.getCheckedRadioButtonId() == R.id.ship_detail_header_delay_edit_radiobtn1 ? 1 : 2;
                new DelaySubmitTask(view.getContext(), type).start();
                return;
            }
            if (v == cancelButton) {
                delayEditLayout.setVisibility(View.GONE);
                // Cancel brings the shown reason back only if showDelayType has set a label.
                if (!TextUtils.isEmpty(delayDetailText.getText())) {
                    delayShowLayout.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onEditToggled(false);
                }
            }
        }

        private class DelaySubmitTask extends BaseNetTask {
            private int delayType;

            public DelaySubmitTask(Context context, int delayType) {
                super(context, true, true, false);
                this.delayType = delayType;
            }

            /**
             * Shows the submitted type as the recorded reason and closes the editor.
             */
            public void onSubmitted(int state, ResponseState data) {
                showDelayType(delayType);
                delayEditLayout.setVisibility(View.GONE);
            }

            @Override
            public HttpResponse<ResponseState> doInBackground() {
                // Runs in the background and sends the id that bindDelays set last.
                return ApiClient.requestDelayArrived(shippingOrderId, delayType);
            }

            @Override
            public void onPostExecute(int state, BaseBean data) {
                onSubmitted(state, (ResponseState) data);
            }
        }
    }

    /**
     * Binds one inflated body. It finds the shared views and stores them in the outer fields,
     * builds the product, returns, after-sales and delay sections from a CombineOrderPage, and
     * routes clicks on the edit, return-all and tab controls.
     */
    private class ShipDetailController implements View.OnClickListener, DelayHeader.DelayEditListener {
        private View view;
        public ShipListController listController;
        private DelayHeader delayController;

        /**
         * Builds a read-only row for a returned product showing its name, quantity string and
         * price; after-sales products also get the tag.
         */
        private View createBackItem(OrderProduct product) {
            View gView = View.inflate(getContext(), R.layout.ship_detail_list_back_item, null);
            AppCompatImageView picImageView = (AppCompatImageView) gView.findViewById(R.id.back_picImageView);
            AppCompatTextView nameTextView = (AppCompatTextView) gView.findViewById(R.id.back_nameTextView);
            AppCompatTextView countTextView = (AppCompatTextView) gView.findViewById(R.id.back_countTextView);
            AppCompatTextView priceTextView = (AppCompatTextView) gView.findViewById(R.id.back_priceTextView);
            if (product.getImageList() != null && product.getImageList().size() > 0) {
                ImageLoader.load(getContext(), product.getImageList().get(0).getImageUrl(Image.Size.LARGE),
                        R.color.white_light, R.color.white_light, picImageView);
            }
            if (product.getIs_afs() == 1) {
                gView.findViewById(R.id.afs_tag).setVisibility(View.VISIBLE);
            }
            nameTextView.setText(product.getSkuName());
            countTextView.setText("数量：" + product.getQty());
            priceTextView.setText("￥" + MoneyFormat.format(product.getPrice()));
            return gView;
        }

        public CombineReceiptParam buildParam() {
            return listController.buildParam();
        }

        /**
         * Writes the outer view fields, so the outer class always reads the body bound last.
         * Return-all starts hidden; ShipListController.setEditMode shows it only outside edit
         * mode.
         */
        public void bindViews(View view) {
            this.view = view;
            returnAllText = (AppCompatTextView) view.findViewById(R.id.ship_list_item_return_all);
            editText = (AppCompatTextView) view.findViewById(R.id.ship_list_item_edit);
            productTab = view.findViewById(R.id.tab_product_list);
            backsTab = view.findViewById(R.id.tab_backs_list);
            productTotalText = (AppCompatTextView) view.findViewById(R.id.tab1_text2);
            backsTotalText = (AppCompatTextView) view.findViewById(R.id.tab2_text2);

            backsTab.setOnClickListener(this);
            productTab.setOnClickListener(this);

            movingContainer = (LinearLayout) view.findViewById(R.id.moving_container);
            movingController = view.findViewById(R.id.layout_controller_moving);
            productContainer = (LinearLayout) view.findViewById(R.id.ship_list_item_container);
            backsContainer = (LinearLayout) view.findViewById(R.id.backs_list_item_container);
            allBacksContainer = (LinearLayout) view.findViewById(R.id.allbacks_list_item_container);
            afsContainer = (LinearLayout) view.findViewById(R.id.afs_list_item_container);
            afsOrderIdText = (AppCompatTextView) view.findViewById(R.id.afs_list_item_orderid);

            returnAllText.setVisibility(View.GONE);
            editText.setOnClickListener(this);
            returnAllText.setOnClickListener(this);

            captureTabTop();
        }

        /**
         * Waits 100 ms so the container has been laid out, then records its top once. A non-zero
         * tabTop, such as one restored from saved state, is kept.
         */
        private void captureTabTop() {
            movingContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tabTop == 0) {
                        tabTop = DensityUtil.getViewTop(movingContainer);
                    }
                }
            }, 100);
        }

        /**
         * afsItems is replaced when there are entries. Otherwise it is cleared and the empty view
         * is shown.
         */
        @SuppressLint("InflateParams")
        private void renderAfsList(ArrayList<AfsEntry> orderPages) {
            // Each header adds a bound sub-order label. Each body hides the empty view, shows the
            // after-sales source order id, and adds one row per product.
            if (orderPages != null && orderPages.size() != 0) {
                afsItems = new ArrayList<ShipListController.ProductItem>();
                for (int i = 0; i < orderPages.size(); i++) {
                    AfsEntry entry = orderPages.get(i);
                    if (entry.isHeader) {
                        //创建子单号textview
                        TextView view = (TextView) LayoutInflater.from(afsContainer.getContext()).inflate(
                                R.layout.combine_header_id, afsContainer, false);
                        view.setText("绑定子订单：" + entry.orderId);
                        afsContainer.addView(view);
                    } else {
                        OrderProductList lists = entry.products;
                        afsListEmpty.setVisibility(View.GONE);

                        if (lists != null && lists.size() > 0) {
                            // Each body overwrites this text, so with several after-sales
                            // sub-orders it shows the last one's source order.
                            afsOrderIdText.setText("售后原订单：" + lists.getAfsReturnOrderId());
                        }
                        // Here the controller only serves as a factory for ProductItem; its items
                        // list is not filled, so afsItems alone tracks these rows for getAfsList
                        // and edit mode.
                        ShipListController afsListController = new ShipListController(productContainer);
                        for (OrderProduct product : lists
                                ) {
                            LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                                    R.layout.ship_afs_detail_list_body_item, null);

                            ShipListController.ProductItem item = afsListController.createItem(layout, true, entry.shippingOrderId);
                            afsContainer.addView(layout);
                            item.bind(product);
                            afsItems.add(item);
                        }
                    }
                }

            } else {
                // getAfsList then returns an empty parameter list, and setEditMode skips the
                // after-sales rows.
                afsItems = null;
                afsListEmpty.setVisibility(View.VISIBLE);
                afsOrderIdText.setVisibility(View.GONE);
            }

        }

        /**
         * Sums the skuCount of every non-empty return list as a double and rewrites the total
         * after each one, so the text shows the running sum; counts 2 and 3 end as 5.0. A null
         * list shows 0 and the empty view. bindBackPage always passes a list, so with no returns
         * this method changes neither the total nor the empty view.
         */
        private void renderBackList(ArrayList<BackEntry> orderPages) {
            if (backsContainer != null) {
                if (orderPages != null) {
                    double productCount = 0;
                    for (int i = 0; i < orderPages.size(); i++) {
                        BackEntry entry = orderPages.get(i);
                        if (entry.isHeader) {
                            //创建子单号textview
                            TextView view = (TextView) LayoutInflater.from(afsContainer.getContext()).inflate(
                                    R.layout.combine_header_id, afsContainer, false);
                            view.setText("绑定子订单：" + entry.orderId);
                            backsContainer.addView(view);
                        } else {
                            OrderProductList lists = entry.products;
                            if (lists.size() > 0) {
                                backListEmpty.setVisibility(View.GONE);
                                for (int j = 0; j < lists.size(); j++) {
                                    OrderProduct product = lists.get(j);
                                    backsContainer.addView(createBackItem(product));
                                }
                                productCount += Double.valueOf(lists.getSkuCount());
                                backsTotalText.setText(String.format(getResources().getString(R.string.product_total_num),
                                        String.valueOf(productCount)));
                            }
                        }
                    }
                } else {
                    backsTotalText.setText(String.format(getResources().getString(R.string.product_total_num),
                            "0"));
                    backListEmpty.setVisibility(View.VISIBLE);
                }
            }

        }

        /**
         * Only sub-orders with returned products get a header/body pair.
         */
        private void bindBackPage(CombineOrderPage combineOrderPage) {
            ArrayList<BackEntry> orderPages = new ArrayList<>();
            for (int i = 0; i < combineOrderPage.getLists().size(); i++) {
                OrderPage orderPage = combineOrderPage.getLists().get(i);
                OrderProductList lists = orderPage.getBackOrderProductList();
                if (lists != null && lists.size() > 0) {
                    BackEntry entry = new BackEntry();
                    entry.isHeader = true;
                    entry.shippingOrderId = orderPage.getOrderInfo().getShippingOrderId();
                    entry.orderId = orderPage.getOrderInfo().getOrderId();
                    orderPages.add(entry);

                    entry = new BackEntry();
                    entry.isHeader = false;
                    entry.shippingOrderId = orderPage.getOrderInfo().getShippingOrderId();
                    entry.orderId = orderPage.getOrderInfo().getOrderId();
                    entry.products = lists;
                    entry.skuCount = entry.products.getSkuCount();
                    orderPages.add(entry);
                }
            }
            renderBackList(orderPages);
        }

        /**
         * Uses the same pairing for after-sales lists; an empty result makes renderAfsList show
         * the empty state.
         */
        private void bindAfsPage(CombineOrderPage combineOrderPage) {
            ArrayList<AfsEntry> orderPages = new ArrayList<>();
            for (int i = 0; i < combineOrderPage.getLists().size(); i++) {
                OrderPage orderPage = combineOrderPage.getLists().get(i);
                OrderProductList lists = orderPage.getAfsOrderProductList();
                if (lists != null && lists.size() > 0) {
                    AfsEntry entry = new AfsEntry();
                    entry.isHeader = true;
                    entry.shippingOrderId = orderPage.getOrderInfo().getShippingOrderId();
                    entry.orderId = orderPage.getOrderInfo().getOrderId();
                    orderPages.add(entry);

                    entry = new AfsEntry();
                    entry.isHeader = false;
                    entry.shippingOrderId = orderPage.getOrderInfo().getShippingOrderId();
                    entry.orderId = orderPage.getOrderInfo().getOrderId();
                    entry.products = lists;
                    entry.skuCount = entry.products.getSkuCount();
                    orderPages.add(entry);
                }
            }
            renderAfsList(orderPages);
        }

        /**
         * Every sub-order gets a pair, and each one's ship product list must be present because
         * its skuCount is read for the total. A new ShipListController replaces the previous one,
         * so getSkuList and buildParam see only this page's items.
         */
        private void bindProductPage(CombineOrderPage combineOrderPage) {
            ArrayList<ProductEntry> orderPages = new ArrayList<>();
            double productCount = 0;
            for (int i = 0; i < combineOrderPage.getLists().size(); i++) {
                OrderPage orderPage = combineOrderPage.getLists().get(i);
                ProductEntry entry = new ProductEntry();
                entry.isHeader = true;
                entry.shippingOrderId = orderPage.getOrderInfo().getShippingOrderId();
                entry.orderId = orderPage.getOrderInfo().getOrderId();
                orderPages.add(entry);

                entry = new ProductEntry();
                entry.isHeader = false;
                entry.shippingOrderId = orderPage.getOrderInfo().getShippingOrderId();
                entry.orderId = orderPage.getOrderInfo().getOrderId();
                entry.products = orderPage.getShipOrderProductList();
                entry.skuCount = entry.products.getSkuCount();
                orderPages.add(entry);
                // skuCount is a numeric string: 3 and 2.5 add up to 5.5, while a whole sum such as
                // 5 prints as 5.0.
                productCount += Double.valueOf(entry.skuCount);
            }

            listController = new ShipListController(productContainer);
            editText.setText("修改数量");
            productTotalText.setText(String.format(getResources().getString(R.string.product_total_num),
                    String.valueOf(productCount)));
            editText.setVisibility(View.VISIBLE);
            listController.buildItems(orderPages);
        }

        /**
         * Every sub-order contributes a pair; bindDelays picks the first one whose page has a ship
         * product list.
         */
        private void bindDelayPage(CombineOrderPage combineOrderPage) {
            ArrayList<DelayEntry> orderPages = new ArrayList<>();

            for (int i = 0; i < combineOrderPage.getLists().size(); i++) {
                OrderPage orderPage = combineOrderPage.getLists().get(i);
                DelayEntry entry = new DelayEntry();
                entry.isHeader = true;
                entry.shippingOrderId = orderPage.getOrderInfo().getShippingOrderId();
                entry.orderId = orderPage.getOrderInfo().getOrderId();
                orderPages.add(entry);


                entry = new DelayEntry();
                entry.isHeader = false;
                entry.shippingOrderId = orderPage.getOrderInfo().getShippingOrderId();
                entry.orderId = orderPage.getOrderInfo().getOrderId();
                entry.page = orderPage;
                orderPages.add(entry);
            }

            // A new DelayHeader is built over the body each time, which registers the header's
            // click listeners again.
            delayController = new DelayHeader(view);
            delayController.bindDelays(orderPages);
            delayController.setListener(this);
        }

        /**
         * bindProductPage creates listController, which edit clicks, getSkuList and getParam all
         * rely on. The delay header is bound last.
         */
        public void bindPage(CombineOrderPage object) {
            bindProductPage(object);
            bindBackPage(object);
            bindAfsPage(object);
            bindDelayPage(object);
        }

        @Override
        public void onEditToggled(boolean visible) {
            captureTabTop();
        }

        @Override
        public void onClick(View v) {
            if (v == editText) {
                listController.toggleEdit(editText, returnAllText);
            } else if (v == returnAllText) {
                if (shipGenListener != null) {
                    shipGenListener.onReturnAll();
                }
            } else if (v == backsTab) {
                switchTab(1); // 切换到退货列表tab
            } else if (v == productTab) {
                switchTab(0);// 切换到商品tab
            }
        }

    }

    /**
     * The Activity that the add button's long-press timer uses to post to the UI thread.
     */
    public void setContext(Activity activity) {
        this.activity = activity;
    }

    /**
     * The listener may be set at any time. Calls made while it is null are skipped, except
     * scrollTo.
     */
    public void setOnShipGenLister(ShipGenListener shipGenLister) {
        this.shipGenListener = shipGenLister;
    }
}
