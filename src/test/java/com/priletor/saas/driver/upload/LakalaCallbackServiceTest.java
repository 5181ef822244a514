package com.priletor.saas.driver.upload;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.bean.LakalaSuccessOrder;
import com.priletor.saas.driver.database.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * POS callbacks: a Lakala payment whose notice did not reach the server is kept, and resent to
 * pay/lakala/notify by LakalaCallbackService (every 20 s) and by MainActivity's
 * NetConnectedReceiver when the network returns, until the server takes it; then it is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class LakalaCallbackServiceTest extends StandInTest {

    @Test
    public void keptPaymentIsResentUntilAcceptedThenRemoved() throws InterruptedException {
        startMain();
        String payDetailId = keepPayment();

        // Offline, as when it was kept; started as the order screens start it: sent in vain and
        // polled again in 20 s.
        network(NetworkInfo.State.DISCONNECTED);
        LakalaCallbackService.start9(app());
        run();
        waitFor("the next poll armed", () -> alarm() != null);
        assertTrue(alarm().getTriggerAtMs() - System.currentTimeMillis() <= 20000);
        // Once the pool's tasks have run, the offline attempt is over: the payment is still kept.
        finishTasks();
        assertEquals(1, DbManager.lakalaOrderDao.queryAll().size());

        network(NetworkInfo.State.CONNECTED);
        fire();
        waitFor("the payment removed", () -> DbManager.lakalaOrderDao.queryAll().isEmpty());
        assertEquals(1, server.lakalaNotices().size());
        JsonObject notice = server.lakalaNotices().get(0);
        assertEquals(payDetailId, notice.get("pay_detail_id").getAsString());
        assertEquals("T8001", notice.get("transaction_id").getAsString());
        // A replay sends the paid status the first notice sent.
        assertEquals("1", notice.get("status").getAsString());
        assertEquals("received", server.orderStatus("S10001"));

        // Nothing left: the next poll ends the chain.
        waitFor("the poll armed again", () -> alarm() != null);
        fire();
        waitFor("the chain ended", () -> LakalaCallbackService.pollCount == 0);
        assertNull(alarm());
        assertEquals(1, server.lakalaNotices().size());
    }

    @Test
    public void networkReturnResendsKeptPayments() {
        startMain();
        keepPayment();

        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        waitFor("the payment removed", () -> DbManager.lakalaOrderDao.queryAll().isEmpty());
        assertEquals(1, server.lakalaNotices().size());
        assertEquals("1", server.lakalaNotices().get(0).get("status").getAsString());
        assertNotNull(alarm());
    }

    /** A POS payment of O20001 started at the server and kept, as when its notice failed. */
    private static String keepPayment() {
        String payDetailId = ApiClient.payLakalaOrder("O20001").getData().getPay_detail_id();
        DbManager.lakalaOrderDao.save(new LakalaSuccessOrder(payDetailId, "T8001", "252.70", "O20001", "A101", "39.9,116.4"));
        return payDetailId;
    }

    private static ScheduledAlarm alarm() {
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (LakalaCallbackService.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private static void fire() {
        shadowOf(alarmManager()).fireAlarm(alarm());
        run();
    }

    /** Runs LakalaCallbackService as it was last started. */
    private static void run() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
        } while (!LakalaCallbackService.class.getName().equals(intent.getComponent().getClassName()));
        Robolectric.buildService(LakalaCallbackService.class, intent).create().startCommand(0, 1);
    }

    private static void network(NetworkInfo.State state) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, state));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }
}
