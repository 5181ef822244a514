package com.priletor.saas.driver.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.upload.LakalaCallbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.priletor.saas.driver.ui.activity.ShippingDetailActivityTest.choose;
import static com.priletor.saas.driver.ui.activity.ShippingDetailActivityTest.click;
import static com.priletor.saas.driver.ui.activity.ShippingDetailActivityTest.find;
import static com.priletor.saas.driver.ui.activity.ShippingDetailActivityTest.latestDialog;
import static com.priletor.saas.driver.ui.activity.ShippingDetailActivityTest.message;
import static com.priletor.saas.driver.ui.activity.ShippingDetailActivityTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Delivering a combined order (CombineShippingDetailActivity, and
 * CombinePayCodeActivity for the QR codes), opened from the map tab's combined list.
 */
@RunWith(RobolectricTestRunner.class)
public class CombineShippingDetailActivityTest extends StandInTest {

    @Test
    public void detailQuantitiesAndDelayArrival() {
        CombineShippingDetailActivity detail = openCombined(startMain());
        assertNotNull(find(detail, "主单号：F30001"));
        assertEquals("应收:￥467.50(不含运费)", textOf(detail, R.id.ship_total_price));

        detail.findViewById(R.id.ship_detail_header_delay).performClick();
        detail.findViewById(R.id.ship_detail_header_delay_edit_radiobtn1).performClick();
        detail.findViewById(R.id.ship_detail_header_delay_edit_save).performClick();
        waitFor("the delay shown", () -> "联系不上用户".equals(textOf(detail, R.id.ship_detail_header_delay_show_detail)));

        // Rows: O20011 (sausages 5, oil 2), O20012 (sugar 3.2 kg, rice cakes 6), each under its
        // sub-order number.
        detail.findViewById(R.id.ship_list_item_edit).performClick();
        ViewGroup rows = detail.findViewById(R.id.ship_list_item_container);
        Dialog before = ShadowDialog.getLatestDialog();
        rows.getChildAt(1).findViewById(R.id.numTextView).performClick();
        assertSame("a counted product's number opens no weight dialog", before, latestDialog());
        tap(rows.getChildAt(1).findViewById(R.id.subtractImageView), 2);
        tap(rows.getChildAt(2).findViewById(R.id.subtractImageView), 1);
        rows.getChildAt(4).findViewById(R.id.numTextView).performClick();
        AlertDialog weight = latestDialog();
        ((EditText) weight.findViewById(R.id.edittext)).setText("2.2");
        click(weight, DialogInterface.BUTTON_POSITIVE);
        detail.findViewById(R.id.ship_list_item_edit).performClick();
        // 3 x 9.90 + 149.00 + 2.2 x 7.50 + 6 x 16.00, by order/newshipping/getreturninfo.
        waitFor("the recomputed total", () -> "应收:￥291.20(不含运费)".equals(textOf(detail, R.id.ship_total_price)));
        // Sent back: 2 sausages and 1 oil (O20011), 1 kg of sugar (O20012).
        assertEquals("共4.0种商品", textOf(detail, R.id.tab2_text2));
        assertEquals("联系不上用户", textOf(detail, R.id.ship_detail_header_delay_show_detail));
    }

