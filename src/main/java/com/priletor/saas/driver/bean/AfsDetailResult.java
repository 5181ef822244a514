/*
 * Wraps a single AfsDetailBean under afs_info, which stays null until setAfs_info is called; the
 * data key methods store nothing.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

public class AfsDetailResult implements BaseBean{

	private AfsDetailBean afs_info;
	
	public AfsDetailResult() {
	}

	public AfsDetailBean getAfs_info() {
		return afs_info;
	}

	@Override
	public String getDataKey() {
		return null;
	}

	public void setAfs_info(AfsDetailBean afs_info) {
		this.afs_info = afs_info;
	}

	@Override
	public void setDataKey(String dataKey) {
		
	}
	
	
	
}
