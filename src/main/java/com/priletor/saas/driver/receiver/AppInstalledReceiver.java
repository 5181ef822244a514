/*
 * On an ACTION_PACKAGE_REPLACED broadcast, launches the home screen in a new task; other actions
 * are ignored.
 */
package com.priletor.saas.driver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppInstalledReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			// Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mainIntent.addCategory(Intent.CATEGORY_HOME);
			context.startActivity(mainIntent);
		}
	}
}
