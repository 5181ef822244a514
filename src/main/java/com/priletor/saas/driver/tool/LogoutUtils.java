/*
 * Logging out clears the user on the application object, opens the login screen and stops the
 * location services. The Activity overload also finishes that activity. The click binder asks for
 * confirmation first, or sends a logged-out user straight to login.
 */
package com.priletor.saas.driver.tool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.ui.activity.LoginActivity;
import com.priletor.saas.driver.ui.location.LocationScheduler;

public class LogoutUtils {

	public static void logout(Activity activity) {
		BaseApplication.getInstance().setUser(null);
		LoginActivity.start(activity);
		LocationScheduler.stopServices(activity);
		activity.finish();
	}

	/**
	 * Finishes nothing, so the caller must close its own screens.
	 */
	public static void logout(Context context) {
		BaseApplication.getInstance().setUser(null);
		LoginActivity.start(context);
		LocationScheduler.stopServices(context);
	}

	public static void bindLogoutClick(View view, final Activity activity) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BaseApplication.getInstance().isLogin()) {
					// Cancel has a null listener and just closes the dialog; only confirm logs
					// out.
					DialogUtils.showTwoButtonDialog(activity,
							"确认退出登录", "取消", "确认", null, new DialogInterface
							.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									logout(activity);
								}
							}, true);
				}  else {
					LoginActivity.start(activity);
					activity.finish();
				}
			}
		});
	}

}