    @Test
    public void paidByQrCode() {
        CombineShippingDetailActivity detail = openCombined(startMain());
        detail.findViewById(R.id.ship_confirm).performClick();
        AlertDialog chooser = latestDialog();
        assertEquals(3, chooser.getListView().getCount());
        choose(chooser, 1);

        assertEquals(19, shadowOf(detail).peekNextStartedActivityForResult().requestCode);
        CombinePayCodeActivity pay = next(CombinePayCodeActivity.class);
        assertEquals(8, pay.getIntent().getIntExtra("type", 0));
        waitFor("the QR code", () -> find(pay, "订单金额：475.50") != null);
        server.markPaid(server.lastPayDetailId());
        waitFor("the payment seen", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        shadowOf(detail).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The paid sub-orders are delivered.
        ShippingDetailActivityTest.assertDelivered("O20011", "O20012");
    }

    @Test
    public void countedQuestionProofPhotoAndCash() {
        server.setOrderField("S10011", "jz_flag", "true");
        server.setOrderField("S10012", "is_proof", "true");
        CombineShippingDetailActivity detail = openCombined(startMain());
        detail.findViewById(R.id.ship_confirm).performClick();
        AlertDialog counted = latestDialog();
        assertNotNull(find(counted.getWindow().getDecorView(), "用户是否当场清点货物？"));
        choose(counted, 0);
        waitFor("the proof photo asked for", () -> "请上传该用户的纸质凭证照片".equals(message(latestDialog())));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult photos = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(UploadPhotosActivity.class.getName(), photos.intent.getComponent().getClassName());
        assertEquals(20, photos.requestCode);

        // Back from the photo upload: the payment chooser; cash is its third choice.
        shadowOf(detail).receiveResult(photos.intent, Activity.RESULT_OK, null);
        AlertDialog chooser = latestDialog();
        assertEquals("现金(抹零0.00元)", chooser.getListView().getAdapter().getItem(2).toString());
        choose(chooser, 2);
        waitFor("the delivery confirmed", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("received", server.orderStatus("S10011"));
        assertEquals("received", server.orderStatus("S10012"));
        assertTrue("order/shipping/ischeck kept 'counted'",
                ApiClient.getCombineOrderInfo("F30001", "0", "900002").getData().isIs_confirm());
    }

    @Test
    public void zeroAmount() {
        server.setOrderField("F30001", "freight", "0");
        CombineShippingDetailActivity detail = openCombined(startMain());
        detail.findViewById(R.id.ship_list_item_edit).performClick();
        ViewGroup rows = detail.findViewById(R.id.ship_list_item_container);
        tap(rows.getChildAt(1).findViewById(R.id.subtractImageView), 5);
        tap(rows.getChildAt(2).findViewById(R.id.subtractImageView), 2);
        tap(rows.getChildAt(5).findViewById(R.id.subtractImageView), 6);
        rows.getChildAt(4).findViewById(R.id.numTextView).performClick();
        ((EditText) latestDialog().findViewById(R.id.edittext)).setText("0");
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        detail.findViewById(R.id.ship_list_item_edit).performClick();
        waitFor("the recomputed total", () -> "应收:￥0.00(不含运费)".equals(textOf(detail, R.id.ship_total_price)));

        detail.findViewById(R.id.ship_confirm).performClick();
        assertEquals("支付金额为0，无需支付，请确认商品已送达", message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the delivery confirmed", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("returned", server.orderStatus("S10011"));
        assertEquals("returned", server.orderStatus("S10012"));
    }

    @Test
    public void prepaid() {
        server.setOrderField("S10011", "is_prepay", "true");
        server.setOrderField("S10012", "is_prepay", "true");
        CombineShippingDetailActivity detail = openCombined(startMain());
        detail.findViewById(R.id.ship_confirm).performClick();
        assertEquals("是否确定送达？", message(latestDialog()));
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the delivery confirmed (pay/newprepay/confirm)", detail::isFinishing);
        assertEquals("received", server.orderStatus("S10011"));
        assertEquals("received", server.orderStatus("S10012"));
    }

    /** The POS asks for the amount of the goods as edited, 2 sausages less. */
    @Test
    public void posPaymentOnALakalaTerminal() {
        CombineShippingDetailActivity detail = openCombined(startMain());
        detail.findViewById(R.id.ship_list_item_edit).performClick();
        tap(((ViewGroup) detail.findViewById(R.id.ship_list_item_container)).getChildAt(1).findViewById(R.id.subtractImageView), 2);
        detail.findViewById(R.id.ship_list_item_edit).performClick();
        waitFor("the recomputed total", () -> "应收:￥447.70(不含运费)".equals(textOf(detail, R.id.ship_total_price)));
        Intent lakala = payByPos(detail);
        assertEquals("455.70", lakala.getStringExtra("amt"));
        String payDetailId = lakala.getStringExtra("order_no");
        assertEquals(server.lastPayDetailId(), payDetailId);

        shadowOf(detail).receiveResult(lakala, Activity.RESULT_OK,
                new Intent().putExtra("order_no", payDetailId).putExtra("refernumber", "RF0001"));
        waitFor("the payment reported (pay/lakala/notify)", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("RF0001", server.lakalaNotices().get(0).get("transaction_id").getAsString());
        assertEquals("received", server.orderStatus("S10011"));
        assertTrue(DbManager.lakalaOrderDao.queryAll().isEmpty());
    }

    @Test
    public void failedPosNotifyIsKept() {
        CombineShippingDetailActivity detail = openCombined(startMain());
        Intent lakala = payByPos(detail);
        ConnectivityManager connectivity = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        shadowOf(detail).receiveResult(lakala, Activity.RESULT_OK,
                new Intent().putExtra("order_no", lakala.getStringExtra("order_no")).putExtra("refernumber", "RF0001"));
        waitFor("the payment kept in t_lakalapos", () -> DbManager.lakalaOrderDao.contains("F30001"));
        assertTrue("LakalaCallbackService started", started(LakalaCallbackService.class));
        assertFalse(detail.isFinishing());
        assertTrue(server.lakalaNotices().isEmpty());

        // A second POS payment of the same order is refused.
        detail.findViewById(R.id.ship_confirm).performClick();
        choose(latestDialog(), 3);
        waitFor("the refusal", () -> "当前订单已经支付成功,不能重复支付".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportsAndReturnAll() {
        CombineShippingDetailActivity detail = openCombined(startMain());
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.address_error_report, 0);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the address reported", () -> "地址报错成功".equals(ShadowToast.getTextOfLatestToast()));
        toolbar.getMenu().performIdentifierAction(R.id.market_report, 0);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the wholesaler reported", () -> "批市举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("A201", server.errorReports().get(0).get("address_id").getAsString());
        assertEquals("1", server.errorReports().get(0).get("type").getAsString());
        assertEquals("2", server.errorReports().get(1).get("type").getAsString());
        assertEquals("F30001", server.errorReports().get(1).get("order_id").getAsString());

        // The whole order goes back through customer service.
        toolbar.getMenu().performIdentifierAction(R.id.return_all, 0);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void anOrderTheServerWillNotConfirmKeepsItsButtonOff() {
        MainActivity main = startMain();
        combinedOrders(main);
        server.setOrderField("S10011", "status", "received");
        server.setOrderField("S10012", "status", "received");
        CombineShippingDetailActivity detail = openCombined(main);
        assertFalse(detail.findViewById(R.id.ship_confirm).isEnabled());
    }

    @Test
    public void anOrderWithoutAnAddressIsReportedAndCounted() {
        MainActivity main = startMain();
        combinedOrders(main);
        server.setOrderField("F30001", "address_id", "");
        server.setOrderField("S10011", "jz_flag", "true");
        CombineShippingDetailActivity detail = openCombined(main);

        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.address_error_report, 0);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the address reported", () -> "地址报错成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", server.errorReports().get(0).get("address_id").getAsString());

        detail.findViewById(R.id.ship_confirm).performClick();
        AlertDialog counted = latestDialog();
        choose(counted, 0);
        waitFor("the payment chooser", () -> latestDialog() != counted && latestDialog().getListView() != null);
    }

    // ---------------------------------------------------------------- helpers

    private static boolean started(Class<?> service) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** On a Lakala terminal: confirm, choose "POS机"; answers the Lakala app's intent. */
    private static Intent payByPos(CombineShippingDetailActivity detail) {
        shadowOf(detail.getPackageManager()).installPackage(ShippingDetailActivityTest.lakalaApp());
        detail.findViewById(R.id.ship_confirm).performClick();
        AlertDialog chooser = latestDialog();
        assertEquals("POS机", chooser.getListView().getAdapter().getItem(3).toString());
        choose(chooser, 3);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor("the Lakala app started", () -> (started[0] = shadowOf(detail).getNextStartedActivityForResult()) != null
                && "com.lkl.cloudpos.payment.activity.MainMenuActivity".equals(started[0].intent.getComponent().getClassName()));
        assertEquals(17, started[0].requestCode);
        return started[0].intent;
    }

    /** Opens the combined order F30001 from the map tab's combined list. */
    private static RecyclerView combinedOrders(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.combine_shoporder_list);
        waitFor("the map tab's combined orders", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    static CombineShippingDetailActivity openCombined(MainActivity main) {
        RecyclerView list = combinedOrders(main);
        main.findViewById(R.id.pull_bar).performClick();
        main.findViewById(R.id.rl_tab_combine_map_frg).performClick();
        waitFor("the combined rows", () -> find(list, "主单号:F30001") != null);
        ((android.view.View) find(list, "主单号:F30001").getParent().getParent()).performClick();
        CombineShippingDetailActivity detail = next(CombineShippingDetailActivity.class);
        waitFor("the combined order's detail", () -> textOf(detail, R.id.ship_total_price).length() > 0);
        return detail;
    }

    private static void tap(android.view.View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }
}
