/*
 * Fills one card per after-sales return order in an AfsListResult, showing the order id, a status
 * label looked up from the result's own status map, route, shop and receiver details, the sales
 * contact and a driver-payment section. The payment section follows the pay status string in the
 * damage info: paid details, a pending amount with a pay button, or nothing. Taps on the card, the
 * navigation area and the pay button are forwarded to AfsItemListener with the bean.
 * AfSalesAdapter wraps this adapter to add its header and footer.
 */
package com.priletor.saas.driver.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.Address;
import com.priletor.saas.driver.bean.AfsListBean;
import com.priletor.saas.driver.bean.AfsListResult;
import com.priletor.saas.driver.bean.DriverPayInfo;

/**
 * 售后退货单列表页面列表适配器。
 */
public class AfterSalesAdapter extends RecyclerView.Adapter<AfterSalesAdapter.ViewHolder> {

    private AfterSalesAdapter.AfsItemListener listener;
    /**
     * Source of the rows and of the status labels; it must be non-null because getItemCount and
     * binding use it without a check.
     */
    private AfsListResult result;


    public AfterSalesAdapter(AfsListResult result, AfsItemListener listener) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_after_sales, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.bind(result, result.get(position));

        // Row and navigation clicks look the bean up again at click time, using the position
        // captured in this bind. They call the listener without a null check, so it must be set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(result.get(position));
            }
        });
        holder.navLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNavClick(result.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView orderIdText;
        private TextView statusText;
        private TextView shopNameText;
        private TextView waveIdText;
        private TextView receiverText;
        private TextView receiverPhoneText;
        private TextView receiverAddressText;
        private TextView salesText;
        private TextView payMoneyText;
        private TextView payTimeText;
        private LinearLayout driverPayLayout;
        private LinearLayout navLayout;
        private TextView driverPayText;
        private TextView payButton;
        private View bottomLine;

        public ViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }


        private void bindViews(View view) {
            orderIdText = (TextView) view.findViewById(R.id.tv_order_id_item_afsales);
            statusText = (TextView) view.findViewById(R.id.tv_status_item_afsales);
            shopNameText = (TextView) view.findViewById(R.id.tv_shop_name_item_afsales);
            waveIdText = (TextView) view.findViewById(R.id.tv_wave_id_item_afsales);
            receiverText = (TextView) view.findViewById(R.id.tv_receiver_item_afsales);
            receiverPhoneText = (TextView) view.findViewById(R.id.tv_receiver_phone_item_afsales);
            receiverAddressText = (TextView) view.findViewById(R.id.tv_receiver_address_item_afsales);
            salesText = (TextView) view.findViewById(R.id.tv_sales_item_afsales);
            payMoneyText = (TextView) view.findViewById(R.id.tv_pay_money_item_afsales);
            payTimeText = (TextView) view.findViewById(R.id.tv_pay_time_item_afsales);
            driverPayLayout = (LinearLayout) view.findViewById(R.id.ll_driver_pay_item_afsales);
            navLayout = (LinearLayout) view.findViewById(R.id.ll_nav_item_afsales);
            driverPayText = (TextView) view.findViewById(R.id.tv_driver_pay_item_afsales);
            payButton = (TextView) view.findViewById(R.id.btn_driver_pay_item_afsales);
            bottomLine = view.findViewById(R.id.line_bottom_item_afsales);
        }

        /**
         * Any exception while filling the row is caught and printed, so views after the failing
         * step keep whatever the holder showed before.
         */
        void bind(AfsListResult result, final AfsListBean bean) {
            try {
                orderIdText.setText("售后退货单号:" + bean.getAfs_order_id());
                // The label comes from the result's status map keyed by the bean's status code;
                // PRE_DELIVER is drawn in orange and every other status in light blue.
                statusText.setText(result.getStatus_conf().get(bean.getStatus()));
                if ("PRE_DELIVER".equals(bean.getStatus())) {
                    statusText.setTextColor(ContextCompat.getColor(statusText.getContext(), R.color.orange));
                } else {
                    statusText.setTextColor(ContextCompat.getColor(statusText.getContext(), R.color.blue_light));
                }

                waveIdText.setText("线路:" + bean.getRoute_id());

                Address address_info = bean.getAddress_info();
                // A missing address leaves only the labels with empty values; the sales name is
                // handled the same way.
                shopNameText.setText("超市名称:" + (address_info != null ? address_info.getMarketName() : ""));
                receiverText.setText("收货联系人:" + (address_info != null ? address_info.getContactName() : ""));
                receiverPhoneText.setText("收货人联系方式:" + (address_info != null ? address_info.getContactPhone() : ""));
                receiverAddressText.setText("收货人地址:" + (address_info != null ? address_info.getAddress() : ""));

                salesText.setText("负责销售:" + (bean.getSale_info() != null ? bean.getSale_info().getSales_name() : ""));
                // Payment info is null when there is no damage info, and that hides every payment
                // view below.
                DriverPayInfo driver_pay_info = bean.getDamage_info() != null ? bean.getDamage_info().getDriver_pay_info() : null;
                // pay_status "1" shows the paid amount and time; any other value hides them.
                if (driver_pay_info != null && "1".equals(driver_pay_info.getPay_status())) {
                    payMoneyText.setVisibility(View.VISIBLE);
                    payMoneyText.setText("司机支付金额:" + driver_pay_info.getPay_money());
                    payTimeText.setVisibility(View.VISIBLE);
                    payTimeText.setText("司机支付时间:" + driver_pay_info.getPayat());
                } else {
                    payMoneyText.setVisibility(View.GONE);
                    payTimeText.setVisibility(View.GONE);
                }
                // pay_status "0" shows the pending amount, the separator line and a pay button
                // that forwards this bean to the listener, doing nothing when the listener is
                // null.
                if (driver_pay_info != null && "0".equals(driver_pay_info.getPay_status())) {
                    driverPayLayout.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.VISIBLE);
                    driverPayText.setText("司机承担待支付金额:" + driver_pay_info.getUnpay_money());
                    payButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onPayClick(bean);
                            }
                        }
                    });
                } else {
                    driverPayLayout.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                }
                // For "2" every payment view ends hidden; the else branches above already hide
                // them for this value, so status "2" gives the same row as null info.
                if (driver_pay_info != null && "2".equals(driver_pay_info.getPay_status())) {
                    driverPayLayout.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                    payMoneyText.setVisibility(View.GONE);
                    payTimeText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Callbacks for the whole card, the pay button in the pending-payment section and the
     * navigation area, each given the card's bean.
     */
    public interface AfsItemListener {
        void onItemClick(AfsListBean bean);

        void onPayClick(AfsListBean bean);

        void onNavClick(AfsListBean bean);
    }


}
