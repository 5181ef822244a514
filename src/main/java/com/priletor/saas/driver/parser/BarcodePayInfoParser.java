/*
 * Reads a barcode payment response into a BarcodePayInfo, including a nested result block with
 * trade number, pay type, QR code, amount and serial fields. The whole bean is discarded unless
 * that result block was parsed, so callers get either an object with a result or null.
 */
package com.priletor.saas.driver.parser;

import android.text.TextUtils;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.BarcodePayInfo;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodePayInfoParser extends ResponseParser {

	public BarcodePayInfoParser() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}
	
	public BarcodePayInfo parseBarcodePayInfo (JSONObject jobj) throws JSONException {
		BarcodePayInfo barcodePayInfo = null;
		if (jobj != null) {
			barcodePayInfo = new BarcodePayInfo();
			barcodePayInfo.setModule( optString(jobj,"module"));
			barcodePayInfo.setModule_type(optString(jobj,"module_type"));
			barcodePayInfo.setMoney(optString(jobj, "money"));
			barcodePayInfo.setPay_detail_id(optString(jobj, "pay_detail_id"));
			barcodePayInfo.setPay_id(optString(jobj,"pay_id"));
			barcodePayInfo.setStatus(optString(jobj,"status"));
			barcodePayInfo.setHaspayed(optBoolean(jobj, "haspayed"));


			// The result key must exist and render to a non-empty string. If the value is present
			// but not an object, for example a plain string, getJSONObject throws JSONException,
			// and that exception propagates out of parse.
			if(jobj.has("result") && !TextUtils.isEmpty(jobj.get("result").toString())){
				JSONObject resultObj = jobj.getJSONObject("result");
				BarcodePayInfo.ResultBean resultBean = new BarcodePayInfo.ResultBean();
				resultBean.setOut_trade_no( optString(resultObj,"out_trade_no"));
				resultBean.setPay_type( optString(resultObj,"pay_type"));
				resultBean.setQrcode(optString(resultObj,"qrcode"));
				resultBean.setTxamt(optString(resultObj,"txamt"));
				resultBean.setSyssn(optString(resultObj,"syssn"));
				barcodePayInfo.setResult(resultBean);
			}

			// Without a result block, the top-level fields already read are discarded and null is
			// returned, even when status or money were present.
			if(barcodePayInfo.getResult() == null){
				barcodePayInfo = null;
			}


		}
		return barcodePayInfo;
	}

	@Override
	public BaseBean parse(Object t) throws JSONException {
		return parseBarcodePayInfo((JSONObject) t);
	}

}
