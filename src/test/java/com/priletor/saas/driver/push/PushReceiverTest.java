package com.priletor.saas.driver.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the app's start registers the logged-in driver's uid as the push alias, and a custom
 * message from the push SDK (its broadcast, received by PushReceiver through the manifest) shows a
 * notification that opens MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest extends StandInTest {

    @Test
    public void startSetsTheDriverAsAlias() {
        startMain();

        // The push stand-in logs what it was given (debug mode in the test environment).
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JPush");
        assertTrue(logs.stream().anyMatch(l -> l.msg.equals("alias 10001, tags [dev]")));
    }

    @Test
    public void customMessageShowsANotificationThatOpensMain() throws PendingIntent.CanceledException {
        startMain();
        shadowOf(app()).clearNextStartedActivities();

        Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        message.putExtra(JPushInterface.EXTRA_TITLE, "新订单");
        message.putExtra(JPushInterface.EXTRA_MESSAGE, "您有新的配送单");
        message.putExtra(JPushInterface.EXTRA_EXTRA, "{\"t\":1,\"i\":\"m1\"}");
        message.putExtra(JPushInterface.EXTRA_MSG_ID, "jp1");
        app().sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新订单", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("您有新的配送单", shadowOf(shown.get(0)).getContentText());

        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = next(MainActivity.class);
        assertEquals(0, main.getIntent().getIntExtra("tabIndex", -1));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
