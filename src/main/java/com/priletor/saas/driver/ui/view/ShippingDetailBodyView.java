/*
 * Renders the body of a delivery order's detail screen. It holds a product tab where shipped
 * quantities can be edited, after-sale rows, a returns tab that lists returned goods, and a
 * delay-reason header that posts its choice to the server. bindPage rebuilds everything: it
 * inflates one layout, lets ShippingListController cache its views into the outer fields and fill
 * each area, then picks the starting tab. ProductSection wraps each row in a ProductItemHolder
 * whose count or weight changes through taps, long presses and an input dialog. getSkuList and
 * getAfsList later read those values back as JSON strings for the listener's onSubmit. The inner
 * classes share the outer view's fields, so bindViews has to run before any section or tab code
 * touches them.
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

import com.elianshang.tools.DensityUtil;
import com.elianshang.tools.Logger;
import com.elianshang.tools.MoneyFormat;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.asyn.BaseNetTask;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Vertical container whose only child after bindPage is the inflated list body. The constructors
 * only pass through to LinearLayout, so the host sets the activity with setContext and the
 * callbacks with setOnShipGenLister itself.
 */
public class ShippingDetailBodyView extends LinearLayout {

    /**
     * Holders of the after-sale rows, filled by bindAfsItems and read by getAfsList and
     * setEditMode. It is null when the order has no after-sale products, and it is kept apart from
     * every ProductSection's own items list.
     */
    ArrayList<ProductSection.ProductItemHolder> afsItems;
    // 移动容器的偏移量，由 updateScrollOffset 测量
    public int tabType;

    /**
     * Looked up from the inflated body by bindListView and again by bindViews; both lookups
     * resolve the same ids in the same layout.
     */
    public View movingLayout;
    /**
     * The view whose height updateScrollOffset measures after a short delay.
     */
    public LinearLayout movingContainer;
    /**
     * Round-tripped through onSaveInstanceState and onRestoreInstanceState under the key tabH.
     */
    public int tabHeight;
    private AppCompatTextView returnAllText, editText;
    private LinearLayout shipListContainer, backsListContainer, afsListContainer;
    /**
     * Created on the first selectTab call and reused afterwards, so one drawable instance moves
     * between the two tabs.
     */
    private Drawable selectedBackground;
    private View backsTab;
    private LinearLayout allBacksContainer;
    private View productTab;
    private AppCompatTextView productTabCount, backsTabCount;
    /**
     * Receives tab, edit-mode, submit, return-all and row-position events from every inner class.
     */
    private ShippingDetailListener listener;
    private View backListEmpty, afsListEmpty;
    private AppCompatTextView afsOrderIdText;
    /**
     * Set through setContext; the add button's long-press repeat posts its UI updates through this
     * reference, so it has to be set before such a press.
     */
    private Activity activity;
    /**
     * Kept across bindPage calls so bindListView can rebind the same controller to each newly
     * inflated layout.
     */
    private ShippingListController listController;

    public ShippingDetailBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShippingDetailBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShippingDetailBodyView(Context context) {
        super(context);
    }


