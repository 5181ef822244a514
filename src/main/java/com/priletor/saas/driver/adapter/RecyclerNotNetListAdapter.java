/*
 * Lists shipping records kept for offline use, one row per NoNetShippingBean, showing the shop
 * name, the displayed order id and the voucher upload state. Tapping a row passes that bean to the
 * OnShippingClickListener given at construction, which may be null.
 */
package com.priletor.saas.driver.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.NoNetShippingBean;

import java.util.List;

public class RecyclerNotNetListAdapter extends RecyclerView.Adapter {

    private List<NoNetShippingBean> shippings;
    private OnShippingClickListener listener;

    public RecyclerNotNetListAdapter(List<NoNetShippingBean> shippings,
            OnShippingClickListener listener) {
        this.shippings = shippings;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return shippings == null ? 0 : shippings.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        NoNetViewHolder holder = (NoNetViewHolder) viewHolder;

        // The bean is captured as final so the click listener below reports this row's record.
        final NoNetShippingBean item = shippings.get(i);
        holder.shopNameText.setText(item.getShopName());
        holder.idText.setText(item.getOrderIdShow());

        String type;
        // Voucher type "0" reads as not uploaded, "1" as waiting to upload, and anything else,
        // null included, as uploaded.
        if ("0".equals(item.getVoucherType())) {
            type = "未上传";
        } else if ("1".equals(item.getVoucherType())) {
            type = "等待上传";
        } else {
            type = "已上传";
        }
        holder.voucherTypeText.setText(type);

        // Set on every bind, so a recycled row reports the bean it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShippingClick(item);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_nonet_list, viewGroup, false);
        return new NoNetViewHolder(v);
    }

    /**
     * Holds the three text views, looked up once per inflated row so rebinding does no lookups.
     */
    class NoNetViewHolder extends RecyclerView.ViewHolder {
        private TextView shopNameText;
        private TextView idText;
        private TextView voucherTypeText;

        public NoNetViewHolder(View itemView) {
            super(itemView);
            shopNameText = (TextView) itemView.findViewById(R.id.tv_shop_name_item_nonet_list);
            idText = (TextView) itemView.findViewById(R.id.tv_id_item_nonet_list);
            voucherTypeText = (TextView) itemView.findViewById(R.id.tv_voucher_type_item_nonet_list);
        }
    }

    public interface OnShippingClickListener{
        void onShippingClick(NoNetShippingBean shipping);
    }
}
