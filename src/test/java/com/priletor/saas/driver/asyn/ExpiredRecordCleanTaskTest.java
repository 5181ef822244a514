package com.priletor.saas.driver.asyn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.record.RecordItem;
import com.priletor.saas.driver.tool.DriverRecordPath;
import com.priletor.saas.driver.ui.activity.MainActivity;
import com.priletor.saas.driver.ui.activity.MyRecordListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recordings left by an earlier run: at MainActivity's start ExpiredRecordCleanTask drops those
 * older than 7 days and loads the others, which the recordings list shows; offline, a new day
 * brings a reminder to send them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiredRecordCleanTaskTest extends StandInTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void startDropsExpiredRecordingsAndTheListShowsTheOthers() throws IOException {
        RecordItem expired = keptRecording("old", 8 * DAY);
        RecordItem recent = keptRecording("new", DAY);

        MainActivity main = startMain();
        waitFor("the expired recording dropped", () -> !new File(expired.getFilePath()).exists());
        assertEquals(1, PatchStore.getRecords().size());
        assertTrue(new File(recent.getFilePath()).exists());

        main.findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        withText(main.getWindow().getDecorView(), "我的录音").performClick();
        MyRecordListActivity list = next(MyRecordListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("录音超市：SU01 惠民超市", ((TextView) rows.getChildAt(0).findViewById(R.id.record_market)).getText().toString());
    }

    @Test
    public void offlineOnANewDayTheUnsentRecordingsAreRecalled() throws IOException {
        login();
        keptRecording("new", DAY);
        PatchStore.getInstance().setLastUploadTime(System.currentTimeMillis() - DAY);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        startApp();
        waitFor("the reminder", () -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "还有录音未上传，请尽快连接wifi") != null);
        assertTrue(System.currentTimeMillis() - PatchStore.getInstance().getLastUploadTime() < 60000);
    }

    /** A stopped recording with its file, as an earlier run left it, started this long ago. */
    private static RecordItem keptRecording(String name, long age) throws IOException {
        File file = new File(DriverRecordPath.getDriverRecordDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[417]);
        }
        RecordItem item = new RecordItem();
        item.setWaybillNo("900001");
        item.setAddressId("A101");
        item.setShopSoId("SU01");
        item.setMarketName("惠民超市");
        item.setStartTime(System.currentTimeMillis() - age);
        item.setEndTime(System.currentTimeMillis() - age + 60000);
        item.setFileName(name);
        item.setFilePath(file.getAbsolutePath());
        item.setStatus(2);
        PatchStore.saveRecord(item);
        return item;
    }

    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }
}
