package com.priletor.saas.driver.ui.location;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.database.DbManager;
import com.priletor.saas.driver.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Location reporting as MainActivity starts it: fixes from the location stand-in recorded by
 * LocationService4Lakala, uploaded in one batch by StasticsLocationService (armed by the
 * heartbeat), the position poll, the keep-alive notification, and all of it stopped at logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServicesTest extends StandInTest {

    @Test
    public void fixesAreRecordedThenUploadedInOneBatchAndDropped() {
        startMain();
        run(LocationService4Lakala.class);
        long before = System.currentTimeMillis();
        fix(LocationManager.GPS_PROVIDER, 39.9, 116.4);
        long after = System.currentTimeMillis();
        waitFor("the fix recorded", () -> cached() == 1);

        // The heartbeat goes out and arms the batch upload.
        fire(StatisticHeartBeatService.class);
        run(StatisticHeartBeatService.class);
        waitFor("the heartbeat", () -> stats("heart_beat").size() == 1);
        fire(StasticsLocationService.class);
        run(StasticsLocationService.class);
        waitFor("the gps batch", () -> stats("gps").size() == 1);

        JsonArray batch = JsonParser.parseString(stats("gps").get(0).get("detail").getAsString()).getAsJsonArray();
        assertEquals(1, batch.size());
        JsonObject gps = batch.get(0).getAsJsonObject();
        assertEquals("39.9", gps.getAsJsonObject("object").get("latitude").getAsString());
        assertEquals("116.4", gps.getAsJsonObject("object").get("longitude").getAsString());
        // The fix's own time, moved only by the server clock offset (under a second).
        long time = gps.get("time").getAsLong();
        assertTrue("time " + time + " not in " + before + ".." + after, time > before - 2000 && time <= after);
        waitFor("the sent fixes dropped", () -> cached() == 0);
    }

    @Test
    public void pollUploadsTheLastFixAsAPositionList() {
        TimeZone zone = TimeZone.getDefault();
        // The poll uploads from 06:00 on, by the server clock: the device's zone is set so that
        // it is noon now.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", (12 - hour + 36) % 24 - 12)));
        try {
            startMain();
            run(LocationService4Lakala.class);
            fix(LocationManager.NETWORK_PROVIDER, 31.2, 121.5);

            fire(LocationPollBroadcastReceiver.class);
            waitFor("the position upload", () -> server.positions().size() == 1);

            JsonArray positions = JsonParser.parseString(server.positions().get(0).get("positions").getAsString()).getAsJsonArray();
            assertEquals(1, positions.size());
            assertEquals("31.2", positions.get(0).getAsJsonObject().get("lat").getAsString());
            assertEquals("121.5", positions.get(0).getAsJsonObject().get("lng").getAsString());
            // The next poll is armed 5 minutes on.
            waitFor("the next poll armed", () -> alarmFor(LocationPollBroadcastReceiver.class) != null);
            assertTrue(alarmFor(LocationPollBroadcastReceiver.class).getTriggerAtMs() > System.currentTimeMillis() + 250000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void keepAliveServiceShowsItsNotificationAndRestartsTheSchedulers() {
        startMain();
        run(StickService.class);
        fire(ForegroundPoolBroadcastReceiver.class);
        fire(ForegroundService.class);
        ForegroundService service = run(ForegroundService.class);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("司机端正在使用中,请不要关闭", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Re-armed in 45 s, and the location services are rearmed too.
        assertNotNull(alarmFor(ForegroundService.class));
        assertEquals(LocationService4Lakala.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void logoutStopsTheLocationServiceThePollAndTheUploads() {
        MainActivity main = startMain();
        assertNotNull(alarmFor(LocationPollBroadcastReceiver.class));
        fire(StatisticHeartBeatService.class);
        run(StatisticHeartBeatService.class);
        waitFor("the batch upload armed", () -> alarmFor(StasticsLocationService.class) != null);

        main.findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(LocationService4Lakala.class.getName(), stopped.getComponent().getClassName());
        assertNull(alarmFor(LocationPollBroadcastReceiver.class));
        // The batch upload still armed runs once, sends nothing and is not armed again.
        fire(StasticsLocationService.class);
        StasticsLocationService stats = run(StasticsLocationService.class);
        waitFor("the batch upload run", () -> shadowOf(stats).isStoppedBySelf());
        assertNull(alarmFor(StasticsLocationService.class));
        assertTrue(stats("gps").isEmpty());
    }

    /** Fixes kept in the app's store. */
    private static int cached() {
        List<CachedLocation> all = DbManager.locationCache.queryLocations();
        return all == null ? 0 : all.size();
    }

    private List<JsonObject> stats(String action) {
        List<JsonObject> all = server.stats();
        all.removeIf(s -> !action.equals(s.get("action").getAsString()));
        return all;
    }

    /** A fix from the location stand-in's provider. */
    static void fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm the app holds for this service or receiver, or null. */
    static ScheduledAlarm alarmFor(Class<?> target) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the alarm the app holds for the target. */
    static void fire(Class<?> target) {
        ScheduledAlarm alarm = alarmFor(target);
        assertNotNull("no alarm for " + target.getSimpleName(), alarm);
        shadowOf(alarmManager()).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates and starts the service from the last intent the app started it with. */
    static <T extends Service> T run(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
            assertNotNull(type.getSimpleName() + " was not started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }
}
