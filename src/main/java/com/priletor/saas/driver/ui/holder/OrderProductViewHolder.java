/*
 * Fills one product row of an order from an OrderProduct, with an after-sales mode that shows tags
 * and a link to proof images. bind sets image, name, price and quantity, then picks one case. A
 * product with gifts gets a buy/give label and a row per gift; a package gets a label and a
 * PackageItemViewHolder per item; a package item gets only a label. The constructor looks up views
 * inside the given row, so the row must already contain them. A holder can be bound again, since
 * each bind hides both lists and the branch it takes clears and rebuilds its own list.
 */
package com.priletor.saas.driver.ui.holder;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elianshang.tools.MoneyFormat;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.Gift;
import com.priletor.saas.driver.bean.Image;
import com.priletor.saas.driver.bean.ImageList;
import com.priletor.saas.driver.bean.OrderProduct;
import com.priletor.saas.driver.ui.activity.ShowProofsActivity;
import com.priletor.saas.driver.ui.widget.MultiColorTextView;
import com.fenvetia.imagecache.ImageLoader;

import java.util.ArrayList;

/**
 * Acts as its own click listener, but it is registered only on the proof link, and only in
 * after-sales mode.
 */
public class OrderProductViewHolder implements View.OnClickListener {
    private final AppCompatImageView picImage;
    private final MultiColorTextView nameText;
    private final AppCompatTextView priceText;
    private final AppCompatTextView countText;
    private final ViewGroup container;

    private LinearLayout giftContainer;
    private View packageContainer;
    private LinearLayout packageListContainer;
    private AppCompatTextView expandText;


    /**
     * Replaced on each bindGifts call.
     */
    private ArrayList<Gift> gifts;
    private ArrayList<PackageItemViewHolder> packageHolders;
    /**
     * Points to the count view of the most recently built gift row only.
     */
    private AppCompatTextView giveCountText;
    private Context context;
    private boolean hasGift;
    private int buyQty;
    private int giveQty;
    private boolean afsMode;
    /**
     * Holds the parsed quantity of the last gift row built; with several gifts, earlier values are
     * overwritten.
     */
    public float realGiveQty;
    public OrderProduct product;


    public OrderProductViewHolder(ViewGroup viewGroup, boolean afsMode, Context context) {
        this.context = context;
        container = viewGroup;
        this.afsMode = afsMode;
        picImage = (AppCompatImageView) container.findViewById(R.id.picImageView);
        nameText = (MultiColorTextView) container.findViewById(R.id.nameTextView);
        priceText = (AppCompatTextView) container.findViewById(R.id.priceTextView);
        countText = (AppCompatTextView) container.findViewById(R.id.countTextView);
        if (afsMode) {
            container.findViewById(R.id.afs_tag).setVisibility(View.VISIBLE);
            container.findViewById(R.id.tv_seeproofpics).setOnClickListener(this);
        }

        giftContainer = (LinearLayout) container.findViewById(R.id.gift_list_container);
        packageContainer = container.findViewById(R.id.package_container);
        packageListContainer = (LinearLayout) container.findViewById(R.id.package_list_container);

        expandText = (AppCompatTextView) container.findViewById(R.id.order_list_item_more_expand);
        // The expand text shows the pickup-package label until bindPackages hides it.
        expandText.setText(this.context.getResources().getString(R.string.pickup_package));
        hasGift = false;

    }

    private View createGiftView(Gift gift) {
        View giftItem = View.inflate(context, R.layout.ship_detail_list_give_item, null);
        AppCompatTextView giveNameText = (AppCompatTextView) giftItem.findViewById(R.id.give_nameTextView);
        if (afsMode) {
            giftItem.findViewById(R.id.afs_tag).setVisibility(View.VISIBLE);
        }
        AppCompatImageView givePicImage = (AppCompatImageView) giftItem.findViewById(R.id.give_picImageView);
        giveCountText = (AppCompatTextView) giftItem.findViewById(R.id.give_countTextView);

        giveNameText.setText(gift.getPromo_detail().getGive_sku_info().getName());

        if (gift.getPromo_detail().getGive_sku_info().getImg_list() != null && gift.getPromo_detail().getGive_sku_info().getImg_list().size() > 0) {
            // Only the first image is loaded, with white_light shown while loading and on failure.
            ImageLoader.load(context, gift.getPromo_detail().getGive_sku_info().getImg_list().get(0).getImageUrl(Image.Size.LARGE), R.color.white_light, R.color.white_light, givePicImage);
        }

        // Float.parseFloat throws on null or non-numeric text, which stops the whole bind.
        realGiveQty = Float.parseFloat(gift.getReal_give_qty());

        giveCountText.setText("数量：" + formatQty(realGiveQty));
        return giftItem;
    }

