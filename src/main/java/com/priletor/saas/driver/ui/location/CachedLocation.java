/*
 * Holds one cached location row: its delete key, JSON payload and capture time, which the stats
 * upload ages out after a day and shifts by the server offset.
 */
package com.priletor.saas.driver.ui.location;

public class CachedLocation {
  private String cacheKey;
  private String payload;
  private long time;

  public String getCacheKey() {
    return cacheKey;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public void setCacheKey(String cacheKey) {
    this.cacheKey = cacheKey;
  }

  public String getPayload() {
    return payload;
  }

  public void setPayload(String payload) {
    this.payload = payload;
  }

  public long getTime() {
    return time;
  }
}
