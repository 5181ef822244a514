package com.priletor.saas.driver.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lsh123.zxing.CompoundBarcodeView;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.tool.ServerTimeOffset;
import com.priletor.saas.driver.ui.activity.AddTransportActivity;
import com.priletor.saas.driver.ui.activity.CaptureActivity;
import com.priletor.saas.driver.ui.activity.MainActivity;
import com.priletor.saas.driver.ui.activity.QfPayCodeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tab 1, the driver's routes. Seed: 900001 (XL900001, three orders still to deliver, one paid in
 * cash) and 900002 (XL900002, nothing delivered yet, so it may be unbound); 900003 (barcode
 * 6900003) is free to be added.
 */
@RunWith(RobolectricTestRunner.class)
public class WaybillListFragmentTest extends StandInTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void pullToRefreshAndLoadMore() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = routes(main);
        assertEquals(2, routeCount(list));

        server.addRoutes(11);
        pull(fragment(main).getView().findViewById(R.id.swiperefreshlayout));
        waitFor("the first page", () -> routeCount(list) == 10);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("the next page", () -> routeCount(list) == 13);
        assertEquals("线路: XL910011", text(row(list, 13), R.id.waybill_billid));
    }

    @Test
    public void addARouteByScanningItsBarcode() {
        MainActivity main = startMain();
        RecyclerView list = routes(main);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chooseAdd(main, 0);
        CaptureActivity capture = next(CaptureActivity.class);
        ((CompoundBarcodeView) capture.findViewById(R.id.barcodeView)).onCodeScanned("6900003");
        returnResult(main, capture);

        waitFor("the alert", () -> "线路添加成功".equals(message()));
        waitFor("the reload", () -> routeCount(list) == 3);
        assertEquals("线路: XL900003", text(row(list, 1), R.id.waybill_billid));
    }

    @Test
    public void addARouteByTypingItsBarcode() {
        MainActivity main = startMain();
        RecyclerView list = routes(main);
        chooseAdd(main, 1);
        AddTransportActivity typing = next(AddTransportActivity.class);
        Toolbar toolbar = typing.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("6900003", true);
        returnResult(main, typing);

        waitFor("the reload", () -> routeCount(list) == 3);
        assertEquals("线路: XL900003", text(row(list, 1), R.id.waybill_billid));
    }

    @Test
    public void unbindARoute() {
        MainActivity main = startMain();
        RecyclerView list = routes(main);
        View button = row(list, 2).findViewById(R.id.waybill_delete);
        assertEquals("解除绑定", ((TextView) button).getText().toString());
        button.performClick();
        confirm();
        waitFor("the alert", () -> "线路解绑成功".equals(message()));
        confirm();
        waitFor("the reload", () -> routeCount(list) == 1);
        assertEquals("线路: XL900001", text(row(list, 1), R.id.waybill_billid));
    }

    /** The QR screen's answer reaches the list, which reloads; then the paid route is ended. */
    @Test
    public void depositByWeChatQrCodeThenEndTheRoute() {
        MainActivity main = startMainWithRouteDelivered();
        RecyclerView list = routes(main);
        assertTrue(text(row(list, 1), R.id.payback_state).startsWith("待投包"));
        QfPayCodeActivity pay = payBack(list, R.id.waybill_delete, 0);
        server.markPaid(server.lastPayDetailId());
        waitFor("the paid code screen to close", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        returnResult(main, pay);

        waitFor("the reload", () -> text(row(list, 1), R.id.payback_state).startsWith("已投包"));
        View end = row(list, 1).findViewById(R.id.waybill_delete);
        assertEquals("删除", ((TextView) end).getText().toString());
        end.performClick();
        confirm();
        waitFor("the alert", () -> "线路删除成功".equals(message()));
        confirm();
        waitFor("the reload", () -> routeCount(list) == 1);
        assertEquals("线路: XL900002", text(row(list, 1), R.id.waybill_billid));
    }

    /** An Alipay code's failure is reported, not taken for a POS answer. */
    @Test
    public void aFailedAlipayQrPaymentIsReported() {
        MainActivity main = startMainWithRouteDelivered();
        RecyclerView list = routes(main);
        QfPayCodeActivity pay = payBack(list, R.id.waybill_delete, 1);
        server.markFailed(server.lastPayDetailId());
        waitFor("the code screen to close", pay::isFinishing);
        returnResult(main, pay);
        waitFor("the error", () -> "扫码支付出错".equals(message()));
    }

    @Test
    public void recycleMoneyByAlipayQrCode() {
        MainActivity main = startMainWithRecycleDone();
        RecyclerView list = routes(main);
        QfPayCodeActivity pay = payBack(list, R.id.waybill_recycle, 1);
        server.markPaid(server.lastPayDetailId());
        waitFor("the paid code screen to close", pay::isFinishing);
        returnResult(main, pay);
        waitFor("the reload", () -> text(row(list, 1), R.id.payback_state).endsWith("物料已投包"));
    }

    /**
     * On a Lakala terminal the deposit is taken by the POS app. The server hears of it once, and
     * the POS gets a 24-hour time stamp.
     */
    @Test
    public void depositOnTheLakalaTerminal() throws Exception {
        // An afternoon hour wherever the test runs, where "hh" and "HH" differ.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int shift = (15 - utcHour + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (shift > 11 ? "-" + (24 - shift) : "+" + shift)));
        MainActivity main = startMainWithRouteDelivered();
        installLakala();
        RecyclerView list = routes(main);

        row(list, 1).findViewById(R.id.waybill_delete).performClick();
        waitFor("the confirmation", () -> message() != null && message().startsWith("投包线路号: XL900001"));
        confirm();
        Intent pos = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.lkl.cloudpos.payment", pos.getComponent().getPackageName());
        String payDetailId = server.lastPayDetailId();
        assertEquals(payDetailId, pos.getStringExtra("order_no"));
        long stamp = new SimpleDateFormat("yyyyMMddHHmmss").parse(pos.getStringExtra("time_stamp")).getTime();
        assertTrue(pos.getStringExtra("time_stamp"), Math.abs(stamp - ServerTimeOffset.getServerTime()) < 60000);

        Intent answer = new Intent().putExtra("order_no", payDetailId).putExtra("refernumber", "R0001");
        shadowOf(main).receiveResult(pos, Activity.RESULT_OK, answer);
        waitFor("the reload", () -> text(row(list, 1), R.id.payback_state).startsWith("已投包"));
        assertEquals("投包成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.lakalaNotices().size());
        assertEquals("R0001", server.lakalaNotices().get(0).get("transaction_id").getAsString());
    }

    @Test
    public void recycleMoneyOnTheLakalaTerminal() {
        MainActivity main = startMainWithRecycleDone();
        installLakala();
        RecyclerView list = routes(main);

        row(list, 1).findViewById(R.id.waybill_recycle).performClick();
        waitFor("the confirmation", () -> message() != null && message().startsWith("物料投包金额为：¥10.00"));
        confirm();
        Intent pos = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("10.00", pos.getStringExtra("amt"));
        Intent answer = new Intent().putExtra("order_no", server.lastPayDetailId()).putExtra("refernumber", "R0002");
        shadowOf(main).receiveResult(pos, Activity.RESULT_OK, answer);
        waitFor("the reload", () -> text(row(list, 1), R.id.payback_state).endsWith("物料已投包"));
        assertEquals("1", server.lakalaNotices().get(0).get("pay_type").getAsString());
    }

    /** Boxes taken back at shop A101 of route 900001: 10.00 of recycle money to pay in. */
    private static MainActivity startMainWithRecycleDone() {
        login();
        ApiClient.doRecycle("A101", "900001", "RC60001", "10.00", "[{\"recycle_sku_id\":\"RS1\",\"qty\":2}]");
        return (MainActivity) startApp();
    }

    /** What makes this device a Lakala terminal: the POS payment app. */
    private static void installLakala() {
        PackageInfo lakala = new PackageInfo();
        lakala.packageName = "com.lkl.cloudpos.payment";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(lakala);
    }

    /** Route 900001 with its last three orders taken back: all its shops done, its cash to deposit. */
    private static MainActivity startMainWithRouteDelivered() {
        login();
        for (String order : new String[]{"S10001", "S10002", "S10004"}) {
            ApiClient.doReturn(order);
        }
        return (MainActivity) startApp();
    }

    private static WaybillListFragment fragment(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WaybillListFragment) {
                return (WaybillListFragment) fragment;
            }
        }
        throw new AssertionError("no route tab");
    }

    /** Once the map tab has loaded (its tasks show loading dialogs), taps the route tab and waits for its list. */
    private static RecyclerView routes(MainActivity main) {
        ShipingMapsFragmentTest.loadedMap(main);
        main.findViewById(R.id.tab_waybill).performClick();
        RecyclerView list = fragment(main).getView().findViewById(R.id.recyclerView);
        waitFor("the routes", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * What the swipe layout does at the end of a pull: it calls the listener it was given. (The
     * gesture itself ends in a spinner animation that runs only as the screen is drawn.)
     */
    private static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Rows without the list's header and footer. */
    private static int routeCount(RecyclerView list) {
        return list.getAdapter().getItemCount() - 2;
    }

    /** The row at this adapter position (1 is the first route), scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void chooseAdd(MainActivity main, int which) {
        Toolbar toolbar = fragment(main).getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        pick(which);
    }

    private static void pick(int which) {
        ListView items = alert().getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
    }

    /** Taps the pay button of the first route, picks WeChat (0) or Alipay (1), and opens the code screen. */
    private static QfPayCodeActivity payBack(RecyclerView list, int button, int method) {
        row(list, 1).findViewById(button).performClick();
        pick(method);
        confirm();
        QfPayCodeActivity pay = next(QfPayCodeActivity.class);
        waitFor("the QR code", () -> pay.findViewById(R.id.iv_paycode) != null
                && ((android.widget.ImageView) pay.findViewById(R.id.iv_paycode)).getDrawable() != null);
        return pay;
    }

    private static void confirm() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alert shown last that is still showing, or null. */
    private static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The message of that alert. */
    private static String message() {
        TextView message = alert() == null ? null : alert().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Hands a screen's result back to the main screen, which started it. */
    private static void returnResult(MainActivity main, Activity started) {
        shadowOf(main).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }
}