    /**
     * Inflates the body with attachToRoot false so the controller can bind its views first, then
     * adds it as this view's child. A null controller is created here; an existing one is reused
     * and only has its view references replaced by bindViews. The controller is returned so the
     * caller can keep it in listController.
     */
    private ShippingListController bindListView(ShippingListController controller) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.shipping_detail_list_body, this, false);

        movingLayout = contentView.findViewById(R.id.layout_controller_moving);
        movingContainer = (LinearLayout) contentView.findViewById(R.id.moving_container);
        // Forced visible here regardless of the layout's default.
        movingContainer.setVisibility(VISIBLE);
        backListEmpty = contentView.findViewById(R.id.back_list_empty);
        afsListEmpty = contentView.findViewById(R.id.afs_list_empty);

        if (controller == null) {
            controller = new ShippingListController();
        }
        controller.bindViews(contentView);
        addView(contentView);
        return controller;
    }

    /**
     * Shows either the shipped-products list (0) or the backs container (1) and swaps which tab
     * carries the highlight drawable while the other gets plain white. Any other position changes
     * no views, but the listener is still told about it.
     */
    private void selectTab(int position) {
        if (selectedBackground == null) {
            selectedBackground = new TabBackgroundDrawable();
        }


        switch (position) {
            case 0:
                allBacksContainer.setVisibility(GONE);
                shipListContainer.setVisibility(VISIBLE);
                productTab.setBackgroundDrawable(selectedBackground);
                backsTab.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case 1:
                allBacksContainer.setVisibility(VISIBLE);
                shipListContainer.setVisibility(GONE);
                productTab.setBackgroundColor(getResources().getColor(R.color.white));
                backsTab.setBackgroundDrawable(selectedBackground);
                break;
        }
        // Reached on every call, including the first one from bindPage and the switch to tab 0
        // when edit mode starts.
        if (listener != null) {
            listener.onTabChanged(position);
        }
    }

    /***
     * 判断是否有售后商品
     *
     * @param page
     * @return
     */
    private boolean hasAfsProducts(OrderPage page) {
        // A null list and an empty list both count as having no after-sale products.
        OrderProductList list = page.getAfsOrderProductList();
        if (list == null) {
            return false;
        }
        return list.size() > 0;
    }

    /***
     * bind page
     */
    public void bindPage(OrderPage page, boolean hasBacks) {
        int tabPosition = 0;
        // removeAllViews drops the previous body so repeated binds do not stack layouts, and the
        // controller then fills the new one.
        removeAllViews();
        listController = bindListView(listController);
        listController.bindPage(page);
        // Tab 1 is preselected when the caller reports returns or the page has at least one
        // after-sale product; for example, hasBacks false with two after-sale items still opens
        // tab 1.
        if (hasBacks || hasAfsProducts(page)) {
            tabPosition = 1;
        }
        selectTab(tabPosition);
    }

    /***
     * 获取售后商品json数组
     */
    public String getAfsList() {
        // Builds one {sku_id, qty} object per after-sale holder and skips holders whose SKU id is
        // empty. Weighed products send the weight as a number and counted products send the count.
        // A negative value, such as the -1 marker used for decimal quantities, falls back to the
        // receipt quantity string: count 3 gives qty 3, while count -1 with receipt quantity 2.5
        // gives "2.5". When afsItems is null the loop's NullPointerException is caught here, so
        // the result is "[]".
        JSONArray array = new JSONArray();
        try {
            for (ProductSection.ProductItemHolder holder : afsItems) {
                String skuId = holder.product.getSkuId();
                if (holder.product.isWeight()) {
                    double qty = holder.weight;
                    if (!TextUtils.isEmpty(skuId)) {
                        JSONObject object = new JSONObject();
                        object.put("sku_id", skuId);
                        object.put("qty", qty >= 0 ? qty : holder.product.getReceiptQty());
                        array.put(object);
                    }
                } else {
                    int qty = holder.count;
                    if (!TextUtils.isEmpty(skuId)) {
                        JSONObject object = new JSONObject();
                        object.put("sku_id", skuId);
                        object.put("qty", qty >= 0 ? qty : holder.product.getReceiptQty());
                        array.put(object);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /***
     * 获取商品json数组
     */
    public String getSkuList() {
        // Same shape as getAfsList, but over the shipped section's holders, and qty is always the
        // text form from getWeightText or getQtyText, so the JSON value is a string such as "3" or
        // "2.5". The dereference of listController sits inside the try, so calling this before any
        // bindPage returns "[]".
        JSONArray array = new JSONArray();
        try {
            for (ProductSection.ProductItemHolder holder : listController.productSection.items) {
                String skuId = holder.product.getSkuId();
                String qty = holder.product.isWeight() ? holder.getWeightText() : holder.getQtyText();
                if (!TextUtils.isEmpty(skuId)) {
                    JSONObject object = new JSONObject();
                    object.put("sku_id", skuId);
                    object.put("qty", qty);
                    array.put(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Only a Bundle is unpacked; any other state goes straight to the superclass. The keys tabT,
     * tabH and onSaveInstanceState must match those written in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle args = (Bundle) state;
            tabType = args.getInt("tabT");
            tabHeight = (int) args.getInt("tabH");
            super.onRestoreInstanceState(args.getParcelable("onSaveInstanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state in a Bundle together with tabHeight and tabType so both
        // survive recreation. Android only calls this for views that have an id.
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putInt("tabH", tabHeight);
        bundle.putInt("tabT", tabType);
        bundle.putParcelable("onSaveInstanceState", parcelable);
        return bundle;
    }

    public void setContext(Activity activity) {
        this.activity = activity;
    }

    public void setOnShipGenLister(ShippingDetailListener lister) {
        this.listener = lister;
    }

    /**
     * Callbacks to the hosting screen. onStateChanged receives the window y coordinate of the
     * package row that a component belongs to. onSubmit receives the two JSON arrays from
     * getAfsList and getSkuList, and onEditModeChanged follows every setEditMode call.
     */
    public interface ShippingDetailListener {
        void onStateChanged(int parent4Y);

        void onTabChanged(int position);

        void onSubmit(String afsList, String skuList, boolean modifyQty);

        void onReturnAll();

        void onEditModeChanged(boolean isEditMode);
    }

    /**
     * 发货及售后单品列表
     */
    public class ProductSection {

        /**
         * Row holders in insertion order, filled only by addItems. getSkuList serializes them and
         * findPackageParent searches them, so holders created by createItem but never added here
         * are invisible to both.
         */
        private ArrayList<ProductItemHolder> items;
        /**
         * Whether the stepper controls are showing; toggleEdit reads it to decide between
         * submitting and entering edit mode.
         */
        private boolean editMode;

        /**
         * Parent into which addItems inflates and attaches rows.
         */
        private LinearLayout container;

        public ProductSection(LinearLayout container) {
            initItems();
            this.container = container;
        }

        /**
         * 商品条目
         */
        public class ProductItemHolder implements
                View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
            /**
             * Set by bind; every other holder method dereferences it and so assumes bind has
             * already run.
             */
            public OrderProduct product;
            /**
             * Displayed gift quantity. It is set from the real give quantity when a gift row is
             * created and recomputed by refreshQuantity when the original give quantity is known.
             */
            public float giftQty;
            private ViewGroup itemView;
            private boolean afsItem;
            private LinearLayout giftContainer;
            private AppCompatImageView picImage;
            private MultiColorTextView nameText;
            private AppCompatTextView numText;
            private AppCompatTextView priceText;
            private AppCompatTextView countText;
            private View numLayout;
            private View subtractView;
            private AppCompatImageView addView;
            /**
             * Counted quantity, seeded from the receipt quantity in bind. For products whose qty
             * string has a fractional part, the step methods only ever set it to -1, meaning the
             * whole decimal quantity is kept, or 0, meaning none.
             */
            private int count;
            /**
             * Edited weight, moved in 0.01 steps and clamped to the range from 0 to
             * getQtyNumberWeight() by the step methods; getWeightText treats a negative value as
             * unset.
             */
            private double weight;
            /**
             * Set by onLongClick and cleared by onTouch; the repeat timer checks it after each
             * step to decide whether to stop.
             */
            private boolean longPressing;
            private View packageContainer;
            private AppCompatTextView expandText;
            private LinearLayout packageListContainer;
            private ArrayList<PackageItemViewHolder> packageItems;

            private int buyQty;// 购买数量
            private int giveQty;// 某次活动的赠送数量
            /**
             * Count view of the most recently created gift row; with several gifts, this field and
             * shippedGiveQty refer to the last one.
             */
            private AppCompatTextView giveCountText;
            private ArrayList<Gift> gifts;
            private float shippedGiveQty;// 赠品已发数量，作为赠送数量的上限
            private boolean hasGift;// 是否有赠品


            /**
             * Looks up the row's child views once. After-sale rows show their tag and send the
             * proof-photo button to onClick. Every row sends stepper taps, long presses and
             * touches to this holder. The touch listener sits on the same two buttons as the
             * long-click listener so that releasing the finger ends the repeat.
             */
            public ProductItemHolder(ViewGroup itemView, boolean afs) {
                this.itemView = itemView;
                afsItem = afs;
                picImage = (AppCompatImageView) itemView.findViewById(R.id.picImageView);
                nameText = (MultiColorTextView) itemView.findViewById(R.id.nameTextView);
                priceText = (AppCompatTextView) itemView.findViewById(R.id.priceTextView);
                countText = (AppCompatTextView) itemView.findViewById(R.id.countTextView);
                if (afs) {
                    // 售后小标签
                    itemView.findViewById(R.id.afs_tag).setVisibility(VISIBLE);
                    itemView.findViewById(R.id.tv_seeproofpics).setOnClickListener(this);
                }
                giftContainer = (LinearLayout) itemView.findViewById(R.id.gift_list_container);

                // 填充一些view
                packageContainer = itemView.findViewById(R.id.package_container);
                packageListContainer = (LinearLayout) itemView.findViewById(R.id.package_list_container);
                expandText = (AppCompatTextView) itemView.findViewById(R.id.order_list_item_more_expand);
                // Starts with the collapse label, matching the package list being visible once
                // showPackages runs.
                expandText.setText(getResources().getString(R.string.pickup_package));

                numLayout = itemView.findViewById(R.id.numLayout);
                subtractView = itemView.findViewById(R.id.subtractImageView);
                addView = (AppCompatImageView) itemView.findViewById(R.id.addImageView);
                numText = (AppCompatTextView) itemView.findViewById(R.id.numTextView);

                // 长短按监听
                subtractView.setOnClickListener(this);
                addView.setOnClickListener(this);
                numText.setOnClickListener(this);

                subtractView.setOnLongClickListener(this);
                addView.setOnLongClickListener(this);

                // 注册OnTouchListener监听需要长按的view的touch事件，表示手指一松开就结束长按事件
                addView.setOnTouchListener(this);
                subtractView.setOnTouchListener(this);

                hasGift = false;

                expandText.setOnClickListener(this);
            }

            /**
             * 赠品View
             *
             * @param gift
             */
            private View createGiftView(Gift gift) {
                // 赠品容器
                View giftItemView = View.inflate(getContext(), R.layout.ship_detail_list_give_item, null);
                // Each call overwrites giveCountText, shippedGiveQty and giftQty, so after
                // showGifts these fields belong to the last gift in the list.
                AppCompatTextView give_nameTextView = (AppCompatTextView) giftItemView.findViewById(R.id.give_nameTextView);
                if (afsItem) {
                    giftItemView.findViewById(R.id.afs_tag).setVisibility(VISIBLE);
                }
                AppCompatImageView give_picImageView = (AppCompatImageView) giftItemView.findViewById(R.id.give_picImageView);
                giveCountText = (AppCompatTextView) giftItemView.findViewById(R.id.give_countTextView);
                shippedGiveQty = gift.getShipp_give_qty();

                give_nameTextView.setText(gift.getPromo_detail().getGive_sku_info().getName());
                if (gift.getPromo_detail().getGive_sku_info().getImg_list() != null
                        && gift.getPromo_detail().getGive_sku_info().getImg_list().size() > 0) {
                    // Only the first image of the gift SKU is loaded; without images the view
                    // keeps its layout default.
                    ImageLoader.load(getContext(), gift.getPromo_detail().getGive_sku_info().getImg_list().get(0).getImageUrl(Image.Size.LARGE),
                            R.color.white_light, R.color.white_light, give_picImageView);
                }

                // The real give quantity is parsed as a float, so a non-numeric value throws
                // NumberFormatException here; formatQty then shows 2.0 as "2".
                float giveCount = Float.parseFloat(gift.getReal_give_qty());// 赠品数量
                giftQty = giveCount;
                giveCountText.setText("数量：" + formatQty(giveCount));
                return giftItemView;
            }

            /**
             * 判断数量是否带有小数部分
             */
            private boolean isDecimal(String qty) {
                // Only strings that contain a dot are parsed. "3" returns false without parsing.
                // "3.0" parses to 3.0, whose fractional part is 0, so it is false. "2.5" leaves
                // 0.5, so it is true. A string with a dot that is not a number throws
                // NumberFormatException.
                boolean flag = false;
                if (qty.contains(".")) {
                    float qtyTemp = Float.parseFloat(qty);
                    if (qtyTemp - (int) qtyTemp != 0.0) {
                        flag = true;
                        return flag;
                    }
                }
                return flag;
            }

            /**
             * 显示套餐组件商品
             */
            private void showPackages() {
                // Expands the package list and creates a PackageItemViewHolder for each component,
                // binding each with the package's receipt quantity. The holder list is replaced on
                // every call, but views are appended to packageListContainer without clearing it
                // first. refreshQuantity later pushes the package count into these holders.
                packageContainer.setVisibility(View.VISIBLE);
                packageListContainer.setVisibility(View.VISIBLE);
                expandText.setVisibility(View.VISIBLE);
                ArrayList<OrderProduct> packageItems = product.getPackages();
                // The qualified this assigns the field, while the local packageItems above holds
                // the component products.
                ShippingDetailBodyView.ProductSection.ProductItemHolder.this.packageItems = new ArrayList<>();
                for (OrderProduct item : packageItems) {
                    PackageItemViewHolder holder = new PackageItemViewHolder(afsItem, getContext());
                    holder.bind(item, product.getReceiptQtyNumber());
                    this.packageItems.add(holder);
                    packageListContainer.addView(holder.getView());
                }
            }

            /**
             * 显示赠品
             */
            private void showGifts() {
                // Uses the same gift list that bind reads buyQty and giveQty from, so gifts.get(0)
                // in refreshQuantity is the gift whose ratio appears in the name tag.
                giftContainer.setVisibility(VISIBLE);
                gifts = product.getGifts();
                for (int i = 0, length = gifts.size(); i < length; i++) {
                    View giftView = createGiftView(gifts.get(i));
                    giftContainer.addView(giftView);
                }

            }

            /**
             * A decimal quantity cannot be stepped by one, so the add button switches straight to
             * the -1 marker, meaning the whole quantity is kept. Otherwise count rises by one and
             * is clamped at getQtyNumber(); with an ordered number of 5, a count of 5 stays 5.
             */
            private int increaseCount() {
                if (isDecimal(product.getQty())) {
                    count = -1;
                    return count;
                }
                count++;
                if (count > product.getQtyNumber()) {
                    count = product.getQtyNumber();
                }
                return count;
            }

            /**
             * For a decimal quantity, subtracting goes straight to 0. Otherwise count drops by one
             * and never goes below 0.
             */
            private int decreaseCount() {
                if (isDecimal(product.getQty())) {
                    count = 0;
                    return count;
                }
                count--;
                if (count < 0) {
                    count = 0;
                }
                return count;
            }

            /**
             * The add icon stays active while count is below the ordered number, or for a decimal
             * quantity that currently sits at 0.
             */
            private boolean canIncreaseCount() {
                return count < product.getQtyNumber() || (isDecimal(product.getQty()) && count == 0);
            }

            /**
             * Steps through a BigDecimal built from the double's string form, so repeated 0.01
             * steps stay exact in decimal: 0.1 plus 0.01 gives 0.11 rather than the double sum
             * 0.11000000000000001. The result is clamped at getQtyNumberWeight().
             */
            private double increaseWeight() {
                BigDecimal bd1 = new BigDecimal(String.valueOf(weight));
                BigDecimal bd2 = new BigDecimal("0.01");
                BigDecimal bd3 = bd1.add(bd2);
                weight = bd3.doubleValue();
                if (weight > product.getQtyNumberWeight()) {
                    weight = product.getQtyNumberWeight();
                }
                return weight;
            }

            /**
             * Mirror of increaseWeight, floored at 0; for example, 0.005 minus 0.01 gives -0.005,
             * which is reset to 0.
             */
            private double decreaseWeight() {
                BigDecimal bd1 = new BigDecimal(String.valueOf(weight));
                BigDecimal bd2 = new BigDecimal("0.01");
                BigDecimal bd3 = bd1.subtract(bd2);
                weight = bd3.doubleValue();
                if (weight < 0) {
                    weight = 0;
                }
                return weight;
            }

            private boolean canIncreaseWeight() {
                return weight < product.getQtyNumberWeight();
            }

            /**
             * Re-derives everything the row shows from count or weight: the add icon, the number
             * text, the gift count and the package component counts. The step buttons and
             * long-press repeats call it after every change.
             */
            private void refreshQuantity() {
                if (product.isWeight()) {
                    addView.setImageResource(canIncreaseWeight() ? R.drawable.add_icon : R.drawable.add_icon_unable);
                } else {
                    addView.setImageResource(canIncreaseCount() ? R.drawable.add_icon : R.drawable.add_icon_unable);
                }
                if (product.isWeight()) {
                    numText.setText(weight + "");
                } else {
                    if (isDecimal(product.getQty())) {
                        // -1 means the full decimal quantity, so the original qty string is shown;
                        // any other value shows 0.
                        numText.setText(count == -1 ? product.getQty() : "0");
                    } else {
                        numText.setText(count + "");
                    }
                }
                // 同步赠品数量
                if (hasGift) {
                    // 有原单赠送数量时取上限，否则按比例计算
                    if (!TextUtils.isEmpty(gifts.get(0).getOrigin_give_qty())) {
                        boolean isMaxQty;
                        if (isDecimal(product.getQty())) {
                            // For a decimal quantity the -1 marker counts as the maximum; for an
                            // integer quantity the count must equal the ordered number.
                            isMaxQty = count == -1;
                        } else {
                            isMaxQty = count == product.getQtyNumber();
                        }
                        // 若购买数量达到上限，则使用原单赠送数量，否则按买赠比例计算
                        float originGiveQty = isMaxQty ? Integer.parseInt(gifts.get(0).getOrigin_give_qty()) : (count / buyQty * giveQty);

                        // 赠送数上限判断
                        giftQty = Math.min(originGiveQty, shippedGiveQty);
                        giveCountText.setText("数量：" + formatQty(giftQty));
                    } else {
                        // 按买赠比例计算
                        giveCountText.setText("数量：" + count / buyQty * giveQty);
                        // This branch prints the raw integer ratio, so count 4 with buy 2 give 1
                        // shows 2. It leaves giftQty unchanged, and returning here skips the
                        // package sync below.
                        return;
                    }
                }
                // Package rows forward the package count to each component holder created by
                // showPackages.
                if (product.isPackage()) {
                    for (PackageItemViewHolder item : packageItems) {
                        item.setCount(count);
                    }
                }
            }

            /**
             * Plays the color_scale animator on the row with an ARGB evaluator so the animated
             * values blend as colours, then makes the row non-clickable. It is used to point at
             * the package row that owns a component.
             */
            private void flashItem() {
                ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), R.animator.color_scale);
                animator.setEvaluator(new ArgbEvaluator());
                animator.setTarget(itemView);
                animator.start();
                itemView.setClickable(false);
            }

            /**
             * Text form of count for submission. A decimal quantity yields its original string for
             * -1 and "0" otherwise. An integer quantity yields the count, falling back to the
             * receipt quantity string when count is negative.
             */
            public String getQtyText() {
                if (isDecimal(product.getQty())) {
                    return count == -1 ? product.getQty() : "0";
                } else {
                    return count >= 0 ? String.valueOf(count) : product.getReceiptQty();
                }
            }

            /**
             * 整数不显示小数位
             *
             * @param qty
             * @return
             */
            public String formatQty(float qty) {
                // Drops a zero fraction by comparing the value with its int cast: 2.0 gives "2"
                // and 1.5 gives "1.5". Values outside the int range differ from their cast and
                // keep the float form.
                if ((int) qty == qty) {
                    return (int) qty + "";
                } else {
                    return qty + "";
                }
            }

            @Override
            public void onClick(View v) {
                // Subtract is blocked for a package component that has an owning package row.
                // Instead, a dialog is shown, and on confirm the listener gets that row's window y
                // and the row flashes.
                if (subtractView == v) {
                    ProductItemHolder parent = findPackageParent(product);
                    // 如果是套餐下面的组件商品
                    if (parent != null) {
                        DialogUtils.showMessageDialog(((Activity) getContext()),
                                getResources().getString(R.string.msg_cannot_sub),
                                "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        listener.onStateChanged(parent.getWindowY());
                                        parent.flashItem();
                                    }

                                }, true);
                    } else {
                        // Steps the quantity and redraws; the add branch below does the same
                        // without the package check.
                        if (product.isWeight()) {
                            decreaseWeight();
                        } else {
                            decreaseCount();
                        }
                        refreshQuantity();
                    }
                } else if (addView == v) {
                    if (product.isWeight()) {
                        increaseWeight();
                    } else {
                        increaseCount();
                    }
                    refreshQuantity();
                } else if (expandText == v) {
                    // Visibility is read once, so at most one of the two branches runs per tap; an
                    // INVISIBLE list matches neither and stays as it is.
                    int visibility = packageListContainer.getVisibility();
                    if (visibility == View.GONE) {
                        packageListContainer.setVisibility(View.VISIBLE);
                        expandText.setText(getResources().getString(R.string.pickup_package));
                    }
                    if (visibility == View.VISIBLE) {
                        packageListContainer.setVisibility(View.GONE);
                        expandText.setText(getResources().getString(R.string.show_all_packages));
                    }
                } else if (v.getId() == R.id.tv_seeproofpics) {
                    // Builds large-size URLs from the proof images and opens the viewer with them;
                    // the button is wired only for after-sale rows and is hidden by bind when
                    // there are no proofs.
                    ImageList imageList = product.getProofs();
                    ArrayList<String> picUrl = new ArrayList<>();
                    for (int i = 0; i < imageList.size(); i++) {
                        picUrl.add(imageList.get(i).getImageUrl(Image.Size.LARGE));
                    }
                    ShowProofsActivity.start(getContext(), picUrl);
                } else if (v == numText) {
                    // Only weighed products open an input dialog; tapping the number of a counted
                    // product does nothing.
                    if (product.isWeight()) {
                        DialogUtils.showInputDialog((Activity) getContext(), "请输入数量", String.valueOf(weight),
                                null,
                                "取消", "确认", null,
                                new DialogUtils.InputListener() {
                                    @Override
                                    public void onInputConfirmed(String input) {
                                        // -1 also marks a parse failure: unparsable input keeps it
                                        // and fails the range check below, as does anything above
                                        // getQtyNumberWeight().
                                        double qty = -1;
                                        try {
                                            qty = Double.parseDouble(input);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (qty < 0 || qty > product.getQtyNumberWeight()) {
                                            DialogUtils.showMessageDialog((Activity) getContext(),
                                                    "请输入有效的数字",
                                                    "确认", null, false);
                                        } else {
                                            // Accepted input is stored as typed, without the 0.01
                                            // steps the buttons use, and only the number text is
                                            // updated.
                                            weight = qty;
                                            numText.setText(getWeightText());
                                        }
                                    }

                                }, false);
                    }
                }
            }

            /**
             * Starts an auto-repeat. A Timer fires every 100 ms from time 0 on a background
             * thread, and each tick hops to the UI thread to step the count, redraw and update the
             * floating NumberPopupWindow. The repeat stops on the first tick after onTouch clears
             * longPressing, which cancels the timer and dismisses the popup, so one more step can
             * land after release. Returning false reports the long press as not consumed.
             */
            @Override
            public boolean onLongClick(View v) {
                if (subtractView == v) {
                    ProductItemHolder parent = findPackageParent(product);
                    // 如果是套餐下面的组件商品
                    if (parent != null) {
                        DialogUtils.showMessageDialog(((Activity) getContext()),
                                getResources().getString(R.string.msg_cannot_sub),
                                "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        listener.onStateChanged(parent.getWindowY());
                                        parent.flashItem();
                                    }

                                }, true);
                        // Consuming the press here means no repeat starts for a blocked component.
                        return true;
                    } else {
                        longPressing = true;
                        final Timer timer = new Timer();
                        final NumberPopupWindow popup = new NumberPopupWindow(numText.getContext());
                        popup.setNumber(numText.getText().toString());
                        popup.showAt(subtractView, false);
                        Logger.log("ymqk", "是不是相同：" + (nameText.getContext() == activity));

                        // The subtract repeat posts back through the row's own context cast to an
                        // Activity.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ((Activity) nameText.getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        decreaseCount();
                                        refreshQuantity();
                                        popup.setNumber(numText.getText().toString());
                                        if (!longPressing) {
                                            timer.cancel();
                                            popup.dismiss();
                                        }
                                    }
                                });
                            }
                        }, 0, 100);
                    }
                } else if (addView == v) {
                    longPressing = true;
                    final Timer timer = new Timer();
                    final NumberPopupWindow popup = new NumberPopupWindow(numText.getContext());
                    popup.setNumber(numText.getText().toString());
                    popup.showAt(addView, true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The add repeat posts back through the activity field from setContext
                            // rather than the row's context.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    increaseCount();
                                    refreshQuantity();
                                    popup.setNumber(numText.getText().toString());
                                    if (!longPressing) {
                                        timer.cancel();
                                        popup.dismiss();
                                    }
                                }
                            });
                        }
                    }, 0, 100);
                }
                return false;
            }

            /**
             * 按下、松开或取消时longPressing置false，表示结束长按事件
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clears the flag on down as well as on up and cancel, so a new press never starts
                // with a stale true. Returning false lets the click and long-click listeners still
                // receive the event.
                if ((addView == v || subtractView == v) &&
                        (event.getAction() == MotionEvent.ACTION_DOWN
                                || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {
                    longPressing = false;
                }
                return false;
            }


            /**
             * A negative weight falls back to the receipt quantity string; otherwise the double's
             * string form is used, so 1.5 gives "1.5" and 2 gives "2.0".
             */
            public String getWeightText() {
                return weight >= 0 ? String.valueOf(weight) : product.getReceiptQty();
            }

            /**
             * Top y of the row in window coordinates, passed to onStateChanged when pointing at a
             * package row.
             */
            public int getWindowY() {
                int locations[] = new int[2];
                itemView.getLocationInWindow(locations);
                return locations[1];
            }

            /**
             * Resets count and weight from the receipt quantities, so edits from a previous bind
             * are lost, then fills the fixed fields. The name-tag branches are exclusive and
             * checked in order: gift, package, package component, plain. Only the plain branch
             * hides the gift container.
             */
            public void bind(OrderProduct order) {
                product = order;
                count = product.getReceiptQtyNumber();
                weight = product.getReceiptQtyNumberWeight();
                picImage.setImageResource(R.color.white_light);
                if (product.getImageList() != null && product.getImageList().size() > 0) {
                    ImageLoader.load(getContext(), product.getImageList().get(0).getImageUrl(Image.Size.LARGE),
                            R.color.white_light, R.color.white_light, picImage);
                }
                nameText.setText(product.getSkuName());
                priceText.setText("￥" + MoneyFormat.format(product.getPrice()));
                countText.setText("数量：" + product.getReceiptQty());

                if (product.isWeight()) {
                    // Parsing through Double normalises the display, so "2" shows as "2.0",
                    // matching what refreshQuantity later prints for a double.
                    numText.setText(String.valueOf(Double.valueOf(product.getReceiptQty())));
                } else {
                    numText.setText(product.getReceiptQty());
                }
                if (product.isWeight()) {
                    numText.setBackgroundResource(R.drawable.greylighter_shape_corner3);
                    addView.setImageResource(canIncreaseWeight() ? R.drawable.add_icon : R.drawable.add_icon_unable);
                } else {
                    // Counted products get no input background, since tapping their number opens
                    // nothing.
                    numText.setBackground(null);
                    addView.setImageResource(canIncreaseCount() ? R.drawable.add_icon : R.drawable.add_icon_unable);
                }

                // 售后商品没有凭证照片时隐藏查看按钮
                if (afsItem && (product.getProofs() == null || product.getProofs().size() == 0)) {
                    itemView.findViewById(R.id.tv_seeproofpics).setVisibility(GONE);
                }

                hasGift = product.hasGift();
                if (hasGift) {
                    // The buy/give ratio comes from the first gift only; refreshQuantity uses the
                    // same pair for the gift count.
                    buyQty = product.getGifts().get(0).getPromo_detail().getBuy_qty();
                    giveQty = product.getGifts().get(0).getPromo_detail().getGive_qty();
                    nameText.setText(product.getSkuName(), "【买" + buyQty + "赠" + giveQty + "】", getResources().getColor(R.color.blue_light));
                    showGifts();
                } else if (product.isPackage()) {
                    nameText.setText(product.getSkuName(), "【套餐】", getResources().getColor(R.color.orange));
                    showPackages();
                } else if (product.isPackageitem()) {
                    nameText.setText(product.getSkuName(), "【套餐单品】", getResources().getColor(R.color.orange));
                } else {
                    giftContainer.setVisibility(GONE);
                }
            }

            /**
             * Shows the stepper instead of the static count only when editing and the product has
             * something to edit: a positive integer quantity or a decimal one. A quantity of 0 in
             * edit mode keeps the count text. Package lists are forced open while editing, and the
             * expand toggle comes back when editing ends.
             */
            public void setControlsVisible(boolean visible) {
                if (visible && (product.getQtyNumber() > 0 || isDecimal(product.getQty()))) {
                    numLayout.setVisibility(VISIBLE);
                    countText.setVisibility(GONE);
                } else {
                    numLayout.setVisibility(GONE);
                    countText.setVisibility(VISIBLE);
                }
                if (visible) {
                    expandText.setVisibility(GONE);
                    packageListContainer.setVisibility(VISIBLE);
                } else {
                    expandText.setVisibility(View.VISIBLE);
                }
            }

        }

        /**
         * Returns null for anything that is not a package component. Otherwise it scans this
         * section's items for a different, non-component row with the same SKU id and a higher
         * price that still has quantity. That means count above 0, or the -1 marker with a
         * positive receipt quantity; when the receipt quantity is empty, -1 alone is enough. The
         * loop does not stop early, so the last match wins.
         */
        private ProductItemHolder findPackageParent(OrderProduct product) {
            if (!product.isPackageitem()) {
                return null;
            }
            ProductItemHolder parent = null;
            for (ProductItemHolder holder : items) {
                if (holder.product != product && TextUtils.equals(product.getSkuId(), holder
                        .product.getSkuId()) && !holder.product.isPackageitem()) {
                    if (!TextUtils.isEmpty(holder.product.getReceiptQty())) {
                        if (holder.product.getPrice() > product.getPrice() && (holder.count > 0 ||
                                (holder.count == -1 && Float.parseFloat(holder.product
                                        .getReceiptQty()) > 0))) {
                            parent = holder;
                        }
                    } else {
                        if (holder.product.getPrice() > product.getPrice() && (holder.count > 0 || holder.count == -1)) {
                            parent = holder;
                        }
                    }
                }
            }
            return parent;
        }


        private void initItems() {
            items = new ArrayList<>();
        }

        /**
         * Builds a holder tied to this section without attaching or recording it; bindAfsItems
         * relies on this so its rows stay out of items.
         */
        public ProductItemHolder createItem(ViewGroup itemView, boolean afs) {
            return new ProductItemHolder(itemView, afs);
        }

        /**
         * For each product, inflates the after-sale layout when is_afs equals 1 and the regular
         * layout otherwise, then attaches the row, binds it and records the holder. A null list
         * adds nothing, and existing rows are never cleared before adding.
         */
        public void addItems(OrderProductList list) {
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                OrderProduct order = list.get(i);
                boolean afs = order.getIs_afs() == 1;
                LinearLayout itemView;
                if (afs) {
                    itemView = (LinearLayout) LayoutInflater.from(container.getContext())
                            .inflate(R.layout.ship_afs_detail_list_body_item, container, false);
                } else {
                    itemView = (LinearLayout) LayoutInflater.from(container.getContext())
                            .inflate(R.layout.ship_detail_list_body_item, container, false);
                }
                ProductItemHolder holder =
                        createItem(itemView, afs);
                container.addView(itemView);
                holder.bind(order);
                items.add(holder);
            }
        }

        /**
         * The first tap enters edit mode and switches to the product tab. A tap while editing
         * hands both JSON arrays to onSubmit with modifyQty true and keeps edit mode on. Nothing
         * is sent when the context is not an Activity or no listener is set.
         */
        public void toggleEdit(AppCompatTextView editTextView, AppCompatTextView returnAllTextView) {
            if (editMode) {// 当前是编辑状态，点击后提交修改
                if (getContext() instanceof Activity) {
                    if (listener != null) {
                        listener.onSubmit(getAfsList(), getSkuList(), true);
                    }
                }
            } else {// 当前编辑状态是未编辑，点击按钮的动作是修改数量
                setEditMode(!editMode, editTextView, returnAllTextView);
                ShippingDetailBodyView.this.selectTab(0);
            }
        }

        /**
         * Applies the mode to this section's rows and to the outer after-sale rows, so both lists
         * switch together, then tells the listener and hides return-all while editing.
         */
        public void setEditMode(boolean editMode, AppCompatTextView editTextView, AppCompatTextView
                returnAllTextView) {
            this.editMode = editMode;
            editTextView.setText(editMode ? "确认修改" : "修改数量");
            if (items != null) {
                for (ProductItemHolder item : items) {
                    item.setControlsVisible(editMode);
                }
            }
            if (afsItems != null) {
                for (ProductItemHolder item : afsItems) {
                    item.setControlsVisible(editMode);
                }
            }
            if (listener != null) {
                listener.onEditModeChanged(editMode);
            }
            // 只有非编辑状态下全部退货才可见
            returnAllTextView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Manages the delay-reason header: a summary line, an editor with two radio options, and save
     * and cancel buttons. Saving runs DelaySubmitTask, which on completion shows the chosen reason
     * and closes the editor. The listener hears when the editor opens or closes.
     */
    public static class DelayHeaderHolder implements View.OnClickListener {
        private String shippingOrderId;
        private View delayHeader, delayEditLayout, delayShowLayout, saveButton, cancelButton;
        private RadioGroup delayRadioGroup;
        private AppCompatTextView delayDetailText;
        private OnEditToggleListener listener;
        private View root;

        /**
         * Needs the inflated body root; every header view is looked up from it once.
         */
        public DelayHeaderHolder(View content) {
            root = content;
            bindViews();
        }

        private void bindViews() {
            delayHeader = root.findViewById(R.id.ship_detail_header_delay);
            delayEditLayout = root.findViewById(R.id.ship_detail_header_delay_edit);
            delayRadioGroup = (RadioGroup) root.findViewById(R.id.ship_detail_header_delay_edit_radiogroup);
            saveButton = root.findViewById(R.id.ship_detail_header_delay_edit_save);
            cancelButton = root.findViewById(R.id.ship_detail_header_delay_edit_cancel);
            delayShowLayout = root.findViewById(R.id.ship_detail_header_delay_show);
            delayDetailText = (AppCompatTextView) root.findViewById(R.id.ship_detail_header_delay_show_detail);
            delayHeader.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            delayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Save is enabled on any selection change, including the programmatic check
                    // made by setDelayType.
                    saveButton.setEnabled(true);
                }
            });
        }

        /***
         * 1：联系不上用户，2：没送完，其他：不显示
         */
        public void setDelayType(int delayType) {
            // The radio child index is the type minus one, so the layout's first two children must
            // be RadioButtons in that order. After every call the listener is told the editor is
            // closed.
            if (delayType == 1) {
                delayShowLayout.setVisibility(View.VISIBLE);
                delayDetailText.setText("联系不上用户");
                ((RadioButton) delayRadioGroup.getChildAt(0)).setChecked(true);
            } else if (delayType == 2) {
                delayShowLayout.setVisibility(View.VISIBLE);
                delayDetailText.setText("没送完");
                ((RadioButton) delayRadioGroup.getChildAt(1)).setChecked(true);
            } else {
                delayShowLayout.setVisibility(GONE);
            }
            if (listener != null) {
                listener.onEditToggled(false);
            }
        }

        /**
         * Stores the shipping order id for a later save. The header and the stored delay type are
         * shown only when the page has a ship list; otherwise the header keeps its layout
         * visibility.
         */
        public void bindPage(OrderPage page) {
            shippingOrderId = page.getOrderInfo().getShippingOrderId();
            if (page.getShipOrderProductList() != null) {
                delayHeader.setVisibility(View.VISIBLE);
                setDelayType(page.getShipOrderProductList().getDelayType());
            }
        }


        public void setListener(OnEditToggleListener listener) {
            this.listener = listener;
        }

        private interface OnEditToggleListener {
            void onEditToggled(boolean editMode);
        }

        @Override
        public void onClick(View v) {
            // Opening the editor hides the summary and reports the open state.
            if (v == delayHeader) {
                if (delayEditLayout.getVisibility() != View.VISIBLE) {
                    delayEditLayout.setVisibility(View.VISIBLE);
                }
                delayShowLayout.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onEditToggled(true);
                }
            } else if (v == saveButton) {
                // The checked id maps radiobtn1 to 1 and anything else, including no selection, to
                // 2.
                new DelaySubmitTask(root.getContext(), delayRadioGroup.getCheckedRadioButtonId() == R.id.ship_detail_header_delay_edit_radiobtn1 ? 1 : 2).start();
            } else if (v == cancelButton) {
                delayEditLayout.setVisibility(View.GONE);
                // The summary comes back only if its detail text is non-empty.
                if (!TextUtils.isEmpty(delayDetailText.getText())) {
                    delayShowLayout.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onEditToggled(false);
                }
            }
        }

        /**
         * Sends the chosen delay type for shippingOrderId through ApiClient.requestDelayArrived in
         * doInBackground, then applies the result in onPostExecute.
         */
        private class DelaySubmitTask extends BaseNetTask {

            private int delayType;

            public DelaySubmitTask(Context context, int delayType) {
                super(context, true, true, false);
                this.delayType = delayType;
            }

            @Override
            public HttpResponse<ResponseState> doInBackground() {
                return ApiClient.requestDelayArrived(shippingOrderId, delayType);
            }

            @Override
            public void onPostExecute(int code, BaseBean response) {
                onSubmitted(code, (ResponseState) response);
            }

            /**
             * Applies the chosen type and hides the editor whatever code or response came back.
             */
            public void onSubmitted(int code, ResponseState response) {
                setDelayType(delayType);
                delayEditLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Owns the wiring of one inflated body. bindViews caches views into the outer view's fields
     * and sets listeners; bindPage fills the ship, returns, after-sale and delay areas in that
     * order; onClick routes edit, return-all and tab taps. It also listens to the delay header and
     * schedules a new measurement when the editor opens or closes.
     */
    private class ShippingListController implements View.OnClickListener, DelayHeaderHolder
            .OnEditToggleListener {
        /**
         * Recreated by each bindShipItems call; getSkuList and the edit button both go through it.
         */
        public ProductSection productSection;
        private DelayHeaderHolder delayHeader;
        /**
         * Root of the inflated body, needed by bindDelay to find the header views.
         */
        private View itemView;

        /**
         * Builds a read-only row for a returned product: first image, name, ordered qty string and
         * price, plus the after-sale tag when is_afs is 1. It is inflated without a parent, so the
         * row's XML layout attributes are dropped and the container's defaults apply.
         */
        private View createBackItem(OrderProduct product) {
            View itemView = View.inflate(getContext(), R.layout.ship_detail_list_back_item, null);
            AppCompatImageView picImage = (AppCompatImageView) itemView.findViewById(R.id.back_picImageView);
            AppCompatTextView nameText = (AppCompatTextView) itemView.findViewById(R.id.back_nameTextView);
            AppCompatTextView countText = (AppCompatTextView) itemView.findViewById(R.id.back_countTextView);
            AppCompatTextView priceText = (AppCompatTextView) itemView.findViewById(R.id.back_priceTextView);
            if (product.getImageList() != null && product.getImageList().size() > 0) {
                ImageLoader.load(getContext(), product.getImageList().get(0).getImageUrl(Image.Size.LARGE),
                        R.color.white_light, R.color.white_light, picImage);
            }
            if (product.getIs_afs() == 1) {
                itemView.findViewById(R.id.afs_tag).setVisibility(VISIBLE);
            }
            nameText.setText(product.getSkuName());
            countText.setText("数量：" + product.getQty());
            priceText.setText("￥" + MoneyFormat.format(product.getPrice()));
            return itemView;
        }

        /***
         * 延迟测量移动容器的偏移
         */
        private void updateScrollOffset() {
            // The 100 ms delay runs the measurement after the current round of message handling.
            movingContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only the first non-zero measurement is stored; later runs leave tabType
                    // unchanged until it is back at 0.
                    if (tabType == 0) {
                       tabType = DensityUtil.measureHeight(movingContainer);
                    }
                }
            }, 100);

        }

        @SuppressLint("InflateParams")
        private void bindAfsItems(OrderProductList afsList) {
            // A null or empty list clears afsItems, shows the empty view and hides the original
            // order id.
            if (afsList == null || afsList.size() == 0) {
                afsItems = null;
                afsListEmpty.setVisibility(View.VISIBLE);
                afsOrderIdText.setVisibility(View.GONE);
            } else {
                afsListEmpty.setVisibility(View.GONE);
                // afsItems is replaced with a fresh list here. An empty list clears it to null
                // above.
                afsItems = new ArrayList<>();
                if (afsList != null) {
                    afsOrderIdText.setText("售后原订单：" + afsList.getAfsReturnOrderId());
                }
                // This section only creates holders. Rows go into afsListContainer and afsItems,
                // never into section.items, so findPackageParent for these rows searches an empty
                // list and returns null.
                ProductSection section = new ProductSection(shipListContainer);
                for (OrderProduct order : afsList) {
                    // Inflated without a parent, so afsListContainer's default layout params apply
                    // once the row is added.
                    LinearLayout itemView = (LinearLayout) LayoutInflater.from(getContext())
                            .inflate(R.layout.ship_afs_detail_list_body_item, null);
                    ProductSection.ProductItemHolder holder = section.createItem(itemView, true);
                    afsListContainer.addView(itemView);
                    holder.bind(order);
                    afsItems.add(holder);
                }
            }
        }

        /**
         * A null list shows a count of 0 and the empty view. A non-null list sets the tab count
         * from getSkuCount and, if it has rows, hides the empty view and appends one row each. A
         * non-null empty list leaves the empty view's visibility unchanged.
         */
        private void bindBackItems(OrderProductList backList) {
            if (backsListContainer != null) {
                // 如果列表存在
                if (backList != null) {
                    backsTabCount.setText(String.format(getResources().getString(R.string
                            .product_total_num), backList.getSkuCount()));
                    if (backList.size() > 0) {
                        backListEmpty.setVisibility(GONE);
                        for (int i = 0; i < backList.size(); i++) {
                            View itemView = createBackItem(backList.get(i));
                            backsListContainer.addView(itemView);
                        }
                    }
                } else {
                    backsTabCount.setText(String.format(getResources().getString(R.string
                            .product_total_num), "0"));
                    backListEmpty.setVisibility(View.VISIBLE);
                }
            }
        }

        private void bindBacks(OrderPage page) {
            OrderProductList backList = page.getBackOrderProductList();
            bindBackItems(backList);
        }

        /**
         * A fresh ProductSection replaces the previous one. The tab count falls back to "0" when
         * there is no ship list, and addItems ignores a null list.
         */
        private void bindShipItems(OrderPage page) {
            OrderProductList shipList = page.getShipOrderProductList();
            productSection = new ProductSection(shipListContainer);
            editText.setText("修改数量");
            productTabCount.setText(String.format(getResources().getString(R.string
                    .product_total_num), shipList != null ? shipList.getSkuCount() : "0"));
            editText.setVisibility(View.VISIBLE);
            productSection.addItems(shipList);
        }

        private void bindAfs(OrderPage page) {
            OrderProductList afsProducts = page.getAfsOrderProductList();
            bindAfsItems(afsProducts);
        }

        /**
         * The listener is attached after bindPage, so the setDelayType call inside bindPage does
         * not schedule a measurement.
         */
        private void bindDelay(OrderPage page) {
            delayHeader = new DelayHeaderHolder(itemView);
            delayHeader.bindPage(page);
            delayHeader.setListener(this);
        }


        /**
         * Must run before bindPage, because the bind methods and selectTab use the outer fields
         * assigned here. It wires edit, return-all and both tabs, and schedules a first
         * measurement of the moving container.
         */
        public void bindViews(View contentView) {
            itemView = contentView;
            returnAllText = (AppCompatTextView) contentView.findViewById(R.id.ship_list_item_return_all);
            editText = (AppCompatTextView) contentView.findViewById(R.id.ship_list_item_edit);
            productTab = contentView.findViewById(R.id.tab_product_list);
            backsTab = contentView.findViewById(R.id.tab_backs_list);
            productTabCount = (AppCompatTextView) contentView.findViewById(R.id.tab1_text2);
            backsTabCount = (AppCompatTextView) contentView.findViewById(R.id.tab2_text2);

            backsTab.setOnClickListener(this);
            productTab.setOnClickListener(this);

            movingContainer = (LinearLayout) contentView.findViewById(R.id
                    .moving_container);
            movingLayout = contentView.findViewById(R.id
                    .layout_controller_moving);
            shipListContainer = (LinearLayout) contentView.findViewById(R.id
                    .ship_list_item_container);
            backsListContainer = (LinearLayout) contentView.findViewById(R.id
                    .backs_list_item_container);
            allBacksContainer = (LinearLayout) contentView.findViewById(R.id
                    .allbacks_list_item_container);
            afsListContainer = (LinearLayout) contentView.findViewById(R.id
                    .afs_list_item_container);
            afsOrderIdText = (AppCompatTextView) contentView.findViewById(R.id.afs_list_item_orderid);

            // 默认进来是不编辑的
            returnAllText.setVisibility(View.GONE);
            editText.setOnClickListener(this);
            returnAllText.setOnClickListener(this);
            updateScrollOffset();
        }

        /**
         * Fills each area from the page; bindDelay runs last and is the only step that registers a
         * listener back on this controller.
         */
        public void bindPage(OrderPage page) {
            bindShipItems(page);
            bindBacks(page);
            bindAfs(page);
            bindDelay(page);
        }

        /**
         * Opening or closing the delay editor changes the header height, so another measurement is
         * scheduled; it only stores a value while tabType is 0.
         */
        @Override
        public void onEditToggled(boolean editMode) {
            updateScrollOffset();
        }

        @Override
        public void onClick(View v) {
            // The edit button goes through the current productSection, so it relies on a prior
            // bindPage.
            if (v == editText) {
                productSection.toggleEdit(editText, returnAllText);
            } else if (v == returnAllText) {
                if (listener != null) {
                    listener.onReturnAll();
                }
            } else if (v == backsTab) {
                selectTab(1);
            } else if (v == productTab) {
                selectTab(0);
            }
        }
    }
}
