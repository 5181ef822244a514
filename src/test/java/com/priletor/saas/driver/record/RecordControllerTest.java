package com.priletor.saas.driver.record;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.database.PatchStore;
import com.priletor.saas.driver.ui.activity.MainActivity;
import com.priletor.saas.driver.ui.activity.ShippingDetailActivity;
import com.priletor.saas.driver.ui.fragment.ShipingMapsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Delivery recording from an order's header (BaseShipHeaderView's record button in
 * ShippingDetailActivity): RecordController starts the recorder stand-in and arms RecordService's
 * alarms, the stop keeps the recording, and RecordScheduler uploads it on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordControllerTest extends StandInTest {

    @Test
    public void headerStartsAndStopsARecordingWhichIsUploadedOnWifi() {
        network(ConnectivityManager.TYPE_WIFI);
        TextView button = startRecording();
        RecordItem item = RecordController.getInstance().getCurrentRecord();
        File file = new File(item.getFilePath());
        assertEquals("A101", item.getAddressId());
        assertEquals(1, item.getStatus());
        assertTrue(file.length() > 0);
        assertAlarm("show_notification", 45);
        assertAlarm("stop_recording", 60);

        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the end position asked", RecordControllerTest::fix);
        waitFor("the recording stopped", () -> "开始交货".equals(button.getText().toString()));
        assertFalse(RecordController.getInstance().isRecording());
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().stream()
                .noneMatch(a -> shadowOf(a.operation).getSavedIntent().getAction() != null));

        // Uploaded at once on Wi-Fi: the tape registered, the file put into the object store
        // (which calls the app's server back), then the recording and its file removed.
        waitFor("the recording removed", () -> RecordStore.getInstance().getSortedRecords() == null && !file.exists());
        assertEquals(1, server.tapes().size());
        JsonObject tape = server.tapes().get(0);
        assertEquals("A101", tape.get("address_id").getAsString());
        assertEquals("900001", tape.get("route_id").getAsString());
        assertEquals("2", tape.get("status").getAsString());
        assertEquals(item.getMp3FileName(), tape.get("tape").getAsString());
        assertEquals(417, server.object("ygress2-test", item.getMp3FileName()).length);
        assertEquals(item.getMp3FileName(), server.uploadCallbacks().get(0).get("object").getAsString());
        assertTrue(PatchStore.getRecords() == null || PatchStore.getRecords().isEmpty());
    }

    @Test
    public void onMobileDataOnlyTheTapeIsRegisteredAndTheFileWaitsForWifi() {
        network(ConnectivityManager.TYPE_MOBILE);
        TextView button = startRecording();
        RecordItem item = RecordController.getInstance().getCurrentRecord();
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the end position asked", RecordControllerTest::fix);
        waitFor("the tape registered", () -> RecordStore.getInstance().getSortedRecords().get(0).isAddTap());
        assertEquals(1, server.tapes().size());
        assertTrue(server.objectPuts().isEmpty());
        assertTrue(new File(item.getFilePath()).exists());

        // Wi-Fi comes: MainActivity's NetConnectedReceiver uploads the file, the tape is not
        // registered again.
        network(ConnectivityManager.TYPE_WIFI);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the recording removed", () -> RecordStore.getInstance().getSortedRecords() == null);
        assertEquals(417, server.object("ygress2-test", item.getMp3FileName()).length);
        assertEquals(1, server.tapes().size());
        assertFalse(new File(item.getFilePath()).exists());
    }

    /** A stop that comes before the new record is saved: the recorder is not started after it. */
    @Test
    public void aStopBeforeTheRecordIsSavedLeavesTheRecorderOff() {
        RecordController controller = RecordController.getInstance();
        controller.startRecording("XL900001", "A101", "SU01", "一号超市", "39.91", "116.41", null);
        controller.stopRecording(null, true);
        waitFor("the record saved", () -> controller.getCurrentRecord() != null);
        assertFalse(controller.isRecording());
        assertEquals(0, new File(controller.getCurrentRecord().getFilePath()).length());
    }

    /**
     * Opens S10001 as the app does, once the map tab behind it has its shops, and taps its
     * header's record button; returns the button.
     */
    static TextView startRecording() {
        MainActivity main = startMain();
        ShipingMapsFragmentTest.loadedMap(main);
        ShippingDetailActivity.start(main, "S10001");
        ShippingDetailActivity detail = next(ShippingDetailActivity.class);
        View confirm = detail.findViewById(R.id.ship_confirm);
        waitFor("the order shown", () -> confirm.isShown() && confirm.isEnabled());
        TextView button = detail.findViewById(R.id.record);
        button.performClick();
        waitFor("the recording started", () -> "结束交货".equals(button.getText().toString()));
        waitFor("the start position asked", RecordControllerTest::fix);
        return button;
    }

    static void assertAlarm(String action, int minutes) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction())) {
                long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
                assertTrue(action + " in " + in, Math.abs(in - minutes * 60000L) < 10000);
                return;
            }
        }
        throw new AssertionError("no alarm " + action);
    }

    /** A fix from the location stand-in, once the app asks for one. */
    static boolean fix() {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        if (shadowOf(manager).getLocationUpdateListeners().isEmpty()) {
            return false;
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.91);
        location.setLongitude(116.41);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }
}
