// Stand-in for the AMap location SDK com.amap.api.location: a client over Android's
// LocationManager. startLocation asks the providers the mode names (Hight_Accuracy: GPS and
// network, Battery_Saving: network only) for updates on the main looper; each fix goes, as an
// AMapLocation, to the listeners registered when it arrives. Once-location stops after the
// first fix (the option is read then, so it may still be changed after setLocationOption). Without the location permission one AMapLocation with error code 12 is
// handed over instead.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private boolean started;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!started) {
                return;
            }
            if (option.onceLocation) {
                stopLocation();
            }
            deliver(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<>();
        if (option.locationMode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        try {
            for (String provider : providers) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, option.interval, 0, providerListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            stopLocation();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(new AMapLocation(12, "缺少定位权限"));
                }
            });
        }
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(providerListener);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private void deliver(AMapLocation location) {
        for (AMapLocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChanged(location);
        }
    }
}
