package com.priletor.saas.driver.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.record.RecordController;
import com.priletor.saas.driver.record.RecordItem;
import com.priletor.saas.driver.record.RecordStore;
import com.priletor.saas.driver.upload.ProofSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking up an after-sales return: quantities edited with the refund recomputed by the backend,
 * the pickup confirmed, and the hand-over recording started and stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterSalesShippingDetailActivityTest extends StandInTest {

    @Test
    public void pickupIsEditedRecomputedAndConfirmed() {
        ActivityController<AfterSalesListActivity> list = AfterSalesListActivityTest.openList(startMain());
        AfterSalesShippingDetailActivity detail = openPickup(list.get());
        assertEquals("应退：￥182.00(退款方式原路退回）", text(detail, R.id.tv_pay_info_afsales_detail_act));

        // One carton of milk fewer, then 0.1 and again 0.1 less of the weighed beans; the backend
        // prices each change.
        goods(detail, 0).findViewById(R.id.subtractImageView).performClick();
        refund(detail, "应退：￥122.00(退款方式：原路退回）");
        View beans = goods(detail, 2);
        beans.findViewById(R.id.subtractImageView).performClick();
        refund(detail, "应退：￥121.20(退款方式：原路退回）");
        beans.findViewById(R.id.subtractImageView).performClick();
        refund(detail, "应退：￥120.40(退款方式：原路退回）");
        assertEquals("1", ShippedDetailActivityTest.text(goods(detail, 0), R.id.numTextView));
        assertEquals("1.3", ShippedDetailActivityTest.text(beans, R.id.numTextView));

        detail.findViewById(R.id.btn_comfirm_afsales_detail_act).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the pickup confirmed", detail::isFinishing);

        list.pause().resume();
        AfterSalesShippingDetailActivity done = openPickup(list.get());
        assertEquals("退款金额:￥120.40", text(done, R.id.tv_refund_money_afsales_detail_act));
        assertEquals("数量：1.3", ShippedDetailActivityTest.text(goods(done, 2), R.id.countTextView));
        assertEquals(View.GONE, done.findViewById(R.id.rl_comfirm_afsales_act).getVisibility());
    }

    @Test
    public void handOverRecordingStartsAndStopsAndShowsWhenReopened() {
        ActivityController<AfterSalesListActivity> list = AfterSalesListActivityTest.openList(startMain());
        AfterSalesShippingDetailActivity detail = openPickup(list.get());
        View record = detail.findViewById(R.id.btn_record_afsales_detail_act);
        assertEquals("开始交货", text(detail, R.id.btn_record_afsales_detail_act));

        record.performClick();
        waitFor("the recording started", () -> "结束交货".equals(text(detail, R.id.btn_record_afsales_detail_act)));
        assertEquals("A201", RecordController.getInstance().getCurrentRecord().getAddressId());
        waitFor("the counter", () -> detail.findViewById(R.id.tv_record_time_counter_afsales_detail_act).isShown());

        // The screen opened again while its own recording runs shows it running.
        AfterSalesShippingDetailActivity again = openPickup(list.get());
        assertEquals("结束交货", text(again, R.id.btn_record_afsales_detail_act));
        waitFor("the counter", () -> again.findViewById(R.id.tv_record_time_counter_afsales_detail_act).isShown());

        again.findViewById(R.id.btn_record_afsales_detail_act).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(36.0871);
        here.setLongitude(120.3743);
        waitFor("the recording stopped where the driver is", () -> {
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                    .simulateLocation(here);
            return "开始交货".equals(text(again, R.id.btn_record_afsales_detail_act));
        });
        assertFalse(RecordController.getInstance().isRecording());
        assertEquals(View.GONE, again.findViewById(R.id.tv_record_time_counter_afsales_detail_act).getVisibility());
        RecordItem saved = RecordStore.getInstance().getSortedRecords().get(0);
        assertEquals("A201", saved.getAddressId());
        assertEquals(2, saved.getStatus());
        assertTrue(saved.getEndTime() > saved.getStartTime());
    }

    /** Taps the list's after-sales order and opens its detail once loaded. */
    static AfterSalesShippingDetailActivity openPickup(AfterSalesListActivity list) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        ProofSteps.row(rows, 1).performClick();
        AfterSalesShippingDetailActivity detail = next(AfterSalesShippingDetailActivity.class);
        waitFor("the after-sales order", () -> text(detail, R.id.tv_order_id_afsales_detail_act).endsWith("AFS50001"));
        return detail;
    }

    private static void refund(AfterSalesShippingDetailActivity detail, String shown) {
        waitFor(shown, () -> shown.equals(text(detail, R.id.tv_pay_info_afsales_detail_act)));
    }

    private static View goods(AfterSalesShippingDetailActivity detail, int position) {
        return ProofSteps.row((RecyclerView) detail.findViewById(R.id.recycler), position);
    }

    private static String text(AfterSalesShippingDetailActivity detail, int id) {
        return ShippedDetailActivityTest.text(detail.getWindow().getDecorView(), id);
    }
}
