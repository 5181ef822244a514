package com.priletor.saas.driver.receiver;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.bean.UploadImageBean;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.ui.activity.ShippingListActivity;
import com.priletor.saas.driver.ui.activity.ShippingListActivityTest;
import com.priletor.saas.driver.upload.ProofSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Proof images that failed to upload are sent again when the network comes back (the receiver
 * MainActivity registers), and again two minutes later when that try fails too.
 */
@RunWith(RobolectricTestRunner.class)
public class NetConnectedReceiverTest extends StandInTest {

    @After
    public void restoreDevice() {
        ProofSteps.restore();
    }

    /** Another order's proof taken offline later keeps this one's waiting image. */
    @Test
    public void failedImagesAreSentWhenTheNetworkReturns() throws Exception {
        ActivityController<ShippingListActivity> list = ShippingListActivityTest.openOfflineList();
        ShippingListActivityTest.uploadOffline(list, 0);
        ShippingListActivityTest.uploadOffline(list, 2);

        ProofSteps.setOnline(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        waitFor("the images sent", () -> pendingImages() == 0 && server.proofUploads().size() == 2);
        assertEquals("S10001", server.proofUploads().get(0).get("shipping_order_id").getAsString());
        assertEquals("S10002", server.proofUploads().get(1).get("shipping_order_id").getAsString());
        list.pause().resume();
        assertEquals("惠民超市 O20001 已上传", ShippingListActivityTest.rows(list.get()).get(0));
        assertEquals("便民生活超市 O20002 已上传", ShippingListActivityTest.rows(list.get()).get(2));
    }

    @Test
    public void retryThatFailsIsMadeAgainTwoMinutesLater() throws Exception {
        ShippingListActivityTest.uploadOffline(ShippingListActivityTest.openOfflineList(), 2);
        String image = DbManager.imageUploadCache.listUploadImages().get(0).getImages();

        // The device has its network back, but the backend cannot be reached yet.
        ProofSteps.setOnline(true);
        ProofSteps.setReachable(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the retry planned", () -> logged(image + "重试次数1"));
        ProofSteps.setReachable(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        waitFor("the image sent", () -> pendingImages() == 0);
        assertEquals("S10002", server.proofUploads().get(0).get("shipping_order_id").getAsString());
        assertEquals("2", DbManager.noNetShippingDao.getState("S10002"));
    }

    private static int pendingImages() {
        List<UploadImageBean> images = DbManager.imageUploadCache.listUploadImages();
        return images == null ? 0 : images.size();
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Logger")) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
