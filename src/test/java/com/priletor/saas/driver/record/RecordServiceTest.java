package com.priletor.saas.driver.record;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.ui.activity.ShippingDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import static com.priletor.saas.driver.record.RecordControllerTest.alarmManager;
import static com.priletor.saas.driver.record.RecordControllerTest.app;
import static com.priletor.saas.driver.record.RecordControllerTest.assertAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RecordService run by the alarms RecordScheduler arms for a recording: the notice at 45 minutes
 * and the stop at 60.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest extends StandInTest {

    @Test
    public void noticeAt45MinutesThenStopAt60() {
        RecordControllerTest.network(ConnectivityManager.TYPE_MOBILE);
        RecordControllerTest.startRecording();
        RecordItem item = RecordController.getInstance().getCurrentRecord();

        fire("show_notification");
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("您当前仍在交货，15分钟后将自动结束，如需继续，请再次开启", shadowOf(shown.get(0)).getContentText());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ShippingDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("S10001", open.getStringExtra("shipId"));
        // The stop is armed again, 15 minutes after the notice.
        assertAlarm("stop_recording", 15);

        fire("stop_recording");
        waitFor("the end position asked", RecordControllerTest::fix);
        waitFor("the recording kept", () -> item.getStatus() == 4);
        assertFalse(RecordController.getInstance().isRecording());
        assertTrue(RecordStore.getInstance().getPendingRecords().contains(item));
    }

    /** Fires the recording alarm with this action and runs RecordService as it starts. */
    private static void fire(String action) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                shadowOf(alarmManager()).fireAlarm(alarm);
                Intent intent;
                do {
                    intent = shadowOf(app()).getNextStartedService();
                } while (!RecordService.class.getName().equals(intent.getComponent().getClassName()));
                Robolectric.buildService(RecordService.class, intent).create().startCommand(0, 1);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no alarm " + action);
    }
}
