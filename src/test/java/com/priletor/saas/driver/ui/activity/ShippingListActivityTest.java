package com.priletor.saas.driver.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.upload.ProofSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline shipments: the orders the map kept, listed without network with their proof state, and
 * a proof photo taken for one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShippingListActivityTest extends StandInTest {

    @After
    public void restoreDevice() {
        ProofSteps.restore();
    }

    @Test
    public void keptOrdersAreListedOfflineAndTakeTheirProofPhoto() throws Exception {
        ActivityController<ShippingListActivity> list = openOfflineList();
        assertEquals(Arrays.asList("惠民超市 O20001 未上传", "惠民超市 O20004 未上传", "便民生活超市 O20002 未上传",
                "家家乐超市 AFS50001 未上传"), rows(list.get()));

        uploadOffline(list, 0);
        uploadOffline(list, 2);

        assertEquals("便民生活超市 O20002 等待上传", rows(list.get()).get(2));
        assertEquals("1", DbManager.noNetShippingDao.getState("S10002"));
        // Each failure's notification opens its own order.
        Set<String> opened = new HashSet<>();
        for (Notification failed : notifications()) {
            assertEquals("有1张图片,上传失败,点击查看", shadowOf(failed).getContentText());
            Intent opens = shadowOf(failed.contentIntent).getSavedIntent();
            assertEquals(ShippedDetailActivity.class.getName(), opens.getComponent().getClassName());
            opened.add(opens.getStringExtra("shipId"));
        }
        assertEquals(new HashSet<>(Arrays.asList("S10001", "S10002")), opened);
    }

    /**
     * The driver's app kept the map's orders while online; then the network is gone and the
     * signed-receipts tab's error view leads to the offline list.
     */
    public static ActivityController<ShippingListActivity> openOfflineList() {
        MainActivity main = startMain();
        ProofSteps.device();
        waitFor("the map's orders kept", () -> DbManager.noNetShippingDao.queryAll().size() == 4);
        ProofSteps.setOnline(false);
        main.findViewById(R.id.tab_shipped).performClick();
        waitFor("no network", () -> ProofSteps.shown(main.findViewById(R.id.main_content), R.id.btn_no_net) != null);
        ProofSteps.shown(main.findViewById(R.id.main_content), R.id.btn_no_net).performClick();
        return ProofSteps.open(ShippingListActivity.class);
    }

    /** Taps the row, takes a photo and uploads it while the network is gone; back on the list. */
    public static void uploadOffline(ActivityController<ShippingListActivity> list, int row) throws Exception {
        ProofSteps.row((RecyclerView) list.get().findViewById(R.id.recyclerView), row).performClick();
        list.pause();
        UploadPhotosActivity upload = ProofSteps.open(UploadPhotosActivity.class).get();
        assertTrue(upload.getIntent().getBooleanExtra("nonet", false));
        ProofSteps.addPhoto(upload);
        ProofSteps.confirmUpload(upload);
        waitFor("the upload's outcome", ProofSteps::uploadsDone);
        list.resume();
    }

    /** Each row as "shop id state". */
    public static List<String> rows(ShippingListActivity list) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = ProofSteps.row(rows, i);
            texts.add(ShippedDetailActivityTest.text(row, R.id.tv_shop_name_item_nonet_list) + " "
                    + ShippedDetailActivityTest.text(row, R.id.tv_id_item_nonet_list) + " "
                    + ShippedDetailActivityTest.text(row, R.id.tv_voucher_type_item_nonet_list));
        }
        return texts;
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
