/*
 * Holds one wave record: address and region names, coordinates, container, market, status, order
 * ids and timestamps, each exposed through a getter and setter with no checks. WavePage.WaveList
 * groups these records into lists. The fields are declared in several places among the accessors,
 * so the full set is spread through the class. getDataKey returns null and setDataKey does
 * nothing.
 */
package com.priletor.saas.driver.bean;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

public class Wave implements BaseBean {
	private String address;
	private String container;
	/**
	 * createTime and updateAt are longs, while transTime is kept as a String.
	 */
	private long createTime;
	private String description;
	private String id;
	/**
	 * lat and lng are plain doubles that default to 0.0, so these fields alone cannot tell an
	 * unset position from the point 0,0.
	 */
	private double lat;
	private double lng;
	private String marketName;
	/**
	 * Returns id, which is a separate field from waveId; setWaveId changes only waveId.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * updateAt is declared below the accessors; Java allows a method body to use a field declared
	 * later in the class.
	 */
	public long getUpdateAt() {
		return updateAt;
	}

	public void setUpdateAt(long updateAt) {
		this.updateAt = updateAt;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	private long updateAt;
	private String transTime;
	private int status;
	private String wheelbarrowf;
	private String orderId;
	/**
	 * status is a plain int with no range check, and this class gives no meaning to its values.
	 */
	public int getStatus() {
		return status;
	}

	public String getWheelbarrowf() {
		return wheelbarrowf;
	}

	public void setWheelbarrowf(String wheelbarrowf) {
		this.wheelbarrowf = wheelbarrowf;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public String getContainer() {
		return container;
	}

	public long getCreateTime() {
		return createTime;
	}

	@Override
	public String getDataKey() {
		return null;
	}

	public String getDescription() {
		return description;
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

	public String getWaveId() {
		return waveId;
	}
	public Wave() {
		// never true; only keeps a reference to Hack
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	@Override
	public void setDataKey(String dataKey) {
	}

	public void setDescription(String description) {
		this.description = description;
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

	/**
	 * Writes waveId, not the id field that getId returns.
	 */
	public void setWaveId(String id) {
		this.waveId = id;
	}

	private String waveId;

	private String addressId; // 地址编号

	private String countyName;

	private String cityName;

	private String provinceName;

	private String tmsOrderId;

	private String soUserId;

	private String seq;

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getTmsOrderId() {
		return tmsOrderId;
	}

	public void setTmsOrderId(String tmsOrderId) {
		this.tmsOrderId = tmsOrderId;
	}

	public String getSoUserId() {
		return soUserId;
	}

	public void setSoUserId(String soUserId) {
		this.soUserId = soUserId;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}
	
}
