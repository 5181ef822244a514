/*
 * Describes one payment: amount, ids, module, title, status, a paid flag and a nested ResultBean.
 * The ResultBean holds the fields of a payment result, such as the trade number, QR code text,
 * response code and message, and the transaction amount and times. Every value except haspayed is
 * a string, so amounts and times stay as text in this class.
 */
package com.priletor.saas.driver.bean;

import com.fenvetia.http.hook.BaseBean;

public class BarcodePayInfo implements BaseBean {

	/**
	 * Primitive flag that defaults to false, so isHaspayed cannot tell not paid from never set.
	 */
	private boolean haspayed;
	private String module;
	private String module_type;
	/**
	 * Amount as text; string equality would treat 1.0 and 1.00 as different values, so numeric
	 * comparison needs parsing first.
	 */
	private String money;
	private String pay_detail_id;
	private String pay_id;
	/**
	 * Null until setResult is called, so a chained call like getResult().getRespcd() needs a null
	 * check first.
	 */
	private ResultBean result;
	private String status;
	private String title;

	/**
	 * Static nested class, so it can be created without an outer BarcodePayInfo; with no
	 * constructor of its own, every field starts null.
	 */
	public static class ResultBean {

		private String cardcd;
		private String out_trade_no;
		private String pay_type;
		private String qrcode;
		/**
		 * respcd, resperr and respmsg are stored separately and never combined here, and this
		 * class does not decide success from them.
		 */
		private String respcd;
		private String resperr;
		private String respmsg;
		private String sysdtm;
		private String syssn;
		private String txamt;
		private String txcurrcd;
		private String txdtm;

		public String getCardcd() {
			return cardcd;
		}

		public String getOut_trade_no() {
			return out_trade_no;
		}

		public String getPay_type() {
			return pay_type;
		}

		public String getQrcode() {
			return qrcode;
		}

		public String getRespcd() {
			return respcd;
		}

		public String getResperr() {
			return resperr;
		}

		public String getRespmsg() {
			return respmsg;
		}

		public String getSysdtm() {
			return sysdtm;
		}

		public String getSyssn() {
			return syssn;
		}

		public String getTxamt() {
			return txamt;
		}

		public String getTxcurrcd() {
			return txcurrcd;
		}

		public String getTxdtm() {
			return txdtm;
		}

		public void setCardcd(String cardcd) {
			this.cardcd = cardcd;
		}

		public void setOut_trade_no(String out_trade_no) {
			this.out_trade_no = out_trade_no;
		}

		public void setPay_type(String pay_type) {
			this.pay_type = pay_type;
		}

		public void setQrcode(String qrcode) {
			this.qrcode = qrcode;
		}

		public void setRespcd(String respcd) {
			this.respcd = respcd;
		}

		public void setResperr(String resperr) {
			this.resperr = resperr;
		}

		public void setRespmsg(String respmsg) {
			this.respmsg = respmsg;
		}

		public void setSysdtm(String sysdtm) {
			this.sysdtm = sysdtm;
		}

		public void setSyssn(String syssn) {
			this.syssn = syssn;
		}

		public void setTxamt(String txamt) {
			this.txamt = txamt;
		}

		public void setTxcurrcd(String txcurrcd) {
			this.txcurrcd = txcurrcd;
		}

		public void setTxdtm(String txdtm) {
			this.txdtm = txdtm;
		}
	}

	/**
	 * Leaves every field null or false until set.
	 */
	public BarcodePayInfo() {
	}

	@Override
	public String getDataKey() {
		return null;
	}

	public String getModule() {
		return module;
	}

	public String getModule_type() {
		return module_type;
	}

	public String getMoney() {
		return money;
	}

	public String getPay_detail_id() {
		return pay_detail_id;
	}

	public String getPay_id() {
		return pay_id;
	}

	public ResultBean getResult() {
		return result;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public boolean isHaspayed() {
		return haspayed;
	}

	@Override
	public void setDataKey(String dataKey) {
	}

	public void setHaspayed(boolean haspayed) {
		this.haspayed = haspayed;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setModule_type(String module_type) {
		this.module_type = module_type;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setPay_detail_id(String pay_detail_id) {
		this.pay_detail_id = pay_detail_id;
	}

	public void setPay_id(String pay_id) {
		this.pay_id = pay_id;
	}

	public void setResult(ResultBean result) {
		this.result = result;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
