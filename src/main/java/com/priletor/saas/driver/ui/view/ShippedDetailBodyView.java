/*
 * Builds the body of a shipped-order detail page. It holds up to three sections, for the receipt,
 * return and after-sales product lists of an OrderPage. Each section has an order id, a product
 * count and product rows, collapsed to the first two rows until expanded. bindPage clears the view
 * and adds a section for each list that is present. It reuses one ShippedItemHolder per section
 * type across calls, so its expanded flag persists. The holders write the title, count and
 * container views into fields of the outer class, so each bindViews must be followed by its own
 * bindList before the next section is added.
 */
package com.priletor.saas.driver.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.OrderPage;
import com.priletor.saas.driver.bean.OrderProduct;
import com.priletor.saas.driver.bean.OrderProductList;
import com.priletor.saas.driver.ui.holder.OrderProductViewHolder;

import java.util.ArrayList;

public class ShippedDetailBodyView extends LinearLayout {

    /**
     * Each holder is kept across bindPage calls and stays null until its section first appears.
     */
    private ShippedItemHolder returnHolder;
    private ShippedItemHolder receiptHolder;
    private ShippedItemHolder afsHolder;

    /**
     * These fields are shared by all holders and overwritten by each bindViews, so they always
     * point at the most recently added section.
     */
    private AppCompatTextView productListText;
    private AppCompatTextView productNumText;
    private LinearLayout itemContainer;

    public ShippedDetailBodyView(Context context) {
        super(context);
    }

    public ShippedDetailBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShippedDetailBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private ShippedItemHolder addItem(ShippedItemHolder holder) {
        // Inflated without attaching, so the item takes its layout params from this view, then
        // added explicitly; the holder is rebound to the new item each time.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.shipped_detail_list_body, this, false);
        if (holder == null) {
            holder = new ShippedItemHolder();
        }
        holder.bindViews(item);
        addView(item);
        return holder;
    }

    public void bindPage(OrderPage page) {
        removeAllViews();

        final OrderProductList receipt = page.getReceiptOrderProductList();
        final OrderProductList returnOrder = page.getReturnOrderProductList();
        final OrderProductList afsList = page.getAfsOrderProductList();

        // A receipt section appears whenever the list exists, even when it is empty; return and
        // after-sales sections need at least one product.
        if (receipt != null) {
            // addItem and bindList run back to back because bindList uses the shared fields that
            // bindViews has just set.
            receiptHolder = addItem(receiptHolder);
            receiptHolder.bindList(receipt, 1);
        }

        if (returnOrder != null && returnOrder.size() > 0) {
            returnHolder = addItem(returnHolder);
            returnHolder.bindList(returnOrder, 2);
        }

        if (afsList != null && afsList.size() > 0) {
            afsHolder = addItem(afsHolder);
            afsHolder.bindList(afsList, 3);
        }

    }

    private class ShippedItemHolder implements View.OnClickListener {
        private AppCompatTextView orderIdText;
        private AppCompatTextView expandText;
        /**
         * Rebuilt on each bindList; onClick expands or collapses the rows it holds.
         */
        public ProductRows productRows;
        private View moreLayout;
        /**
         * Not reset on rebind, so a section that was expanded still shows all rows after the next
         * bindPage.
         */
        private boolean expanded;

        public void bindViews(View view) {
            productListText = (AppCompatTextView) view.findViewById(R.id.ship_list_item_pro_list);
            productNumText = (AppCompatTextView) view.findViewById(R.id.ship_list_item_num);
            moreLayout = view.findViewById(R.id.order_list_item_more);
            expandText = (AppCompatTextView) view.findViewById(R.id.order_list_item_more_expand);
            itemContainer = (LinearLayout) view.findViewById(R.id.ship_list_item_container);
            orderIdText = (AppCompatTextView) view.findViewById(R.id.ship_detail_id);
            expandText.setOnClickListener(this);
        }

        public void bindList(OrderProductList productList, int orderType) {

            String orderId = null;
            String productListHint = null;

            // Order type 1, 2 or 3 picks the id label and title; any other type leaves orderId
            // null, which hides the id line below.
            switch (orderType) {
                case 1:
                    orderId = "签收单号：" + productList.getReceiptOrderId();
                    productListHint = "签收商品";

                    break;
                case 2:
                    orderId = "现场返仓单号：" + productList.getReturnOrderId();
                    productListHint = "现场返仓商品";

                    break;
                case 3:
                    orderId = "售后返仓单号：" + productList.getAfsReturnOrderId();
                    productListHint = "售后返仓商品";

                    break;
            }

            productRows = new ProductRows(itemContainer);
            productNumText.setText(String.format(getResources()
                    .getString(R.string.product_total_num), productList.getSkuCount()));
            productListText.setText(productListHint);
            ((RelativeLayout.LayoutParams) productNumText.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            productNumText.requestLayout();

            if (!TextUtils.isEmpty(orderId)) {
                orderIdText.setVisibility(VISIBLE);
                orderIdText.setText(orderId);
            } else {
                orderIdText.setVisibility(GONE);
            }

            productRows.addProducts(productList, expanded);
            expandText.setText(expanded ? "收起全部" : "查看全部");

            // With the default visibleCount of 2, a list of 5 shows rows 0 and 1 plus the more
            // link; a list of 2 hides the more layout.
            if (productList.size() > productRows.visibleCount) {
                moreLayout.setVisibility(View.VISIBLE);
                expandText.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {

            if (v == expandText) {
                // Toggles only the rows from visibleCount on; the first two rows always stay
                // visible.
                expanded = !expanded;
                expandText.setText(expanded ? "收起全部" : "查看全部");
                productRows.setAllExpanded(expanded);
            }
        }

        public class ProductRows {

            /**
             * Rows at indexes below this count are always shown.
             */
            public int visibleCount = 2;
            private ArrayList<OrderProductViewHolder> rowViews;
            private LinearLayout container;

            public ProductRows(LinearLayout container) {
                initList();
                this.container = container;
            }

            private void initList() {
                rowViews = new ArrayList<OrderProductViewHolder>();
            }

            public void addProducts(OrderProductList products, boolean isShowAll) {
                if (products != null) {
                    for (int i = 0; i < products.size(); ++i) {
                        OrderProduct product = products.get(i);
                        // An is_afs value of 1 selects the after-sales row layout; any other value
                        // uses the regular one.
                        boolean isAfs = product.getIs_afs() == 1;
                        LinearLayout rowView;
                        if (isAfs) {
                            rowView = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.ship_afs_detail_list_body_item, container, false);
                        } else {
                            rowView = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.ship_detail_list_body_item, container, false);
                        }

                        OrderProductViewHolder holder = new OrderProductViewHolder(rowView, isAfs, getContext());
                        // Rows from visibleCount on start hidden unless isShowAll is set, e.g.
                        // index 2 of a 4-product list is hidden while collapsed.
                        if (i >= visibleCount) {
                            if (!isShowAll) {
                                holder.setVisible(false);
                            }
                        }

                        container.addView(rowView);
                        holder.bind(product);
                        rowViews.add(holder);
                    }
                }

            }

            public void setAllExpanded(boolean isExpand) {
                // Nothing changes when there are no more rows than visibleCount.
                if (rowViews != null && rowViews.size() > visibleCount) {
                    for (int i = visibleCount; i < rowViews.size(); ++i) {
                        rowViews.get(i).setVisible(isExpand);
                    }
                }
            }

        }
    }
}
