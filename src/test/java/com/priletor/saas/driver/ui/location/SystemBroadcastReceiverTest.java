package com.priletor.saas.driver.ui.location;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.database.PatchStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.priletor.saas.driver.ui.location.LocationServicesTest.alarmFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SystemBroadcastReceiver (manifest): after boot, and when the network comes back, the logged-in
 * driver's location services are armed again.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastReceiverTest extends StandInTest {

    @Test
    public void bootRearmsTheServicesAndTheStartUpReport() {
        login();
        PatchStore.getInstance().setReportEnabled(false);

        broadcast(Intent.ACTION_BOOT_COMPLETED);

        assertRearmed();
        assertTrue(PatchStore.getInstance().isReportEnabled());
    }

    @Test
    public void networkReturnRearmsTheServicesOnlyOnceConnected() {
        login();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));

        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(alarmFor(StatisticHeartBeatService.class));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertRearmed();
    }

    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The heartbeat, the position poll and the location service, as restartServices arms them. */
    private static void assertRearmed() {
        assertNotNull(alarmFor(StatisticHeartBeatService.class));
        assertNotNull(alarmFor(LocationPollBroadcastReceiver.class));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(LocationService4Lakala.class.getName(), started.getComponent().getClassName());
    }
}
