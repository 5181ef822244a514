/*
 * Shows a driver's waybills as rows in a RecyclerView. onCreateViewHolder inflates one row layout
 * per holder, and onBindViewHolder passes the waybill at each position to that holder's
 * bindWaybill, which fills in the labels and amounts and decides which action buttons appear. Taps
 * on the order-list and after-sales buttons open those screens directly from the adapter's
 * context. Unbind, pay-back, delete and recycle taps go to the OnWaybillActionListener given to
 * the constructor. Holders are reused, so bindWaybill resets the text and visibility of every view
 * on each bind, including which button row holds the recycle button.
 */
package com.priletor.saas.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elianshang.tools.DateFormatter;
import com.elianshang.tools.MoneyFormat;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.Waybill;
import com.priletor.saas.driver.bean.WaybillList;
import com.priletor.saas.driver.tool.DialogUtils;
import com.priletor.saas.driver.ui.activity.AfterSalesListActivity;
import com.priletor.saas.driver.ui.activity.OrderListActivity;

import java.text.ParseException;

/**
 * Holds a reference to the caller's WaybillList and reads it by position on every bind, so changes
 * the caller makes to that list appear only after the usual RecyclerView notify calls.
 */
public class WaybillListAdapter extends RecyclerView.Adapter {
    private WaybillList list;
    private Context context;

    /**
     * The listener may be null: every call to it is guarded by a null check, so with no listener
     * the unbind, pay-back, delete and recycle buttons do nothing.
     */
    public WaybillListAdapter(Context context, WaybillList waybillList, OnWaybillActionListener listener) {
        this.list = waybillList;
        this.context = context;
        this.listener = listener;
    }

