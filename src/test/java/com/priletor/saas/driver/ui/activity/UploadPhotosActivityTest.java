package com.priletor.saas.driver.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.google.gson.JsonObject;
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

import java.io.File;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Proof photos for a signed receipt: taken with the camera, queued, uploaded by UploadServer
 * through ReceiptUploader, and the receipt's screen told how it went.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotosActivityTest extends StandInTest {

    @After
    public void restoreDevice() {
        ProofSteps.restore();
    }

    @Test
    public void photoFromTheCameraIsUploadedAndTheReceiptShowsIt() throws Exception {
        ActivityController<ShippedDetailActivity> detail = openReceipt();
        UploadPhotosActivity upload = openUpload(detail);

        File photo = ProofSteps.addPhoto(upload);
        assertEquals(2, ((RecyclerView) upload.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(upload.findViewById(R.id.upload).isEnabled());
        ProofSteps.confirmUpload(upload);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        detail.resume();

        waitFor("the success tip", () -> ProofSteps.runUploadServer() != null && ProofSteps.popupText() != null);
        assertEquals("凭证上传成功,点击查看", ProofSteps.popupText());
        assertEquals(1, server.proofUploads().size());
        JsonObject proof = server.proofUploads().get(0);
        assertEquals("S10003", proof.get("shipping_order_id").getAsString());
        assertEquals(photo.getName(), proof.get("file_name").getAsString());
        assertEquals(photo.length(), proof.get("size").getAsLong());
        // No date was kept with the photo, so its EXIF date is sent, in seconds.
        assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(ProofSteps.TAKEN_AT).getTime() / 1000,
                proof.get("proof_time").getAsLong());
        assertNull(DbManager.orderStateStore.listPendingUploads());
        // The screen is in front, so no notification; the tip drops from the toolbar's left edge.
        assertEquals(0, notifications().getAllNotifications().size());
        WindowManager.LayoutParams tip = (WindowManager.LayoutParams) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().getRootView().getLayoutParams();
        assertEquals(0, tip.x);
        assertTrue(tip.y > detail.get().findViewById(R.id.toolbar).getBottom());
    }

    @Test
    public void failedUploadIsToldAndComesBackAsTheDraft() throws Exception {
        ActivityController<ShippedDetailActivity> detail = openReceipt();
        UploadPhotosActivity upload = openUpload(detail);
        File photo = ProofSteps.addPhoto(upload);
        ProofSteps.setOnline(false);
        ProofSteps.confirmUpload(upload);
        detail.resume();

        waitFor("the failure tip", () -> ProofSteps.runUploadServer() != null && ProofSteps.popupText() != null);
        assertEquals("您有1张图片上传失败,点击上传按钮查看", ProofSteps.popupText());
        assertTrue(server.proofUploads().isEmpty());
        // The image waits in t_upload_image for the network to come back.
        assertEquals(photo.getPath(), DbManager.imageUploadCache.listUploadImages().get(0).getImages());

        UploadPhotosActivity again = openUpload(detail);
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(again.findViewById(R.id.upload).isEnabled());
    }

    /**
     * The upload whose start creates UploadServer sends its photo once, though the service's
     * creation sends the waiting record again.
     */
    @Test
    public void uploadThatStartsTheServiceSendsThePhotoOnce() throws Exception {
        ActivityController<ShippingListActivity> list = ShippingListActivityTest.openOfflineList();
        ProofSteps.setOnline(true);
        ShippingListActivityTest.uploadOffline(list, 2);
        finishTasks();
        ProofSteps.runUploadServer();
        finishTasks();
        assertEquals(1, server.proofUploads().size());
    }

    /** The driver's app with the signed receipt S10003 open; it has started UploadServer. */
    private ActivityController<ShippedDetailActivity> openReceipt() {
        MainActivity main = startMain();
        ProofSteps.device();
        ActivityController<ShippedDetailActivity> detail =
                ShippedDetailActivityTest.openReceipt(ShippedDetailActivityTest.receiptRow(main, "签收单号：SR10003"));
        ProofSteps.runUploadServer();
        return detail;
    }

    /** The receipt's camera item: the upload screen comes over it, with its draft loaded. */
    private UploadPhotosActivity openUpload(ActivityController<ShippedDetailActivity> detail) throws InterruptedException {
        ((Toolbar) detail.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_camera, 0);
        detail.pause();
        ProofSteps.runUploadServer();
        UploadPhotosActivity upload = ProofSteps.open(UploadPhotosActivity.class).get();
        finishTasks();
        shadowOf(Looper.getMainLooper()).idle();
        return upload;
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
