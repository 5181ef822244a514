package com.priletor.saas.driver.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.elianshang.photopicker.PhotoPreviewActivity;
import com.fenvetia.http.model.HttpResponse;
import com.google.gson.JsonObject;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.upload.ProofSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signed receipts (tab 2) and a receipt's detail: the payment line, the proof images, adding
 * photos, paying a damage, and which upload broadcasts the detail answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ShippedDetailActivityTest extends StandInTest {

    @Test
    public void receiptShowsPaymentAndProofsAndOpensThePhotoUpload() {
        MainActivity main = startMain();
        View row = receiptRow(main, "签收单号：SR10003");
        assertEquals("支付方式：现金", text(row, R.id.ship_item_pay_type));
        assertEquals("支付金额：￥286.00", text(row, R.id.ship_item_total_money));

        ShippedDetailActivity detail = openReceipt(row).get();

        assertEquals("支付方式：现金", text(detail.getWindow().getDecorView(), R.id.ship_detail_container_payway));
        assertEquals("支付金额：￥286.00", text(detail.getWindow().getDecorView(), R.id.ship_detail_container_money));
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_view).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_view, 0);
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Arrays.asList("http://img.test-driver.example/proof-S10003-2.png",
                "http://img.test-driver.example/proof-S10003-1.png"),
                preview.getStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS));

        toolbar.getMenu().performIdentifierAction(R.id.action_camera, 0);
        UploadPhotosActivity upload = next(UploadPhotosActivity.class);
        assertEquals("S10003", upload.getIntent().getStringExtra("shipId"));
    }

    @Test
    public void afterSalesGoodsProofsOpenFullScreen() {
        login();
        // S10002 is delivered in cash; the after-sales goods taken back carry two proof photos.
        assertEquals(HttpResponse.SUCCESS, ApiClient.confirmReceipt("S10002", 3, "", "A102", null).getCode());
        ShippedDetailActivity detail = openReceipt(receiptRow((MainActivity) startApp(), "签收单号：SR10002")).get();

        View proofs = ProofSteps.shown(detail.getWindow().getDecorView(), R.id.tv_seeproofpics);
        proofs.performClick();

        ShowProofsActivity show = next(ShowProofsActivity.class);
        assertEquals(new ArrayList<>(Arrays.asList("http://img.test-driver.example/afs-S10002-2.png",
                "http://img.test-driver.example/afs-S10002-1.png")), show.getIntent().getStringArrayListExtra("images"));
        assertEquals("1/2", text(show.getWindow().getDecorView(), R.id.tv_indicator));
    }

    @Test
    public void damageIsPaidWithTheAlipayOrWeChatStandIn() throws InterruptedException {
        MainActivity main = startMain();
        View row = receiptRow(main, "签收单号：SR10003");
        assertEquals("司机承担待支付金额:12.50", text(row, R.id.tv_driver_unpay_item_ship));

        row.findViewById(R.id.btn_driver_pay_item_ship).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_alipay).performClick();
        waitFor("Alipay's answer", () -> "失败".equals(ShadowToast.getTextOfLatestToast()));

        row.findViewById(R.id.btn_driver_pay_item_ship).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_weixin).performClick();
        waitFor("WeChat's answer", () -> "用户未安装微信!".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(2, server.payDetails().size());
        for (JsonObject pay : server.payDetails()) {
            assertEquals("D40001", pay.get("ref").getAsString());
            assertEquals(12.5, pay.get("money").getAsDouble(), 0.001);
            assertEquals(1, pay.get("status").getAsInt());
        }
        assertEquals("alipay", server.payDetails().get(0).get("module").getAsString());
        assertEquals("wxpay", server.payDetails().get(1).get("module").getAsString());

        // Alipay answers paid this time, and the server learns it before the list reloads.
        com.alipay.sdk.app.PayTask.markNextPaid();
        row.findViewById(R.id.btn_driver_pay_item_ship).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_alipay).performClick();
        for (int i = 0; i < 1000 && server.payDetails().size() < 3; i++) {
            Thread.sleep(10);
        }
        server.markPaid(server.lastPayDetailId());
        waitFor("Alipay's answer", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the damage shown paid", () -> "司机支付金额:12.50".equals(
                text(receiptRow(main, "签收单号：SR10003"), R.id.ship_item_main_driver_pay)));
    }

    @Test
    public void onlyThisOrdersUploadReloadsTheReceipt() throws InterruptedException {
        ShippedDetailActivity detail = openReceipt(receiptRow(startMain(), "签收单号：SR10003")).get();

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.elianshang.yougong.diver.upload.success").putExtra("shipId", "S10001"));
        // Whatever the broadcast started has ended.
        finishTasks();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.elianshang.yougong.diver.upload.success").putExtra("shipId", "S10003"));
        waitFor("the success tip", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals("凭证上传成功,点击查看", text(
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.numTextView));
    }

    /** Tab 2's row with this text, once the signed receipts are loaded. */
    static View receiptRow(MainActivity main, String text) {
        main.findViewById(R.id.tab_shipped).performClick();
        final RecyclerView[] list = new RecyclerView[1];
        waitFor("the signed receipts", () -> {
            list[0] = (RecyclerView) ProofSteps.shown(main.findViewById(R.id.main_content), R.id.recyclerView);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 2;
        });
        // The adapter's first and last rows are its header and footer.
        for (int i = 1; i < list[0].getAdapter().getItemCount() - 1; i++) {
            View row = ProofSteps.row(list[0], i);
            if (text.equals(text(row, R.id.ship_item_orderid))) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the row and opens the receipt's detail once it is loaded. */
    static ActivityController<ShippedDetailActivity> openReceipt(View row) {
        row.findViewById(R.id.ship_item_main).performClick();
        ActivityController<ShippedDetailActivity> detail = ProofSteps.open(ShippedDetailActivity.class);
        waitFor("the receipt", () -> detail.get().findViewById(R.id.ship_detail_container).getVisibility() == View.VISIBLE);
        return detail;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
