/*
 * Carries one address with its contact numbers, map coordinates, an image list and two report
 * flags. getAddress builds a display string from the stored parts; the other getters return fields
 * as stored. getDataKey returns null and setDataKey keeps nothing.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

public class Address implements BaseBean {

	String addressId;
	String contactName;
	String contactPhone;
	String cityName;
	String provinceName;
	/**
	 * Holds only the street part, while getAddress returns the combined string, so a value passed
	 * to setAddress does not come back unchanged from getAddress.
	 */
	String address;
	String marketName;
	String emergCellphone;
	String countyName;
	String contactTel;
	/**
	 * Primitive coordinates default to 0.0 when never set, so an unset location looks the same as
	 * the point 0,0.
	 */
	double lat;
	double lng;
	boolean canReportMarcketError;
	boolean canReportAddressError;
	
	public boolean isCanReportAddressError() {
		return canReportAddressError;
	}

	public void setCanReportAddressError(boolean canReportAddressError) {
		this.canReportAddressError = canReportAddressError;
	}

	public boolean isCanReportMarcketError() {
		return canReportMarcketError;
	}

	public void setCanReportMarcketError(boolean canReportMarcketError) {
		this.canReportMarcketError = canReportMarcketError;
	}

	ImageList imageList;

	/**
	 * Joins province, city, county and street with no separators, and a city or county equal to
	 * either literal below becomes an empty string. Example: province P, city 县, county Q and
	 * address R give PQR. StringBuilder appends a null part as the text null, and a null city or
	 * county fails both equals checks, so it also shows up as null.
	 */
	public String getAddress() {
		return new StringBuilder().append(provinceName)
		        .append(("市辖区".equals(cityName) || "县".equals(cityName)) ? "" : cityName)
		        .append(("市辖区".equals(countyName) || "县".equals(countyName)) ? "" : countyName)
		        .append(address)
		.toString();
	}

	public String getAddressId() {
		return addressId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public String getContactTel() {
		return contactTel;
	}

	public String getCountyName() {
		return countyName;
	}

	@Override
	public String getDataKey() {
		return null;
	}

	public String getEmergCellphone() {
		return emergCellphone;
	}

	public ImageList getImageList() {
		return imageList;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getMarketName() {
		return marketName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	@Override
	public void setDataKey(String dataKey) {

	}

	public void setEmergCellphone(String emergCellphone) {
		this.emergCellphone = emergCellphone;
	}

	public void setImageList(ImageList imageList) {
		this.imageList = imageList;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

}
