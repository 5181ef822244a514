package com.priletor.saas.driver.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.bean.CombineShopOrder;
import com.priletor.saas.driver.bean.NoNetShippingBean;
import com.priletor.saas.driver.bean.OrderInfo;
import com.priletor.saas.driver.bean.ShopOrder;
import com.priletor.saas.driver.database.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Delivering one order (ShippingDetailActivity), opened from the map tab's shop list as a driver
 * does.
 */
@RunWith(RobolectricTestRunner.class)
public class ShippingDetailActivityTest extends StandInTest {

    @Test
    public void detailQuantitiesAndDelayArrival() {
        ShippingDetailActivity detail = openOrder(startMain(), "O20001");
        assertNotNull(find(detail, "订单号：O20001"));
        assertNotNull(find(detail, "超市名称：惠民超市"));
        assertEquals("247.70", textOf(detail, R.id.ship_total_price));

        // Delay arrival: "联系不上用户" saved through order/shipping/delayarrived.
        detail.findViewById(R.id.ship_detail_header_delay).performClick();
        detail.findViewById(R.id.ship_detail_header_delay_edit_radiobtn1).performClick();
        detail.findViewById(R.id.ship_detail_header_delay_edit_save).performClick();
        waitFor("the delay shown", () -> "联系不上用户".equals(textOf(detail, R.id.ship_detail_header_delay_show_detail)));

        // One cola less and 1.5 of the 2.5 kg of eggs, recomputed by order/shipping/getreturninfo.
        detail.findViewById(R.id.ship_list_item_edit).performClick();
        ViewGroup rows = detail.findViewById(R.id.ship_list_item_container);
        rows.getChildAt(0).findViewById(R.id.subtractImageView).performClick();
        rows.getChildAt(2).findViewById(R.id.numTextView).performClick();
        AlertDialog input = latestDialog();
        ((EditText) input.findViewById(R.id.edittext)).setText("1.5");
        click(input, DialogInterface.BUTTON_POSITIVE);
        detail.findViewById(R.id.ship_list_item_edit).performClick();
        waitFor("the recomputed total", () -> "186.10".equals(textOf(detail, R.id.ship_total_price)));
        assertEquals("共2种商品", textOf(detail, R.id.tab2_text2));
        assertEquals(11, shadowOf(detail).getResultCode());
        assertEquals(186.1f, shadowOf(detail).getResultIntent().getFloatExtra("money", 0), 0.001);
        // The page the server answered still carries the saved delay.
        assertEquals("联系不上用户", textOf(detail, R.id.ship_detail_header_delay_show_detail));
        assertEquals("shipping", server.orderStatus("S10001"));
    }

