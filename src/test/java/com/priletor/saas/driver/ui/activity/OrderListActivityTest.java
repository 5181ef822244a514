package com.priletor.saas.driver.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.ui.fragment.ShipedListFragment;
import com.priletor.saas.driver.ui.fragment.ShippingListFragment;
import com.priletor.saas.driver.ui.fragment.WaybillListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The orders of route XL900001, opened from its row on the route tab: in the seed three still to
 * deliver (S10001, S10002, S10004) and one delivered (S10003); copies make the lists longer than a
 * page of 10.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest extends StandInTest {

    @Test
    public void pendingOrdersPageAndOpenTheirDetail() {
        server.copyOrder("S10001", 10);
        RecyclerView list = orders(R.id.waybill_toshipping, ShippingListFragment.class);
        assertEquals(10, rows(list));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("the next page", () -> rows(list) == 13);

        View row = row(list, 1);
        assertEquals("订单号：O20001", ((TextView) row.findViewById(R.id.ship_item_orderid)).getText().toString());
        row.findViewById(R.id.ship_item_main).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShippingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("S10001", detail.getStringExtra("shipId"));
    }

    @Test
    public void deliveredOrdersPageAndOpenTheirDetail() {
        server.copyOrder("S10003", 10);
        RecyclerView list = orders(R.id.waybill_toshipped, ShipedListFragment.class);
        assertEquals(10, rows(list));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("the next page", () -> rows(list) == 11);

        row(list, 11).findViewById(R.id.ship_item_main).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShippedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("shipId").startsWith("S10003"));
    }

    /** Taps this button on XL900001's row of the route tab and waits for the list it opens. */
    private static RecyclerView orders(int button, Class<? extends Fragment> type) {
        MainActivity main = startMain();
        main.findViewById(R.id.tab_waybill).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView routes = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WaybillListFragment) {
                routes = fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        RecyclerView waybills = routes;
        waitFor("the routes", () -> waybills.getAdapter() != null);
        row(waybills, 1).findViewById(button).performClick();

        OrderListActivity screen = next(OrderListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals(type, fragment.getClass());
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        waitFor("the orders", () -> list.getAdapter() != null);
        return list;
    }

    /** Rows without the list's header and footer. */
    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount() - 2;
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
