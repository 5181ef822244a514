/*
 * Runs an AMap location client in battery-saving mode with a 120000 ms interval and passes each
 * successful fix to LocationHolder, where the poll receiver reads it for upload. Each fix also
 * copies longitude, latitude and location type into static fields of WaybillRouteUtil.
 * START_STICKY asks the system to recreate the service after it is killed, and onCreate then
 * builds a fresh client through restartLocation.
 */
package com.priletor.saas.driver.ui.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.elianshang.tools.Logger;
import com.priletor.saas.driver.tool.WaybillRouteUtil;

public class LocationService extends Service {

    AMapLocationListener locationListener;

    AMapLocationClient locationClient;

    private static int instanceId = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instanceId = this.hashCode();
        restartLocation();
    }

    /**
     * Keeps a client that is already started. Otherwise it tears down any stopped client, only
     * logging any errors, before building a new one, so the service holds at most one client.
     */
    private void restartLocation() {
        if (locationClient != null) {
            if (locationClient.isStarted()) {
                return;
            } else {
                try {
                    locationClient.unRegisterLocationListener(locationListener);
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.setInterval(120000L);
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
        locationListener =new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Only fixes with error code 0, which AMap uses for success, are stored; a failed
                // fix leaves the previous values in place.
                if (aMapLocation.getErrorCode() == 0) {
                    Logger.log("","");
                    WaybillRouteUtil.routeName=String.valueOf(aMapLocation.getLongitude());
                    WaybillRouteUtil.routeCode=String.valueOf(aMapLocation.getLatitude());
                    WaybillRouteUtil.refreshInterval=aMapLocation.getLocationType();
                    LocationHolder.getInstance().updateLocation(LocationService.this, LocationHolder.toLocationInfo(aMapLocation));
                }
            }
        };
        locationClient.setLocationListener(locationListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            try {
                locationClient.unRegisterLocationListener(locationListener);
                locationClient.stopLocation();
                locationClient.onDestroy();
                locationClient = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
