package com.priletor.saas.driver.record;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordItem implements Comparable {
    private String shopSoId;
    private String addressId;
    private String shopSoId2;
    private String marketName;
    private long startTime;
    private long endTime;
    private String fileName;
    private String filePath;
    private int status;
    private boolean addTap;
    private boolean uploaded;
    private LatLng2 startLatLng;
    private LatLng2 endLatLng;

    public static class LatLng2{
        private double lat;
        private double lng;
        private String name;
        private String address;
        public double getLat() {
            return lat;
        }
        public void setLat(double lat) {
            this.lat = lat;
        }
        public void setName(String name) {
            this.name = name;
        }
        public double getLng() {
            return lng;
        }
        public void setAddress(String address) {
            this.address = address;
        }
        public void setLng(double lng) {
            this.lng = lng;
        }
        public String getName() {
            return name;
        }
        public String getAddress() {
            return address;
        }
    }

    /**
     * Returns null for a null or empty string and for malformed JSON. Missing keys fall back to
     * the opt* defaults: empty string, 0, false or NaN.
     */
    public static RecordItem fromJson(String json){
        try {
            if(!TextUtils.isEmpty(json)){
                JSONObject object = new JSONObject(json);
                RecordItem recordItem = new RecordItem();
                // The "waybillNo" key is stored in field shopSoId and the "shopSoId" key in field
                // shopSoId2. toString writes them back under the same keys, so the two methods
                // round-trip.
                recordItem.setWaybillNo(object.optString("waybillNo"));
                recordItem.setAddressId(object.optString("addressId"));
                recordItem.setShopSoId(object.optString("shopSoId"));
                recordItem.setMarketName(object.optString("marketName"));
                recordItem.setStartTime(object.optLong("startTime"));
                recordItem.setEndTime(object.optLong("endTime"));
                recordItem.setFileName(object.optString("fileName"));
                recordItem.setFilePath(object.optString("filePath"));
                recordItem.setStatus(object.optInt("status"));
                recordItem.setAddTap(object.optBoolean("isAddTap"));
                recordItem.setUploaded(object.optBoolean("isUpload"));
                // A location is set only when its key holds a JSON object. Otherwise it stays
                // null, and toString then leaves the key out too.
                JSONObject startLatLng = object.optJSONObject("startLatLng");
                if(startLatLng!=null){
                    LatLng2 latLng2 = new LatLng2();
                    latLng2.setLat(startLatLng.optDouble("lat"));
                    latLng2.setLng(startLatLng.optDouble("lng"));
                    latLng2.setName(startLatLng.optString("name"));
                    latLng2.setAddress(startLatLng.optString("address"));
                    recordItem.setStartLatLng(latLng2);
                }
                JSONObject endLatLng = object.optJSONObject("endLatLng");
                if(endLatLng!=null){
                    LatLng2 latLng2 = new LatLng2();
                    latLng2.setLat(endLatLng.optDouble("lat"));
                    latLng2.setLng(endLatLng.optDouble("lng"));
                    latLng2.setName(endLatLng.optString("name"));
                    latLng2.setAddress(endLatLng.optString("address"));
                    recordItem.setEndLatLng(latLng2);
                }
                return recordItem;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 降序排列，开始时间较晚的item排在前面
     */
    public int compareStartTime(RecordItem another) {
        // Descending by startTime, so a record started at 2000 sorts before one started at 1000.
        // Equal start times compare as 0.
        return this.getStartTime() > another.getStartTime() ? -1 : (this.getStartTime() == another.getStartTime() ? 0 : 1);
    }

    /**
     * Returns shopSoId2, which holds the value passed to setShopSoId. The field named shopSoId
     * holds the waybill number.
     */
    public String getShopSoId() {
        return shopSoId2;
    }

    public void setStartLatLng(LatLng2 startLatLng) {this.startLatLng = startLatLng;}

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setShopSoId(String shopSoId) {
        this.shopSoId2 = shopSoId;
    }

    public void setAddTap(boolean addTap) {
        this.addTap = addTap;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setEndLatLng(LatLng2 endLatLng) {this.endLatLng = endLatLng;}

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Writes field shopSoId, which getWaybillNo reads back.
     */
    public void setWaybillNo(String waybillNo) {
        shopSoId = waybillNo;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getWaybillNo() {
        return shopSoId;
    }

    public String getAddressId() {
        return addressId;
    }

    public int getStatus() {
        return status;
    }

    public boolean isAddTap() {
        return addTap;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    /**
     * For fileName "abc" this gives "abc.mp3". toString also writes this value as "objectKey".
     */
    public String getMp3FileName() {
        return fileName + ".mp3";
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for anything that is not a RecordItem.
        return compareStartTime((RecordItem) another);
    }

    @Override
    public boolean equals(Object o) {
        // Two records are equal when their fileName matches, which is the same key RecordStore
        // uses. Two null file names also count as equal.
        return (o != null && (o instanceof RecordItem)) ? TextUtils.equals(getFileName(), ((RecordItem) o).getFileName()) : false;
    }

    @Override
    public int hashCode() {
        return fileName == null ? 0 : fileName.hashCode();
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("waybillNo",shopSoId);
            jsonObject.put("addressId",addressId);
            jsonObject.put("shopSoId",shopSoId2);
            jsonObject.put("marketName",marketName);
            jsonObject.put("startTime",startTime);
            jsonObject.put("endTime",endTime);
            jsonObject.put("fileName",fileName);
            jsonObject.put("objectKey",getMp3FileName());
            jsonObject.put("filePath",filePath);
            jsonObject.put("status",status);
            jsonObject.put("isAddTap",addTap);
            jsonObject.put("isUpload",uploaded);

            if(startLatLng!=null){
                JSONObject startObj = new JSONObject();
                startObj.put("lat",startLatLng.getLat());
                startObj.put("lng",startLatLng.getLng());
                startObj.put("name",startLatLng.getName());
                startObj.put("address",startLatLng.getAddress());
                jsonObject.put("startLatLng",startObj);
            }
            if(endLatLng!=null){
                JSONObject endObj = new JSONObject();
                endObj.put("lat",endLatLng.getLat());
                endObj.put("lng",endLatLng.getLng());
                endObj.put("name",endLatLng.getName());
                endObj.put("address",endLatLng.getAddress());
                jsonObject.put("endLatLng",endObj);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
