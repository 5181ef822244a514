/*
 * Inflates and fills one item row of a package, showing name, first image, package price and the
 * item's count against the package count. OrderProductViewHolder creates one per package item,
 * binds it with the parent product's quantity and adds getView to its list.
 */
package com.priletor.saas.driver.ui.holder;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.Image;
import com.priletor.saas.driver.bean.OrderProduct;
import com.fenvetia.imagecache.ImageLoader;

public class PackageItemViewHolder {
    private final View view;

    private final AppCompatTextView nameText;
    private final AppCompatImageView picImage;
    private final AppCompatTextView priceText;
    private final AppCompatTextView countText;
    private OrderProduct product;


    private Context context;


    public PackageItemViewHolder(boolean afsMode, Context context) {
        this.context = context;
        // Inflated with no parent; the caller adds the view to its container.
        view = View.inflate(this.context, R.layout.ship_detail_list_package_item, null);
        nameText = (AppCompatTextView) view.findViewById(R.id.package_nameTextView);
        picImage = (AppCompatImageView) view.findViewById(R.id.package_picImageView);
        priceText = (AppCompatTextView) view.findViewById(R.id.package_item_price);
        countText = (AppCompatTextView) view.findViewById(R.id.package_countTextView);
        if (afsMode) {
            view.findViewById(R.id.afs_tag).setVisibility(View.VISIBLE);
        }
    }

    public View getView() {
        return view;
    }

    /**
     * Reads product, so it works only after bind has run.
     */
    public void setCount(int count) {
        // Computes the total here: num 2 and count 3 show "2*3=6".
        countText.setText(product.getNum() + "*" + count + "=" + product.getNum() * count);
    }

    public void bind(OrderProduct product, int count) {
        this.product = product;

        nameText.setText(product.getSkuName());

        if (product.getImageList() != null && product.getImageList().size() > 0) {
            ImageLoader.load(context, product.getImageList().get(0).getImageUrl(Image.Size.LARGE), R.color.white_light, R.color.white_light, picImage);
        }

        priceText.setText("￥" + product.getPackage_price() + "");
        // The right-hand total is the item's own qty rather than num times count, so with num 2,
        // count 3 and qty 5 the row shows "2*3=5".
        countText.setText(product.getNum() + "*" + count + "=" + product.getQty());
    }
}
