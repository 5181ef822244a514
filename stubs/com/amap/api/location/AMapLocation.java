// Stand-in for the AMap location SDK com.amap.api.location: one fix, an android Location with
// AMap's error code and location type. The stand-in does no reverse geocoding, so the address
// parts are empty.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {

    private static final int LOCATION_TYPE_GPS = 1;
    private static final int LOCATION_TYPE_WIFI = 5;

    private int errorCode;
    private String errorInfo = "success";
    private int locationType;

    /**
     * A fix from an Android provider: error code 0, type GPS for the GPS provider, else WIFI.
     */
    public AMapLocation(Location location) {
        super(location);
        locationType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? LOCATION_TYPE_GPS : LOCATION_TYPE_WIFI;
    }

    /**
     * A failed attempt.
     */
    public AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getAddress() {
        return "";
    }

    public String getPoiName() {
        return "";
    }
}
