/*
 * Holds a merged view over several OrderPage objects, as its Javadoc says, with one shared
 * address, freight, money and pre-money value, and nine boolean flags. The page list and the
 * totals are set independently, and nothing here sums the pages' amounts into money or freight.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

import java.util.List;

/**
 * 合并之后的OrderPage类
 */
public class CombineOrderPage implements BaseBean {

	private Address address;
	/**
	 * Freight is a float while money and preMoney are strings, so combining them requires parsing
	 * first; a float also cannot hold most decimal fractions exactly.
	 */
	private float freight;
	/**
	 * The list reference itself is stored and returned, so edits made through getLists change this
	 * object's list.
	 */
	private List<OrderPage> lists;
	private String money;
	private String preMoney;
	/**
	 * Nine flags declared together, each false until set; their getters are named isIs_..., for
	 * example isIs_pay, plus isJz_flag for the last.
	 */
	private boolean is_can_cashpay, is_can_confirm, is_can_report,
	        is_confirm, is_ka, is_pay, is_prepay, is_proof, jz_flag;

	public CombineOrderPage(){}
	
	
	public Address getAddress() {
		return address;
	}

	@Override
	public String getDataKey() {
		return null;
	}

	public float getFreight() {
		return freight;
	}

	public List<OrderPage> getLists() {
		return lists;
	}

	public String getMoney() {
		return money;
	}

	public String getPreMoney() {
		return preMoney;
	}

	public boolean isIs_can_cashpay() {
		return is_can_cashpay;
	}

	public boolean isIs_can_confirm() {
		return is_can_confirm;
	}

	public boolean isIs_can_report() {
		return is_can_report;
	}

	public boolean isIs_confirm() {
		return is_confirm;
	}

	public boolean isIs_ka() {
		return is_ka;
	}

	public boolean isIs_pay() {
		return is_pay;
	}

	public boolean isIs_prepay() {
		return is_prepay;
	}

	public boolean isIs_proof() {
		return is_proof;
	}

	public boolean isJz_flag() {
		return jz_flag;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	@Override
	public void setDataKey(String dataKey) {

	}

	public void setFreight(float freight) {
		this.freight = freight;
	}

	public void setIs_can_cashpay(boolean is_can_cashpay) {
		this.is_can_cashpay = is_can_cashpay;
	}

	public void setIs_can_confirm(boolean is_can_confirm) {
		this.is_can_confirm = is_can_confirm;
	}

	public void setIs_can_report(boolean is_can_report) {
		this.is_can_report = is_can_report;
	}

	public void setIs_confirm(boolean is_confirm) {
		this.is_confirm = is_confirm;
	}

	public void setIs_ka(boolean is_ka) {
		this.is_ka = is_ka;
	}

	public void setIs_pay(boolean is_pay) {
		this.is_pay = is_pay;
	}

	public void setIs_prepay(boolean is_prepay) {
		this.is_prepay = is_prepay;
	}

	public void setIs_proof(boolean is_proof) {
		this.is_proof = is_proof;
	}

	public void setJz_flag(boolean jz_flag) {
		this.jz_flag = jz_flag;
	}

	public void setLists(List<OrderPage> lists) {
		this.lists = lists;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setPreMoney(String preMoney) {
		this.preMoney = preMoney;
	}

}