    public ViewHolder createWaybillViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent leaves the row without layout params, which is why
        // bindWaybill sets full-width params on each bind.
        View view = LayoutInflater.from(context).inflate(R.layout.waybilllist_item, null);
        return new ViewHolder(view);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        // Position comes straight from RecyclerView, so it is always within 0 to getItemCount() -
        // 1.
        holder.bindWaybill(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The holder is the click listener for the fixed-destination buttons; the delete button gets
     * its own listener per bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private AppCompatTextView billIdView;
        private AppCompatTextView cashView;
        private AppCompatTextView afsPayView;
        private AppCompatTextView receiptPayView;
        private AppCompatTextView posView;
        private AppCompatTextView aliWxView;
        private AppCompatTextView qfScanView;
        private AppCompatTextView kaMoneyView;
        private AppCompatTextView unpayView;
        private AppCompatTextView unpayMsgView;
        private AppCompatTextView deleteView;
        private AppCompatTextView payBackStateView;

        /**
         * Replaced on every bind so onClick always acts on the waybill currently shown in this
         * reused row.
         */
        private Waybill waybill;
        private AppCompatTextView toShippingView;
        private AppCompatTextView toShippedView;
        private AppCompatTextView afterSalesView;
        private AppCompatTextView unfetchView;
        private AppCompatTextView createAtView;
        private AppCompatTextView receiptShippingTotalView;
        private AppCompatTextView recycleMoneyView;
        private AppCompatTextView recycleView;
        private LinearLayout btnContainer;
        private LinearLayout btnContainerExtra;

        public ViewHolder(View itemView) {
            super(itemView);
            this.billIdView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_billid));
            this.cashView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_cash));
            this.afsPayView = ((AppCompatTextView) itemView.findViewById(R.id.tv_driver_pay_afs));
            this.receiptPayView = ((AppCompatTextView) itemView.findViewById(R.id.tv_driver_pay_recepit));
            this.posView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_pos));
            this.aliWxView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_ali_wx));
            this.qfScanView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_qfscan));
            this.kaMoneyView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_ka_money));
            this.unpayView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_unpay));
            this.unpayMsgView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_unpaymsg));
            this.deleteView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_delete));
            this.payBackStateView = ((AppCompatTextView) itemView.findViewById(R.id.payback_state));
            this.toShippingView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_toshipping));
            this.toShippedView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_toshipped));
            this.afterSalesView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_after_sales));
            this.unfetchView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_unfetch));
            this.createAtView = ((AppCompatTextView) itemView.findViewById(R.id.create_at));
            this.receiptShippingTotalView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_receipt_shipping_total));
            this.recycleMoneyView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_recycle_money));
            this.recycleView = ((AppCompatTextView) itemView.findViewById(R.id.waybill_recycle));
            this.btnContainer = (LinearLayout) itemView.findViewById(R.id.btn_container);
            this.btnContainerExtra = (LinearLayout) itemView.findViewById(R.id.btn_container_extra);
            // Every branch of bindWaybill later replaces this listener on the delete button,
            // either with an anonymous listener or with null.
            this.deleteView.setOnClickListener(this);
            this.toShippedView.setOnClickListener(this);
            this.afterSalesView.setOnClickListener(this);
            this.toShippingView.setOnClickListener(this);
            this.recycleView.setOnClickListener(this);
        }

        public void bindWaybill(final Waybill waybill) {
            // Gives the row match-parent width and wrap-content height, which the parentless
            // inflate did not supply.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.waybill = waybill;
            this.billIdView.setText("线路: " + waybill.getWaybillNoShow());

            // Each navigation button appears only when its count is positive, so a count of 0
            // hides it.
            this.toShippingView.setVisibility(waybill.getShippingCount() > 0 ? View.VISIBLE : View.GONE);
            this.toShippedView.setVisibility(waybill.getReceiptCount() > 0 ? View.VISIBLE : View.GONE);
            this.afterSalesView.setVisibility(waybill.getAfs_total() > 0 ? View.VISIBLE : View.GONE);
            // createAt is in seconds and is multiplied by 1000 to give milliseconds, e.g.
            // 1500000000 becomes 1500000000000L. The long literal keeps the product from
            // overflowing int. A value of 0 or less hides the label.
            if(waybill.getCreateAt() > 0){
                try {
                    this.createAtView.setText("创建时间：" + DateFormatter.format(waybill.getCreateAt() * 1000L, "yyyy/MM/dd"));
                    this.createAtView.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    this.createAtView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }else{
                this.createAtView.setVisibility(View.GONE);
            }
            if (this.waybill.isAfs_unpay()) {
                this.afsPayView.setVisibility(View.VISIBLE);
            } else {
                this.afsPayView.setVisibility(View.GONE);
            }

            if(this.waybill.isReceipt_unpay()){
                this.receiptPayView.setVisibility(View.VISIBLE);
            }else{
                this.receiptPayView.setVisibility(View.GONE);
            }
            // Shows signed against total shops, e.g. 3 of 5 as "3/5"; this label is always
            // visible.
            this.receiptShippingTotalView.setText("已签收超市数："+waybill.getReceiptTotal()+"/"+waybill.getShippingTotal());
            this.receiptShippingTotalView.setVisibility(View.VISIBLE);
            // Each money string shows a fixed 0.00 when it is empty or parses to zero, so "0" or
            // "0.0" displays as 0.00. Any other value is shown exactly as received, so "12.5"
            // stays "12.5". The isEmpty check runs first so that parseFloat never sees an empty or
            // null string.
            if ((TextUtils.isEmpty(waybill.getMoney())) || Float.parseFloat(waybill.getMoney()) == 0) {
                this.cashView.setText("现金应收金额: 0.00" + "元");
                this.cashView.setVisibility(View.VISIBLE);
            } else {
                this.cashView.setText("现金应收金额: " + waybill.getMoney() + "元");
                this.cashView.setVisibility(View.VISIBLE);
            }

            if ((TextUtils.isEmpty(waybill.getPos_money()))|| Float.parseFloat(waybill.getPos_money()) == 0) {
                this.posView.setText("POS应收金额: " + "0.00" + "元");
                this.posView.setVisibility(View.VISIBLE);
            } else {
                this.posView.setText("POS应收金额: " + waybill.getPos_money() + "元");
                this.posView.setVisibility(View.VISIBLE);
            }
            // Uses the same afs_total > 0 test as the after-sales button, so the not-fetched
            // count, e.g. "1/4", appears only alongside that button.
            if (waybill.getAfs_total() > 0) {
                this.unfetchView.setVisibility(View.VISIBLE);
                this.unfetchView.setText("未取货超市数:" + waybill.getUnfetch_afs_total() + "/" + waybill.getAfs_total());
            }else{
                this.unfetchView.setVisibility(View.GONE);
            }

            if ((TextUtils.isEmpty(waybill.getOnline_pay_money()))||Float.parseFloat(waybill.getOnline_pay_money()) == 0) {
                this.aliWxView.setText("微信/支付宝应收金额: " + "0.00" + "元");
                this.aliWxView.setVisibility(View.VISIBLE);
            } else {
                this.aliWxView.setText("微信/支付宝应收金额: " + waybill.getOnline_pay_money() + "元");
                this.aliWxView.setVisibility(View.VISIBLE);
            }

            if ((TextUtils.isEmpty(waybill.getQfpay_money()))||Float.parseFloat(waybill.getQfpay_money()) == 0) {
                this.qfScanView.setVisibility(View.VISIBLE);
                this.qfScanView.setText("扫码支付应收金额: " + "0.00" + "元");
            } else {
                this.qfScanView.setVisibility(View.VISIBLE);
                this.qfScanView.setText("扫码支付应收金额: " + waybill.getQfpay_money() + "元");
            }

            // Unlike the always-visible amounts above, the KA and unpaid amounts are hidden and
            // their text cleared when they are empty or zero.
            if ((TextUtils.isEmpty(waybill.getKa_money()))||Float.parseFloat(waybill.getKa_money()) == 0) {
                kaMoneyView.setVisibility(View.GONE);
                kaMoneyView.setText("");
            } else {
                kaMoneyView.setVisibility(View.VISIBLE);
                kaMoneyView.setText("KA赊账金额：" + waybill.getKa_money() + "元");
            }

            if ((TextUtils.isEmpty(waybill.getNot_receipt_money()))||Float.parseFloat(waybill.getNot_receipt_money()) == 0) {
                unpayView.setVisibility(View.GONE);
                unpayView.setText("");
            } else {
                unpayView.setVisibility(View.VISIBLE);
                unpayView.setText("未收金额: " + waybill.getNot_receipt_money() + "元");

            }

            // The recycle button appears only when there is a recycle amount that is not yet paid.
            // With no amount, both the label and the button are hidden whatever the pay flag says.
            if(waybill.getRecycleMoney() > 0){
                this.recycleMoneyView.setText("物料回收金额："+ MoneyFormat.format(waybill.getRecycleMoney())+"元");
                this.recycleMoneyView.setVisibility(View.VISIBLE);
                if(!waybill.isRecyclePay()){
                    this.recycleView.setVisibility(View.VISIBLE);
                }else{
                    this.recycleView.setVisibility(View.GONE);
                }
            }else{
                this.recycleMoneyView.setVisibility(View.GONE);
                this.recycleView.setVisibility(View.GONE);
            }

            this.payBackStateView.setVisibility(View.VISIBLE);
            // The two status texts are stacked on separate lines in one view.
            this.payBackStateView.setText(waybill.getPay_status_text()+"\n"+waybill.getRecycle_pay_status_text());

            // The unpaid message is shown only while the waybill is not verified.
            this.unpayMsgView.setVisibility(waybill.is_verify() ? View.GONE : View.VISIBLE);

            // Unbinding takes priority: when it is allowed, the pay-status switch below is skipped
            // and the delete button becomes the unbind button.
            if (waybill.isAllowUnbind()) {
                this.deleteView.setText("解除绑定");
                this.deleteView.setVisibility(View.VISIBLE);
                this.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onUnbindClick(waybill);
                        }
                    }
                });
            } else {
                // Pay status 1 turns the delete button into a pay-back button, statuses 2 and 3
                // make it a delete button, and any other status hides it.
                switch (waybill.getPay_status()) {
                    case 1:
                        this.deleteView.setVisibility(View.VISIBLE);
                        this.deleteView.setText(R.string.pay_back_text);
                        this.deleteView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //未全部签收时提示用户，否则投包
                                if(!waybill.isOver()){
                                    // The dialog needs an Activity, so when the row's context is
                                    // not one, the blocked tap shows nothing.
                                    if(itemView.getContext() instanceof Activity) {
                                        DialogUtils.showSingleButtonDialog((Activity) itemView.getContext(), "提示", "超市还未全部签收，不允许投包", "知道了", null, false);
                                    }
                                }else{
                                    if (listener != null) {
                                        listener.onPayBackClick(waybill);
                                    }
                                }
                            }
                        });
                        break;
                    case 2:
                    case 3:
                        this.deleteView.setVisibility(View.VISIBLE);
                        this.deleteView.setText(R.string.delete);
                        this.deleteView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onDeleteClick(waybill);
                                }
                            }
                        });
                        break;
                    default:
                        this.deleteView.setVisibility(View.GONE);
                        // Clears the previous bind's listener so that a reused row cannot fire an
                        // action for another waybill.
                        this.deleteView.setOnClickListener(null);
                        break;
                }
            }

            // 所有按钮都显示时，把回收按钮移到额外的一行
            if(
                    this.deleteView.getVisibility()==View.VISIBLE &&
                    this.toShippingView.getVisibility() == View.VISIBLE &&
                    this.toShippedView.getVisibility() == View.VISIBLE &&
                    this.afterSalesView.getVisibility() == View.VISIBLE &&
                    this.recycleView.getVisibility() == View.VISIBLE
                    ){
                // The parent check keeps the button from being moved twice, since addView on a
                // view that already has a parent throws. The button moves to the extra row only
                // when all five buttons are visible.
                if(recycleView.getParent() == btnContainer){
                    btnContainer.removeView(recycleView);
                    btnContainerExtra.addView(recycleView);
                }
                btnContainerExtra.setVisibility(View.VISIBLE);
            }else{
                if(recycleView.getParent() == btnContainerExtra){
                    btnContainerExtra.removeView(recycleView);
                    btnContainer.addView(recycleView);
                }
                // The else branch moves the button back for reused rows that previously had all
                // five buttons, then hides the now-empty extra row.
                btnContainerExtra.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if(view == deleteView){

            }else if(view == toShippedView){
                // The shipped and shipping buttons open the same list with the waybill number and
                // its display form, passing 2 here and 1 for the shipping button.
                OrderListActivity.start(context,this.waybill.getWaybillNo(),this.waybill.getWaybillNoShow(),2);
            }else if(view == afterSalesView){
                AfterSalesListActivity.start(context,this.waybill.getWaybillNo(),this.waybill.getWaybillNoShow());
            }else if(view == toShippingView){
                OrderListActivity.start(context,this.waybill.getWaybillNo(),this.waybill.getWaybillNoShow(),1);
            }else if(view == recycleView){
                if(listener!=null){
                    listener.onRecycleClick(this.waybill);
                }
            }

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's inner
        // ViewHolder.
        bindViewHolder((ViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWaybillViewHolder(parent,viewType);
    }

    /**
     * Callbacks for the row actions the adapter does not handle itself; each one receives the
     * waybill bound to the tapped row.
     */
    public interface OnWaybillActionListener {
        void onDeleteClick(Waybill waybill);

        void onPayBackClick(Waybill waybill);

        void onRecycleClick(Waybill waybill);

        void onUnbindClick(Waybill waybill);
    }


    /**
     * Assigned once in the constructor and read by the click listeners in every holder.
     */
    private OnWaybillActionListener listener;




}
