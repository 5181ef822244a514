/*
 * Shows the products of an after-sales order, each with its first image, name, price and either a
 * read-only quantity or an editable stepper. In editable mode the minus, plus and tap-to-type
 * controls write the edit quantity back onto the OrderProduct itself and keep it between 0 and the
 * product's quantity. They also update the plus icon's enabled look and then call
 * GoodsChangeListener.onQtyChanged. Weighted products use a decimal listener stepping by 0.1,
 * while others step by whole units. setProducts swaps the list and redraws every row.
 */
package com.priletor.saas.driver.adapter;

import android.app.Activity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elianshang.tools.MoneyFormat;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.Image;
import com.priletor.saas.driver.bean.ImageList;
import com.priletor.saas.driver.bean.OrderProduct;
import com.priletor.saas.driver.bean.OrderProductList;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.ui.activity.ShowProofsActivity;
import com.priletor.saas.driver.ui.widget.MultiColorTextView;
import com.fenvetia.imagecache.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 售后退换货单商品清单的适配器。
 */
public class AfSalesGoodsAdapter extends RecyclerView.Adapter<AfSalesGoodsAdapter.ViewHolder> {


    /**
     * List shown by the rows; the stored reference is the caller's own list, and holders change
     * its products' edit quantities in place, so the caller sees every edit.
     */
    private OrderProductList products;

    /**
     * Chosen once at construction: true gives every row the quantity stepper, false shows a plain
     * count.
     */
    private boolean editable;

    /**
     * Called after every accepted quantity change without a null check, so it must be set whenever
     * editable is true.
     */
    GoodsChangeListener listener;


    public AfSalesGoodsAdapter(OrderProductList products, boolean editable, GoodsChangeListener listener) {
        this.products = products;
        this.editable = editable;
        this.listener = listener;
    }

    @Override
    public AfSalesGoodsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_afsales_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(AfSalesGoodsAdapter.ViewHolder holder, int position) {
        holder.bind(products, position);
    }

    /**
     * Replaces the whole list and redraws all rows; passing null empties the list because
     * getItemCount then returns 0.
     */
    public void setProducts(OrderProductList products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (products == null) ? 0 : products.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView productImage;
        private MultiColorTextView nameText;
        private AppCompatTextView priceText;
        private AppCompatTextView countText;

        View subtractButton;
        AppCompatImageView addButton;
        AppCompatTextView qtyText;

        private View numLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            productImage = (AppCompatImageView) itemView.findViewById(R.id.picImageView);
            nameText = (MultiColorTextView) itemView.findViewById(R.id.nameTextView);
            priceText = (AppCompatTextView) itemView.findViewById(R.id.priceTextView);
            countText = (AppCompatTextView) itemView.findViewById(R.id.countTextView);
            //数字加减布局
            numLayout = itemView.findViewById(R.id.numLayout);
            subtractButton = itemView.findViewById(R.id.subtractImageView);
            addButton = (AppCompatImageView) itemView.findViewById(R.id.addImageView);
            qtyText =  (AppCompatTextView)itemView.findViewById(R.id.numTextView);

            //售后单的商品明细默认显示售后标签
            View tag = itemView.findViewById(R.id.afs_tag);
            // The after-sales tag is shown on every row regardless of product.
            tag.setVisibility(View.VISIBLE);
        }

