/*
 * Keeps the most recent accepted location fix in one process-wide instance. toLocationInfo copies
 * an AMap fix into a LocationInfo, mapping the numeric location type to a name through
 * NavigationHelper. updateLocation stores that info only while a login token exists. Each
 * LocationInfo stamps its own server-adjusted time when constructed, and toString renders it as a
 * JSON-style object.
 */
package com.priletor.saas.driver.ui.location;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.elianshang.tools.DateFormatter;
import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.tool.NavigationHelper;
import com.priletor.saas.driver.tool.ServerTimeOffset;

import java.text.ParseException;

public class LocationHolder {
  private static LocationHolder instance = new LocationHolder();

  private LocationHolder() {
  }

  public static LocationInfo toLocationInfo(AMapLocation aMapLocation){
    LocationInfo locationInfo = new LocationInfo();
    // aMapLocation must be non-null; LocationService4Lakala only passes fixes whose error code is
    // 0.
    locationInfo.latitude = aMapLocation.getLatitude();
    locationInfo.longitude = aMapLocation.getLongitude();
    locationInfo.province = aMapLocation.getProvince();
    locationInfo.city = aMapLocation.getCity();
    locationInfo.county = aMapLocation.getDistrict();
    locationInfo.address = aMapLocation.getAddress();
    locationInfo.locationType = NavigationHelper.mapTypeName(aMapLocation.getLocationType());

    return locationInfo;
  }

  public static LocationHolder getInstance(){
    return instance;
  }

  public void updateLocation(Context context, LocationInfo locationInfo){
    String token = BaseApplication.getInstance().getToken();

    // A call without a token, context or info is dropped silently, and the previous lastLocation
    // stays.
    if (TextUtils.isEmpty(token) || context == null || locationInfo == null) return;

    lastLocation = locationInfo;
  }

  /**
   * Null until the first accepted update.
   */
  private LocationInfo lastLocation;
  public LocationInfo getLastLocation(){
    return lastLocation;
  }

  public static class LocationInfo {
    public String province;
    public String city;
    public String county;
    public String address;
    public double latitude;
    public double longitude;
    public String locationType;
    public String time;

    public LocationInfo() {
      try {
        // The time is taken at construction, not from the fix; if formatting throws ParseException
        // the field stays null.
        time = DateFormatter.format(ServerTimeOffset.getServerTime(), "yyyy-MM-dd HH:mm:ss");
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

    @Override public String toString() {
      // Every value, including the numbers, is written as a quoted string, and a null field prints
      // as null inside the quotes.
      return "{\"time\":\""
          + time
          + "\",\"lat\":\""
          + latitude
          + "\",\"lng\":\""
          + longitude
          + "\",\"province\":\""
          + province
          + "\",\"city\":\""
          + city
          + "\",\"county\":\""
          + county
          + "\",\"address\":\""
          + address
          + "\",\"type\":\""
          + locationType
          + "\"}";
    }
  }
}
