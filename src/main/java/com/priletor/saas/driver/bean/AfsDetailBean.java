/*
 * Holds the detail of one Afs record: ids for the Afs and damage orders, amounts and refund totals
 * as strings, request, delivery and return times as strings, and nested address, damage, seller
 * and product-list objects. Status and refund way are plain codes, with the status_conf and
 * refund_way_conf maps stored beside them; no code here looks up a code in its map.
 * AfsDetailResult wraps one instance under afs_info.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

import java.util.HashMap;

public class AfsDetailBean implements BaseBean {

	
	private Address address_info;
	private String actual_amount;
	private String afs_order_id;
	private String amount;
	private DamageInfo damage_info;
	private String damage_order_id;
	private String delivered_at;
	private OrderProductList detail_list;

	private String refund_money_total;
	private String refund_way;
	/**
	 * String-to-string map stored as given; refund_way is not resolved against it here, so a
	 * caller who wants a label must do the lookup.
	 */
	private HashMap<String, String> refund_way_conf;
	private String refunded_money;
	private String requested_at;
	private String returned_at;
	private SalerInfo sale_info;
	private String status;
	/**
	 * Like refund_way_conf, this map sits beside the status code and nothing here links the two.
	 */
	private HashMap<String, String> status_conf;
	
	
	/**
	 * Leaves every field null until it is set.
	 */
	public AfsDetailBean() {
	}

	
	public String getActual_amount() {
		return actual_amount;
	}


	public void setActual_amount(String actual_amount) {
		this.actual_amount = actual_amount;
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


	public String getAmount() {
		return amount;
	}


	public void setAmount(String amount) {
		this.amount = amount;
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


	public String getDelivered_at() {
		return delivered_at;
	}


	public void setDelivered_at(String delivered_at) {
		this.delivered_at = delivered_at;
	}


	public OrderProductList getDetail_list() {
		return detail_list;
	}


	public void setDetail_list(OrderProductList detail_list) {
		this.detail_list = detail_list;
	}


	public String getRefund_money_total() {
		return refund_money_total;
	}


	public void setRefund_money_total(String refund_money_total) {
		this.refund_money_total = refund_money_total;
	}


	public String getRefund_way() {
		return refund_way;
	}


	public void setRefund_way(String refund_way) {
		this.refund_way = refund_way;
	}


	/**
	 * Returns the stored map itself, so a caller's changes to it are seen by this bean.
	 */
	public HashMap<String, String> getRefund_way_conf() {
		return refund_way_conf;
	}


	public void setRefund_way_conf(HashMap<String, String> refund_way_conf) {
		this.refund_way_conf = refund_way_conf;
	}


	public String getRefunded_money() {
		return refunded_money;
	}


	public void setRefunded_money(String refunded_money) {
		this.refunded_money = refunded_money;
	}


	public String getRequested_at() {
		return requested_at;
	}


	public void setRequested_at(String requested_at) {
		this.requested_at = requested_at;
	}


	public String getReturned_at() {
		return returned_at;
	}


	public void setReturned_at(String returned_at) {
		this.returned_at = returned_at;
	}


	public SalerInfo getSale_info() {
		return sale_info;
	}


	public void setSale_info(SalerInfo sale_info) {
		this.sale_info = sale_info;
	}


	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public HashMap<String, String> getStatus_conf() {
		return status_conf;
	}


	public void setStatus_conf(HashMap<String, String> status_conf) {
		this.status_conf = status_conf;
	}

	@Override
	public void setDataKey(String dataKey) {
		
	}
	
	
	
}
