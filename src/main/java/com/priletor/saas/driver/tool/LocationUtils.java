/*
 * Requests a single high-accuracy location fix from an AMap location client bound to the
 * application context. It hands the fix to the caller's listener and then stops and destroys that
 * client. Each call creates its own client.
 */
package com.priletor.saas.driver.tool;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.priletor.saas.driver.BaseApplication;

public class LocationUtils {

	public static void requestLocation(final AMapLocationListener listener) {

		AMapLocationClientOption option = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

		final AMapLocationClient client = new AMapLocationClient(BaseApplication.getInstance());
		client.setLocationOption(option);

		// Once-only mode, with GPS first, latest fix and no cache, so the single callback carries
		// a fresh position.
		option.setKillProcess(false);
		option.setLocationCacheEnable(false);
		option.setOnceLocation(true);
		option.setGpsFirst(true);
		option.setOnceLocationLatest(true);

		client.startLocation();

		client.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				if (listener != null) {
					listener.onLocationChanged(location);
				}
				// Stops and releases the client after the first result, whether or not a listener
				// was given.
				client.stopLocation();
				client.onDestroy();
			}
		});
	}

}
