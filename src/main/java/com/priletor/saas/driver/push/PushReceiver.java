/*
 * Handles JPush broadcasts: incoming custom messages are turned into local notifications, and taps
 * on those notifications come back to the same receiver as a second broadcast. When a message
 * arrives, its JSON extras are parsed for a type ("t"), an id ("i") and a notify flag ("n"). If
 * the flag is set while the app is inactive, the push alias is refreshed instead of showing
 * anything. Otherwise showNotification packs title, message, message id and raw extras into a
 * NOTIFICATION_OPENED broadcast intent. The tap branch reads them back under the same keys, opens
 * MainActivity and reports the open to JPush.
 */
package com.priletor.saas.driver.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.elianshang.tools.Logger;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.R;
import com.priletor.saas.driver.tool.PushManager;
import com.priletor.saas.driver.ui.activity.MainActivity;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any missing piece ends the call at once, before anything is logged, so printBundle never
        // sees a null bundle.
        if (intent == null || context == null || intent.getExtras() == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        Logger.log("devlog", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        Logger.log("devlog", "bundle:" + bundle.toString());
        String action = intent.getAction();
        // An action is needed to pick a branch, so an empty one is dropped after logging.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            String title = bundle.getString(JPushInterface.EXTRA_TITLE);
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String messageId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            int type = getType(extras);
            String msgId = getMessageId(extras);
            // When "n" is true and the app is inactive, only the alias is refreshed and nothing is
            // shown. With "n" false, absent or unparsable, the message falls through to the
            // display check.
            if (isNotify(extras) && !BaseApplication.getInstance().isActive()) {
                PushManager.refreshPushAlias();
            } else if (canShow(type)) {
                showNotification(context, title, message, messageId, extras);
            }
        } else if (action.equals("com.priletor.saas.driver.NOTIFICATION_OPENED")) {
            // These four keys must match the putExtra keys in showNotification, or the values
            // arrive as null.
            String title = bundle.getString("title");
            String message = bundle.getString("message");
            String messageId = bundle.getString("messageId");
            String extras = bundle.getString("extras");
            int type = getType(extras);
            String msgId = getMessageId(extras);
            boolean isNotify = isNotify(extras);
            // The type, id and notify flag are parsed here, but openMainActivity passes none of
            // them on.
            openMainActivity(context, type, msgId, isNotify);

            // The open is reported with the JPush message id carried through the notification
            // intent, not with the "i" value from extras.
            JPushInterface.reportNotificationOpened(context, messageId);
        }
    }

    /**
     * Always starts MainActivity with 0, whatever arguments it is given.
     */
    private void openMainActivity(Context context, int type, String messageId, boolean isNotify) {
        MainActivity.start(context, 0);
    }

    private void showNotification(Context context, String title, String message, String messageId, String extras) {
        // A message without a title shows the app name, both as the ticker and as the content
        // title.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title).bigText(message);
        Random random = new Random();
        // The same random value serves as the notification id and the PendingIntent request code.
        // Each notification therefore gets its own slot and its own PendingIntent, and a later one
        // rarely replaces an earlier one.
        int notificationId = random.nextInt();
        Intent intent = new Intent("com.priletor.saas.driver.NOTIFICATION_OPENED");
        intent.putExtra("extras", extras);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("messageId", messageId);
        // PendingIntents are matched by request code and intent action, not by extras. With a
        // shared request code, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier
        // notification, which is why the random code above matters.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.notification_icon : R.drawable.icon)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(bigTextStyle)
                .setContentIntent(pendingIntent)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(1000);
        Notification notification = builder.build();
        // Plain assignment replaces whatever defaults the builder set: sound and lights only, with
        // no vibration.
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        // Auto-cancel removes the notification once tapped, after its broadcast is sent.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The accent colour is set only on Lollipop and later, the same check that picks
            // notification_icon for the small icon.
            notification.color = context.getResources().getColor(R.color.orange);
        }
        NotificationManagerCompat.from(context).notify(notificationId, notification);
    }

    /**
     * Returns optString("i"), which is "" when the key is absent. Empty or unparsable extras also
     * give "".
     */
    private String getMessageId(String extras) {
        if (!TextUtils.isEmpty(extras)) {
            try {
                JSONObject object = new JSONObject(extras);
                return object.optString("i");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * optBoolean gives false when "n" is absent, and true for a JSON true or the string "true".
     * Empty or bad JSON also gives false.
     */
    private boolean isNotify(String extras) {
        if (!TextUtils.isEmpty(extras)) {
            try {
                JSONObject object = new JSONObject(extras);
                return object.optBoolean("n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The type is ignored; every call returns true.
     */
    private boolean canShow(int type) {
        return true;
    }

    /**
     * -1 marks empty or unparsable extras. Valid JSON without "t" gives 0 from optInt, so {"a":1}
     * yields 0, not -1.
     */
    private int getType(String extras) {
        if (!TextUtils.isEmpty(extras)) {
            try {
                JSONObject object = new JSONObject(extras);
                return object.optInt("t");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds a debug dump with one "\nkey:..., value:..." line per bundle key. The
        // notification id is read as an int and the connection flag as a boolean.
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : bundle.keySet()) {
                if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
                } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
                } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                    // An empty extras string adds nothing and logs instead. Otherwise each JSON
                    // key inside extras gets its own line, with the bracketed pair under the
                    // EXTRA_EXTRA key.
                    if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                        Logger.log("devlog", "This message has no Extra data");
                        continue;
                    }
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String personKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + personKey + " - " + json.optString(personKey) + "]");
                    }
                } else {
                    sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
                }
            }
        } catch (JSONException e) {
            // Either exception ends the whole loop, so the returned dump holds only the keys
            // appended before the failure.
            Logger.log("devlog", "Get message extra JSON error!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
