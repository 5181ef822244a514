/*
 * Hosts one list fragment, chosen by an int type in the launch intent: type 1 shows the
 * in-delivery list and type 2 the delivered list, both for the given waybill id and number. start
 * writes the extras under the same keys that init reads back.
 */
package com.priletor.saas.driver.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.ui.BaseActivity;
import com.priletor.saas.driver.ui.BaseFragment;
import com.priletor.saas.driver.ui.fragment.ShipedListFragment;
import com.priletor.saas.driver.ui.fragment.ShippingListFragment;

/**
 * 显示配送中或者配送完成的列表
 *
 */
public class OrderListActivity extends BaseActivity {

    public OrderListActivity() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public static void start(Context context, String waybillId, String waybillNo, int type) {
        Intent i = new Intent(context, OrderListActivity.class);
        i.putExtra("waybillid", waybillId);
        i.putExtra("waybillno", waybillNo);
        i.putExtra("type", type);
        context.startActivity(i);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        String waybillId = getIntent().getStringExtra("waybillid");
        String waybillNo = getIntent().getStringExtra("waybillno");
        int type = getIntent().getIntExtra("type", 0); //type: 1 is shipping , 2 is shiped
        // Any other type, including 0 when the extra is absent, leaves fragment null. Nothing is
        // added and the content container stays empty.
        BaseFragment fragment = null;
        if (type == 1)
            fragment = ShippingListFragment.newInstance(waybillId, waybillNo);
        else if (type == 2)
            fragment = ShipedListFragment.newInstance(waybillId, waybillNo, true);

        if (fragment != null)
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_orderlist;
    }
}