        void bind(OrderProductList products, int position) {
            // Resets the image to the placeholder first, because holders are reused and a product
            // without images would otherwise keep the previous row's picture.
            productImage.setImageResource(R.color.white_light);
            final OrderProduct product = products.get(position);
            // Only the first image is loaded, at LARGE size, with the same placeholder color
            // passed for both loading and failure.
            if (product.getImageList() != null && product.getImageList().size() > 0) {
                ImageLoader.load(itemView.getContext(), product.getImageList().get(0).getImageUrl(Image.Size.LARGE), R.color.white_light, R.color.white_light, productImage);
            }
            nameText.setText(product.getSkuName());
            priceText.setText("￥" + MoneyFormat.format(product.getPrice()));

            countText.setText("数量：" + product.getReceiptQty());

            View proofsView = (itemView.findViewById(R.id.tv_seeproofpics));

            // The edit quantity is written even in read-only mode, where numLayout is hidden.
            qtyText.setText(product.getEditQty());

            // When proofs exist the link is shown, and a click collects every proof image's LARGE
            // url in order and passes the list to ShowProofsActivity. Otherwise the link is hidden
            // and its listener cleared, so a reused row cannot open another product's proofs.
            if(product.getProofs()!=null){
                proofsView.setVisibility(View.VISIBLE);
                proofsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageList proofImageList =  product.getProofs();
                        ArrayList<String> proofs = new ArrayList<String>();
                        for(int i=0;i<proofImageList.size();i++){
                            proofs.add(proofImageList.get(i).getImageUrl(Image.Size.LARGE));
                        }
                        ShowProofsActivity.start(itemView.getContext(),proofs);
                    }
                });
            }else{
                proofsView.setVisibility(View.GONE);
                proofsView.setOnClickListener(null);
            }

            if (editable) {
                // Integer stepper: each branch updates the product's edit quantity, shows it,
                // refreshes the plus icon and then notifies the listener.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (subtractButton == v) {
                            // Minus clamps at zero: from 1, n becomes 0 and "0" is stored; from 0,
                            // n is -1 and "0" is still stored. The plus icon is judged on the
                            // unclamped n, so it stays enabled whenever n is below the product's
                            // quantity.
                            int n = product.getEditQtyNumber() - 1;
                            if (n <= 0) {
                                product.setEditQty("0");
                            } else {
                                product.setEditQty(String.valueOf(n));
                            }

                            qtyText.setText(product.getEditQty());

                            addButton.setImageResource(isBelow(n, product.getQtyNumber()) ? R.drawable.add_icon : R.drawable.add_icon_unable);

                            listener.onQtyChanged();
                        } else if (addButton == v) {
                            int n = product.getEditQtyNumber() + 1;

                            // Plus clamps at the product's quantity: with edit 4 and quantity 5, n
                            // is 5, "5" is stored and isBelow(5, 5) is false, so the plus icon
                            // switches to its disabled image.
                            if (n >= product.getQtyNumber()) {
                                product.setEditQty(String.valueOf(product.getQtyNumber()));
                            } else {
                                product.setEditQty(String.valueOf(n));
                            }

                            addButton.setImageResource(isBelow(n, product.getQtyNumber()) ? R.drawable.add_icon : R.drawable.add_icon_unable);

                            qtyText.setText(product.getEditQty());

                            listener.onQtyChanged();
                        } else if (v == qtyText) {
                            // Typed input is kept only if it parses as an int from 0 up to the
                            // quantity inclusive. Text that fails to parse leaves n at -1, so both
                            // it and an out-of-range number such as 7 against quantity 5 bring up
                            // an error dialog and change nothing.
                            DialogUtils.InputListener confirmListener = new DialogUtils.InputListener() {
                                @Override
                                public void onInputConfirmed(String input) {
                                    int n = -1;
                                    try {
                                        n = Integer.parseInt(input);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (n >= 0 && n <= product.getQtyNumber()) {
                                        product.setEditQty(String.valueOf(n));
                                        qtyText.setText(String.valueOf(n));
                                        listener.onQtyChanged();

                                        addButton.setImageResource(isBelow(n, product.getQtyNumber()) ? R.drawable.add_icon : R.drawable.add_icon_unable);
                                    } else {
                                        // The cast requires the row's context to be an Activity.
                                        DialogUtils.showMessageDialog((Activity) (itemView.getContext()), "请输入有效的数字", "确认", null, false);
                                    }
                                }
                            };

                            // The current edit quantity is passed along with confirmListener,
                            // which handles the entered text.
                            DialogUtils.showInputDialog((Activity) (itemView.getContext()), "请输入数量", product.getEditQty(), null, "取消", "确认",
                                    null, confirmListener, false);
                        }
                    }

                    final boolean isBelow(int value, int target) {
                        return (value < target);
                    }
                };

                // Weighed products step by 0.1 through BigDecimal, as the delivery steppers do, so
                // 0.2 + 0.1 is stored as "0.3". The value is stored with String.valueOf(double).
                View.OnClickListener weightClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (subtractButton == view) {
                            // The current weight goes through String.valueOf into BigDecimal so
                            // that the 0.1 step is exact on its decimal text; a result at or below
                            // zero stores "0" instead.
                            double n = new BigDecimal(String.valueOf(product.getEditQtyNumberWeight())).subtract(new BigDecimal("0.1")).doubleValue();
                            if (n <= 0) {
                                product.setEditQty("0");
                            } else {
                                product.setEditQty(String.valueOf(n));
                            }

                            qtyText.setText(product.getEditQty());

                            addButton.setImageResource(isBelow(n, product.getQtyNumberWeight()) ? R.drawable.add_icon : R.drawable.add_icon_unable);

                            listener.onQtyChanged();
                        } else if (addButton == view) {
                            double n = new BigDecimal(String.valueOf(product.getEditQtyNumberWeight())).add(new BigDecimal("0.1")).doubleValue();

                            // Plus clamps at the product's weight quantity: with edit 0.95 and
                            // maximum 1.0, n is 1.05, so the maximum itself is stored and the plus
                            // icon switches to its disabled image.
                            if (n >= product.getQtyNumberWeight()) {
                                product.setEditQty(String.valueOf(product.getQtyNumberWeight()));
                            } else {
                                product.setEditQty(String.valueOf(n));
                            }

                            addButton.setImageResource(isBelow(n, product.getQtyNumberWeight()) ? R.drawable.add_icon : R.drawable.add_icon_unable);

                            qtyText.setText(product.getEditQty());

                            listener.onQtyChanged();
                        } else if (view == qtyText) {
                            DialogUtils.InputListener confirmListener = new DialogUtils.InputListener() {
                                @Override
                                public void onInputConfirmed(String input) {
                                    double n = -1;
                                    try {
                                        n = Double.parseDouble(input);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Weight input is parsed as a double and kept only when it is
                                    // neither below 0 nor above the weight quantity; text that
                                    // fails to parse leaves n at -1 and shows the error dialog.
                                    if (!(n < 0) && !(n > product.getQtyNumberWeight())) {
                                        product.setEditQty(String.valueOf(n));
                                        qtyText.setText(String.valueOf(n));
                                        listener.onQtyChanged();

                                        addButton.setImageResource(isBelow(n, product.getQtyNumberWeight()) ? R.drawable.add_icon : R.drawable.add_icon_unable);
                                    } else {
                                        DialogUtils.showMessageDialog((Activity) (itemView.getContext()), "请输入有效的数字", "确认", null, false);
                                    }
                                }
                            };

                            DialogUtils.showInputDialog((Activity) (itemView.getContext()), "请输入数量", product.getEditQty(), null, "取消", "确认",
                                    null, confirmListener, false);
                        }
                    }

                    private boolean isBelow(double value, double target) {
                        return (value < target);
                    }
                };

                // Editable rows swap the read-only count for the stepper layout.
                countText.setVisibility(View.GONE);
                numLayout.setVisibility(View.VISIBLE);

                // isWeight picks one listener for all three controls, so a row never mixes integer
                // and decimal handling.
                subtractButton.setOnClickListener(product.isWeight() ?weightClickListener:clickListener);

                addButton.setOnClickListener(product.isWeight()?weightClickListener:clickListener);

                qtyText.setOnClickListener(product.isWeight()?weightClickListener:clickListener);

                // Sets the starting plus icon: enabled only while the edit quantity, integer or
                // weight, is below the product's quantity.
                addButton.setImageResource((product.isWeight() ? product.getEditQtyNumberWeight() < product.getQtyNumberWeight() : product.getEditQtyNumber() < product.getQtyNumber()) ? R.drawable.add_icon : R.drawable.add_icon_unable);

            } else {
                countText.setVisibility(View.VISIBLE);
                numLayout.setVisibility(View.GONE);


                // Listeners are cleared so that no handlers from an earlier row stay on the reused
                // controls.
                subtractButton.setOnClickListener(null);
                addButton.setOnClickListener(null);
                qtyText.setOnClickListener(null);

            }
        }
    }

    /**
     * Signals that a product's edit quantity has changed; the new value is already stored on the
     * product when this is called.
     */
    public interface GoodsChangeListener {
        abstract void onQtyChanged();
    }


}
