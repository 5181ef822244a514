/*
 * A list of AfsListBean rows that also carries a total count and a status map beside its elements.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;

public class AfsListResult extends ArrayList<AfsListBean> implements BaseBean {

	/**
	 * Not derived from size() and not updated by add or remove, so the two values can differ.
	 */
	private int total;
	private HashMap<String, String> status_conf;
			
	public AfsListResult() {
		
	}

	@Override
	public String getDataKey() {
		return null;
	}

	public HashMap<String, String> getStatus_conf() {
		return status_conf;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public void setDataKey(String dataKey) {
	}

	public void setStatus_conf(HashMap<String, String> status_conf) {
		this.status_conf = status_conf;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	
	
}
