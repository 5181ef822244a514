/*
 * Holds four performance values (service score, quality score, shipped total and return rate), all
 * kept as strings with no numeric parsing. The BaseBean data key is not kept: getDataKey always
 * returns null and setDataKey discards its argument.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

public class Achievement implements BaseBean {

	String scoreService;
	String scoreQuality;
	String shippedTotal;
	String returnRate;

	@Override
	public String getDataKey() {
		return null;
	}

	@Override
	public void setDataKey(String dataKey) {
	}

	public String getReturnRate() {
		return returnRate;
	}

	public String getScoreQuality() {
		return scoreQuality;
	}

	public String getScoreService() {
		return scoreService;
	}

	public void setReturnRate(String returnRate) {
		this.returnRate = returnRate;
	}

	public void setScoreQuality(String scoreQuality) {
		this.scoreQuality = scoreQuality;
	}

	public void setScoreService(String scoreService) {
		this.scoreService = scoreService;
	}

	public String getShippedTotal() {
		return shippedTotal;
	}

	public void setShippedTotal(String shippedTotal) {
		this.shippedTotal = shippedTotal;
	}


}
