/*
 * Maps one route object to a Waybill bean, reading route id, money strings, counts, payment
 * status, and after-sale and recycle flags. The main fields are read first, but a bean is built
 * only when route_id is non-empty. Otherwise the method returns null, and WaybillListParser leaves
 * that entry out.
 */
package com.priletor.saas.driver.parser;

import android.text.TextUtils;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.Waybill;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class WaybillParser extends ResponseParser {

	public WaybillParser() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}
	
	public Waybill parseWaybill (JSONObject jobj) throws JSONException {
		Waybill waybill = null;
		if (jobj != null) {
			// route_id is the only field that decides whether a bean is built, and route_id_show
			// is stored separately as the display value.
			String waybillNo = optString(jobj, "route_id");
			String waybillNoShow = optString(jobj, "route_id_show");
			boolean isAllowUnbind = optBoolean(jobj, "is_allow_unbind");
			boolean isAllowEnd = optBoolean(jobj, "is_allow_end");
			int transStatus = optInt(jobj, "trans_status");
			// Money amounts stay strings as returned by optString, except recycle_money, which is
			// read as a float further down.
			String trans_receipt_money = optString(jobj, "trans_receipt_money");
			String pos_money = optString(jobj, "pos_money");
			String not_receipt_money = optString(jobj, "not_receipt_money");
			String qfpay_money = optString(jobj, "qfpay_money");
			String money = optString(jobj, "money");
			String ka_money = optString(jobj, "ka_money");

			int pay_status = optInt(jobj, "pay_status");
			// receiptCount and shippingCount use camelCase keys, as do receiptTotal and
			// shippingTotal below, unlike most other keys read here.
			int receiptCount = optInt(jobj, "receiptCount");
			int shippingCount = optInt(jobj, "shippingCount");
			String pay_status_text = optString(jobj, "pay_status_text");;
			String onlinePayMoney = optString(jobj, "online_pay_money");
			// Example: an empty route_id with every other field filled still yields null, and all
			// the earlier reads are discarded.
			if (!TextUtils.isEmpty(waybillNo)) {
				waybill = new Waybill();
				waybill.setWaybillNoShow(waybillNoShow);
				waybill.setWaybillNo(waybillNo);
				waybill.setIsAllowUnbind(isAllowUnbind);
				waybill.setAllowEnd(isAllowEnd);
				waybill.setTransStatus(transStatus);
				waybill.setTrans_receipt_money(trans_receipt_money);
				waybill.setPos_money(pos_money);
				waybill.setQfpay_money(qfpay_money);
				waybill.setNot_receipt_money(not_receipt_money);
				waybill.setOnline_pay_money(onlinePayMoney);
				waybill.setMoney(money );
				waybill.setShippingCount(shippingCount);
				waybill.setReceiptCount(receiptCount);
				waybill.setPay_status(pay_status);
				waybill.setPay_status_text(pay_status_text);
				waybill.setIs_verify(optBoolean(jobj,"is_verify"));
				waybill.setKa_money(ka_money);
				waybill.setReceiptTotal(optInt(jobj, "receiptTotal"));
				waybill.setShippingTotal(optInt(jobj, "shippingTotal"));
				waybill.setOver(optBoolean(jobj, "is_over"));
				waybill.setCreateAt(optLong(jobj, "created_at"));

				waybill.setRecycleMoney(optFloat(jobj, "recycle_money"));
				// The recycle_is_over key fills the recycle tips text as a string, not a boolean
				// flag.
				waybill.setRecycleTips(optString(jobj,"recycle_is_over"));
				waybill.setRecyclePay(optBoolean(jobj,"is_recycle_pay"));
				waybill.setRecycle_pay_status_text(optString(jobj,"recycle_pay_status_text"));

				// After-sale counts and the two unpaid flags are copied straight from the object
				// with no checks.
				waybill.setAfs_total(optInt(jobj,"afs_total"));
				waybill.setUnfetch_afs_total(optInt(jobj,"unfetch_afs_total"));
				waybill.setAfs_unpay(optBoolean(jobj,"afs_unpay"));
				waybill.setReceipt_unpay(optBoolean(jobj,"receipt_unpay"));
			}
		}
		return waybill;
	}

	@Override
	public BaseBean parse(Object t) throws JSONException {
		return parseWaybill((JSONObject) t);
	}
}
