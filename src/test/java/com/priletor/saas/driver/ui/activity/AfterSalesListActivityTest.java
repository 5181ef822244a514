package com.priletor.saas.driver.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.upload.ProofSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/**
 * A route's after-sales orders, reached from its row on the waybill tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterSalesListActivityTest extends StandInTest {

    @Test
    public void routesAfterSalesAreListedAndRefreshed() {
        AfterSalesListActivity list = openList(startMain()).get();

        assertEquals("线路：XL900002", ShippedDetailActivityTest.text(list.getWindow().getDecorView(), R.id.toolbar_title));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        // A header, the route's one after-sales order and the footer: the whole list came at once.
        assertEquals(3, rows.getAdapter().getItemCount());
        View row = ProofSteps.row(rows, 1);
        assertEquals("售后退货单号:AFS50001", ShippedDetailActivityTest.text(row, R.id.tv_order_id_item_afsales));
        assertEquals("待取货", ShippedDetailActivityTest.text(row, R.id.tv_status_item_afsales));
        assertEquals("超市名称:家家乐超市", ShippedDetailActivityTest.text(row, R.id.tv_shop_name_item_afsales));
        assertEquals("司机承担待支付金额:20.00", ShippedDetailActivityTest.text(row, R.id.tv_driver_pay_item_afsales));
        assertEquals(View.VISIBLE, ProofSteps.row(rows, 2).findViewById(R.id.finish_layout).getVisibility());

        // Pulled down: the first page again, in place of the rows shown.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.findViewById(R.id.swiperefreshlayout);
        pull.setRefreshing(true);
        list.onRefresh();
        waitFor("the list reloaded", () -> !pull.isRefreshing());
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("售后退货单号:AFS50001",
                ShippedDetailActivityTest.text(ProofSteps.row(rows, 1), R.id.tv_order_id_item_afsales));
    }

    /** The waybill tab's row of route 900002, its after-sales button, and the list once loaded. */
    static ActivityController<AfterSalesListActivity> openList(MainActivity main) {
        main.findViewById(R.id.tab_waybill).performClick();
        final RecyclerView[] waybills = new RecyclerView[1];
        waitFor("the waybills", () -> {
            waybills[0] = (RecyclerView) ProofSteps.shown(main.findViewById(R.id.main_content), R.id.recyclerView);
            return waybills[0] != null && waybills[0].getAdapter() != null && waybills[0].getAdapter().getItemCount() > 2;
        });
        ProofSteps.row(waybills[0], 2).findViewById(R.id.waybill_after_sales).performClick();
        ActivityController<AfterSalesListActivity> list = ProofSteps.open(AfterSalesListActivity.class);
        waitFor("the after-sales orders", () -> ((RecyclerView) list.get().findViewById(R.id.recyclerView)).getAdapter() != null);
        return list;
    }
}