    @Test
    public void paidByQrCode() {
        ShippingDetailActivity detail = openOrder(startMain(), "O20001");
        detail.findViewById(R.id.ship_confirm).performClick();
        // Not paid yet (order/receipt/getinfo): the payment chooser. Its labels are blank.
        waitFor("the payment chooser", () -> latestDialog() != null && latestDialog().getListView() != null);
        assertEquals(3, latestDialog().getListView().getCount());
        choose(latestDialog(), 0);

        assertEquals(18, shadowOf(detail).peekNextStartedActivityForResult().requestCode);
        PayCodeActivity pay = next(PayCodeActivity.class);
        assertEquals(6, pay.getIntent().getIntExtra("type", 0));
        waitFor("the QR code", () -> server.lastPayDetailId() != null && find(pay, "订单金额：252.70") != null);
        server.markPaid(server.lastPayDetailId());
        waitFor("the payment seen", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        shadowOf(detail).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertFalse("the map's offline record is dropped", kept("S10001"));
        // The paid order is delivered.
        assertDelivered("O20001");
    }

    @Test
    public void qrPaymentFailed() {
        ShippingDetailActivity detail = openOrder(startMain(), "O20001");
        detail.findViewById(R.id.ship_confirm).performClick();
        waitFor("the payment chooser", () -> latestDialog() != null && latestDialog().getListView() != null);
        choose(latestDialog(), 1); // the Alipay row: as blank as the others, so the WeChat QR again
        PayCodeActivity pay = next(PayCodeActivity.class);
        waitFor("the QR code", () -> find(pay, "订单金额：252.70") != null);
        server.markFailed(server.lastPayDetailId());
        waitFor("the failure seen", pay::isFinishing);

        shadowOf(detail).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), null);
        assertEquals("扫码支付出错", message(latestDialog()));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void countedQuestionProofCheckAndZeroAmount() {
        server.setOrderField("S10002", "jz_flag", "true");
        MainActivity main = startMain();
        // The proof photo is uploaded: the state UploadTask leaves in the map's offline record.
        waitFor("the map's offline record", () -> kept("S10002"));
        DbManager.noNetShippingDao.updateState("S10002", "2");
        ShippingDetailActivity detail = openOrder(main, "O20002");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ship_ka_user).getVisibility());

        // Nothing accepted and the after-sales goods not taken back: 0 to pay.
        detail.findViewById(R.id.ship_list_item_edit).performClick();
        ViewGroup rows = detail.findViewById(R.id.ship_list_item_container);
        tap(rows.getChildAt(0).findViewById(R.id.subtractImageView), 6);
        tap(rows.getChildAt(1).findViewById(R.id.subtractImageView), 4);
        detail.findViewById(R.id.tab_backs_list).performClick();
        ViewGroup afsRows = detail.findViewById(R.id.afs_list_item_container);
        tap(afsRows.getChildAt(0).findViewById(R.id.subtractImageView), 2);
        detail.findViewById(R.id.ship_list_item_edit).performClick();
        waitFor("the recomputed total", () -> "0.00".equals(textOf(detail, R.id.ship_total_price)));

        detail.findViewById(R.id.ship_confirm).performClick();
        AlertDialog counted = latestDialog();
        assertNotNull(find(counted.getWindow().getDecorView(), "用户是否当场清点货物？"));
        choose(counted, 0);
        waitFor("the zero amount question", () -> find(latestDialog().getWindow().getDecorView(), "支付金额为0，无需支付，请确认商品已送达") != null);
        assertTrue("order/shipping/ischeck kept", ApiClient.getOrderInfo("S10002").getData().is_confirm());
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        waitFor("the delivery confirmed", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("returned", server.orderStatus("S10002"));
    }

    @Test
    public void anOrderTheServerWillNotConfirmKeepsItsButtonOff() {
        MainActivity main = startMain();
        shopOrders(main);
        server.setOrderField("S10001", "status", "received");
        ShippingDetailActivity detail = openOrder(main, "O20001");
        assertFalse(detail.findViewById(R.id.ship_confirm).isEnabled());
    }

    @Test
    public void anOrderWithoutAnAddressIsReportedAndCounted() {
        MainActivity main = startMain();
        shopOrders(main);
        server.setOrderField("S10002", "address_id", "");
        server.setOrderField("S10002", "jz_flag", "true");
        ShippingDetailActivity detail = openOrder(main, "O20002");

        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.address_error_report, 0);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the address reported", () -> "地址报错成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", server.errorReports().get(0).get("address_id").getAsString());
        assertEquals("O20002", server.errorReports().get(0).get("order_id").getAsString());

        detail.findViewById(R.id.ship_confirm).performClick();
        choose(latestDialog(), 0);
        waitFor("order/shipping/ischeck kept", () -> ApiClient.getOrderInfo("S10002").getData().is_confirm());
    }

    // ---------------------------------------------------------------- helpers

    private static RecyclerView shopOrders(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.shoporder_list);
        waitFor("the map tab's shop orders", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    public static PackageInfo lakalaApp() {
        PackageInfo lakala = new PackageInfo();
        lakala.packageName = "com.lkl.cloudpos.payment";
        return lakala;
    }

    /** Taps the order number in the map tab's shop list and opens the detail the app starts. */
    public static ShippingDetailActivity openOrder(MainActivity main, String orderId) {
        RecyclerView list = shopOrders(main);
        View number = null;
        for (int row = 0; number == null && row < list.getAdapter().getItemCount(); row++) {
            list.scrollToPosition(row);
            shadowOf(Looper.getMainLooper()).idle();
            number = find(list, "订单号:" + orderId);
        }
        assertNotNull("no order " + orderId + " on the map tab", number);
        number.performClick();
        ShippingDetailActivity detail = next(ShippingDetailActivity.class);
        waitFor("the order's detail", () -> textOf(detail, R.id.ship_total_price).length() > 0);
        return detail;
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    /** Delivered, as the app's tabs load it: on none of the map tab's lists, among the signed receipts. */
    static void assertDelivered(String... orderIds) {
        List<String> toDeliver = new ArrayList<>();
        for (ShopOrder shop : ApiClient.getShopOrderList("0", "10").getData()) {
            for (OrderInfo order : shop.getOrders()) {
                toDeliver.add(order.getOrderId());
            }
        }
        for (CombineShopOrder shop : ApiClient.getCombineOrderList("0", "10").getData()) {
            for (CombineShopOrder.Order order : shop.getFid_list()) {
                toDeliver.addAll(order.getChildrenId());
            }
        }
        List<String> signed = new ArrayList<>();
        for (OrderInfo order : ApiClient.getReceiptOrderList("0", "10", "").getData()) {
            signed.add(order.getOrderId());
        }
        for (String orderId : orderIds) {
            assertFalse(orderId + " still to deliver", toDeliver.contains(orderId));
            assertTrue(orderId + " not signed", signed.contains(orderId));
        }
    }

    /** Whether t_nonet_orders holds the shipment (the map tab saves each order it lists). */
    static boolean kept(String shipId) {
        for (NoNetShippingBean bean : DbManager.noNetShippingDao.queryAll()) {
            if (shipId.equals(bean.getOrderId())) {
                return true;
            }
        }
        return false;
    }

    public static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The first shown TextView under root with exactly this text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog's message, or "" for a dialog without one (the loading spinner). */
    public static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Picks an item of a single-choice dialog and confirms it. */
    public static void choose(AlertDialog dialog, int item) {
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
