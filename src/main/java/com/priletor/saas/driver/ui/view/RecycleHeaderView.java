/*
 * Header showing a recycling record's market, contact, phone and route number. Outside list mode
 * it also shows the recycle id and state. Every constructor inflates and binds the children, so
 * bindData can be called right after creation.
 */
package com.priletor.saas.driver.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elianshang.tools.DensityUtil;
import com.priletor.saas.driver.R;

public class RecycleHeaderView extends RelativeLayout {

    private AppCompatTextView marketName;
    private AppCompatTextView contactName;
    private AppCompatTextView contactPhone;
    private AppCompatTextView waybillNo;
    private AppCompatTextView recycleId;
    private AppCompatTextView stateName;

    private View recycledView;

    public RecycleHeaderView(Context context) {
        super(context);
        initView();
    }

    public RecycleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecycleHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        DensityUtil.inflate(getContext(), R.layout.recycle_header, this, true);
        bindViews();
    }

    private void bindViews() {
        marketName = (AppCompatTextView) findViewById(R.id.market_name);
        contactName = (AppCompatTextView) findViewById(R.id.contact_name);
        contactPhone = (AppCompatTextView) findViewById(R.id.contact_phone);
        waybillNo = (AppCompatTextView) findViewById(R.id.waybillno);
        recycleId = (AppCompatTextView) findViewById(R.id.recycle_id);
        stateName = (AppCompatTextView) findViewById(R.id.state_name);
        recycledView = findViewById(R.id.recycled_view);
    }

    /**
     * Each label is prefixed to its argument; a null argument is shown as the text null, because
     * string concatenation converts it.
     */
    public void bindData(String marketNameStr, String contactNameStr, String contactPhoneStr, String waybillNoStr, String recycleIdStr, String stateNameStr, boolean isList) {
        marketName.setText("超市名称：" + marketNameStr);
        contactName.setText("收货人：" + contactNameStr);
        contactPhone.setText("联系方式：" + contactPhoneStr);
        waybillNo.setText("所属线路号：" + waybillNoStr);

        // List mode hides the whole recycled block and leaves recycleId and stateName untouched.
        // Detail mode shows the block and hides the state line when the state is null or empty.
        if (!isList) {
            recycledView.setVisibility(VISIBLE);
            recycleId.setText("物料回收单号：" + recycleIdStr);
            if (!TextUtils.isEmpty(stateNameStr)) {
                stateName.setText("状态：" + stateNameStr);
                stateName.setVisibility(VISIBLE);
            } else {
                stateName.setVisibility(GONE);
            }
        } else {
            recycledView.setVisibility(GONE);
        }

    }
}
