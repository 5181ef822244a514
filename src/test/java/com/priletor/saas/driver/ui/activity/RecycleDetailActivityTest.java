package com.priletor.saas.driver.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.upload.ProofSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Recycling crates and cartons at a stop, from the map's shop list: quantities edited with the
 * total shown, priced by the backend, confirmed, and the page reloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleDetailActivityTest extends StandInTest {

    @Test
    public void recycledGoodsArePricedConfirmedAndReloaded() {
        MainActivity main = startMain();
        RecyclerView shops = (RecyclerView) main.findViewById(R.id.shoporder_list);
        waitFor("the map's shops", () -> shops.getAdapter() != null && shops.getAdapter().getItemCount() > 0);
        main.findViewById(R.id.pull_bar).performClick();
        ProofSteps.row(shops, 0).findViewById(R.id.recycle).performClick();
        RecycleDetailActivity recycle = next(RecycleDetailActivity.class);
        RecyclerView items = (RecyclerView) recycle.findViewById(R.id.recyclerView);
        waitFor("the recyclable goods", () -> items.getAdapter() != null);
        assertEquals("超市名称：惠民超市", text(ProofSteps.row(items, 0), R.id.market_name));
        assertFalse(recycle.findViewById(R.id.confirm).isEnabled());

        // 2 broken crates at 2.00, 3 crates at 5.00 and 4 cartons at 0.50.
        add(ProofSteps.row(items, 1).findViewById(R.id.layout1), 2);
        add(ProofSteps.row(items, 1).findViewById(R.id.layout2), 3);
        add(ProofSteps.row(items, 2).findViewById(R.id.layout1), 4);
        assertEquals("总计：￥15.00", text(ProofSteps.row(items, 1).findViewById(R.id.layout2), R.id.total));
        assertEquals("发券金额：￥21.00", text(recycle.getWindow().getDecorView(), R.id.total_price));
        assertTrue(recycle.findViewById(R.id.confirm).isEnabled());

        recycle.findViewById(R.id.confirm).performClick();
        waitFor("the priced goods", () -> message(ShadowDialog.getLatestDialog()).contains("发券金额"));
        AlertDialog priced = (AlertDialog) ShadowDialog.getLatestDialog();
        String lines = message(priced);
        assertTrue(lines, lines.contains("塑料周转筐(破损):2个"));
        assertTrue(lines, lines.contains("总计：￥15.00"));
        assertTrue(lines, lines.endsWith("发券金额：￥21.00"));
        priced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the page reloaded as recycled", () -> recycle.findViewById(R.id.confirm).getVisibility() == View.GONE);
        assertEquals("发券金额：￥21.00", text(recycle.getWindow().getDecorView(), R.id.total_price));
        View header = ProofSteps.row(items, 0);
        assertEquals("物料回收单号：RC60001", text(header, R.id.recycle_id));
        assertEquals("状态：已回收", text(header, R.id.state_name));
        assertEquals("4个", text(ProofSteps.row(items, 2).findViewById(R.id.layout1), R.id.recycle_num));
    }

    private static void add(View item, int times) {
        for (int i = 0; i < times; i++) {
            item.findViewById(R.id.addImageView).performClick();
        }
    }

    private static String message(Dialog dialog) {
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static String text(View root, int id) {
        return ShippedDetailActivityTest.text(root, id);
    }
}
