/*
 * Holds one row of an Afs list: ids for the Afs order, damage order and route, a status code, and
 * nested address, damage and seller objects. It carries fewer fields than AfsDetailBean and has no
 * status or refund maps; AfsListResult collects these rows.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

public class AfsListBean implements BaseBean {

	/**
	 * Three fixed labels meaning unpaid, paid and no payment needed.
	 */
	private final static String[] DRIVER_STATUS = {"未支付", "已支付", "不需支付"};
	
	private Address address_info;
	private String afs_order_id;
	private DamageInfo damage_info;
	private String damage_order_id;
	private String route_id;
	private SalerInfo sale_info;
	/**
	 * A raw status code string; this class derives no label from it.
	 */
	private String status;
	
	
	public AfsListBean() {
		
	}
	
	
	public Address getAddress_info() {
		return address_info;
	}


	public void setAddress_info(Address address_info) {
		this.address_info = address_info;
	}


	public String getAfs_order_id() {
		return afs_order_id;
	}
	public void setAfs_order_id(String afs_order_id) {
		this.afs_order_id = afs_order_id;
	}
	public DamageInfo getDamage_info() {
		return damage_info;
	}
	public void setDamage_info(DamageInfo damage_info) {
		this.damage_info = damage_info;
	}
	public String getDamage_order_id() {
		return damage_order_id;
	}
	public void setDamage_order_id(String damage_order_id) {
		this.damage_order_id = damage_order_id;
	}
	@Override
	public String getDataKey() {
		return null;
	}
	public String getRoute_id() {
		return route_id;
	}
	public SalerInfo getSale_info() {
		return sale_info;
	}
	public String getStatus() {
		return status;
	}
	public void setRoute_id(String route_id) {
		this.route_id = route_id;
	}
	public void setSale_info(SalerInfo sale_info) {
		this.sale_info = sale_info;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public void setDataKey(String dataKey) {
		
	}

}