    private void bindPackages() {
        packageContainer.setVisibility(View.VISIBLE);
        packageListContainer.setVisibility(View.VISIBLE);
        expandText.setVisibility(View.GONE);

        // Each item gets its own holder, counted against the parent's quantity. Rows left from an
        // earlier bind are removed first.
        packageListContainer.removeAllViews();
        ArrayList<OrderProduct> products = product.getPackages();
        packageHolders = new ArrayList<>();
        for (OrderProduct orderProduct : products) {
            PackageItemViewHolder holder = new PackageItemViewHolder(afsMode, context);
            // Each item gets the parent product's quantity as its count, which
            // PackageItemViewHolder shows as the multiplier.
            holder.bind(orderProduct, product.getQtyNumber());
            packageHolders.add(holder);
            packageListContainer.addView(holder.getView());
        }
    }

    private void bindGifts() {
        giftContainer.setVisibility(View.VISIBLE);
        giftContainer.removeAllViews();
        gifts = product.getGifts();
        int count = gifts.size();
        for (int i = 0; i < count; i++) {
            View giftView = createGiftView(gifts.get(i));
            giftContainer.addView(giftView);
        }
    }

    //整数数量不显示小数部分
    public String formatQty(float qty) {
        String realQty;
        // A whole value drops its fraction: 3.0f gives "3", while 2.5f keeps its decimal form as
        // "2.5".
        if ((int) qty == qty)
            realQty = (int) qty + "";
        else
            realQty = qty + "";
        return realQty;
    }

    public void bind(OrderProduct shipProduct) {
        this.product = shipProduct;
        // Reset to the placeholder first, so a rebound row never keeps the previous product's
        // picture while loading or when there is no image.
        picImage.setImageResource(R.color.white_light);
        if (this.product.getImageList() != null && this.product.getImageList().size() > 0) {
            ImageLoader.load(context, this.product.getImageList().get(0).getImageUrl(Image.Size.LARGE), R.color.white_light, R.color.white_light, picImage);
        }

        nameText.setText(this.product.getSkuName());

        priceText.setText("￥" + MoneyFormat.format(this.product.getPrice()));

        countText.setText("数量：" + this.product.getQty());
        if (afsMode) {
            // The proof link is hidden when there are no proofs, so onClick only runs with a
            // non-empty list.
            if (this.product.getProofs() == null || this.product.getProofs().size() == 0)
                container.findViewById(R.id.tv_seeproofpics).setVisibility(View.GONE);
            else
                container.findViewById(R.id.tv_seeproofpics).setVisibility(View.VISIBLE);

        }

        // Both lists start hidden; the gift or package branch below shows its own.
        giftContainer.setVisibility(View.GONE);
        packageContainer.setVisibility(View.GONE);
        // Gifts are checked first, so a product with gifts never gets the package label or package
        // rows.
        hasGift = product.hasGift();
        if (hasGift) {
            // Quantities come from the first gift only; buy 2 and give 1 produce the label
            // "【买2赠1】".
            buyQty = product.getGifts().get(0).getPromo_detail().getBuy_qty();
            giveQty = product.getGifts().get(0).getPromo_detail().getGive_qty();
            nameText.setText(this.product.getSkuName(), "【买" + buyQty + "赠" + giveQty + "】", context.getResources().getColor(R.color.blue_light));
            bindGifts();
        } else {
            if (product.isPackage()) {
                nameText.setText(this.product.getSkuName(),
                        "【套餐】",
                        context.getResources().getColor(R.color.orange));
                bindPackages();
            } else {
                if (product.isPackageitem()) {
                    nameText.setText(this.product.getSkuName()
                            , "【套餐单品】", context.getResources().getColor(R.color.orange));
                }

            }
        }
    }

    public void setVisible(boolean show) {

        // GONE also frees the row's space in the layout, unlike INVISIBLE.
        container.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_seeproofpics:
                // Converts each proof to its large-size URL before opening the viewer.
                ImageList imageList = product.getProofs();
                ArrayList<String> imgList = new ArrayList();
                for (int i = 0; i < imageList.size(); i++) {
                    imgList.add(imageList.get(i).getImageUrl(Image.Size.LARGE));
                }
                com.priletor.saas.driver.ui.activity.ShowProofsActivity.start(container.getContext(), imgList);
                break;
        }
    }
}
