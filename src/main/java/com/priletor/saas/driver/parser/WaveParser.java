/*
 * Converts one wave JSON object into a Wave bean, but only after checking that address, market
 * name, coordinates and address id are all usable. Otherwise it returns null, which WavePageParser
 * uses to drop the entry. The nested trans_time object is reduced to its trans_time string.
 */
package com.priletor.saas.driver.parser;

import android.text.TextUtils;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.Wave;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class WaveParser extends ResponseParser {

	public WaveParser() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}
	
	/**
	 * Reads trans_time from inside the nested object of the same name. A missing nested object
	 * gives null.
	 */
	private String parseTransTime (JSONObject transTimeObj) throws JSONException {
		String transTime = null;
		if (transTimeObj != null) transTime = optString(transTimeObj, "trans_time");
		return transTime;
	}
	
	public Wave parseWave (JSONObject waveObj) throws JSONException {
		Wave wave = null;
		if (waveObj != null) {
			String address = optString(waveObj, "address");
			String marketName = optString(waveObj, "market_name");
			double lng = optDouble(waveObj, "lng");
			double lat = optDouble(waveObj, "lat");
			String addressId = optString(waveObj, "address_id");
			// All five checks must pass. An empty address, market name or address id, or a
			// longitude or latitude equal to -1, rejects the wave. Example: lat 31.2 with lng -1
			// fails even when every string is present, because -1 counts as absent here.
			if (!TextUtils.isEmpty(address) &&
					!TextUtils.isEmpty(marketName) &&
					lng != -1 && lat != -1 &&
					!TextUtils.isEmpty(addressId)) {
				wave = new Wave();
				wave.setAddress(address);
				wave.setMarketName(marketName);
				wave.setLng(lng);
				wave.setLat(lat);
				wave.setAddressId(addressId);
				wave.setId(optString(waveObj, "id"));
				wave.setWaveId(optString(waveObj, "wave_id"));
				wave.setOrderId(optString(waveObj, "order_id"));
				// Status is read as an int and the two timestamps as longs, unlike the ids, which
				// stay strings.
				wave.setStatus(optInt(waveObj, "status"));
				wave.setCreateTime(optLong(waveObj, "created_at"));
				wave.setUpdateAt(optLong(waveObj, "updated_at"));
				wave.setDescription(optString(waveObj, "description"));
				wave.setSeq(optString(waveObj, "seq"));
				wave.setContainer(optString(waveObj, "container"));
				wave.setTmsOrderId(optString(waveObj, "tms_order_id"));
				wave.setProvinceName(optString(waveObj, "province_name"));
				wave.setCityName(optString(waveObj, "city_name"));
				wave.setCountyName(optString(waveObj, "county_name"));
				wave.setAddress(optString(waveObj, "address"));
				wave.setMarketName(optString(waveObj, "market_name"));
				wave.setTransTime(parseTransTime(optJSONObject(waveObj, "trans_time")));
				wave.setSoUserId(optString(waveObj, "so_user_id"));
				wave.setWheelbarrowf(optString(waveObj, "wheelbarrowf"));
			}
		}
		return wave;
	}
	
	@Override
	public BaseBean parse(Object t) throws JSONException {
		return parseWave((JSONObject) t);
	}

}
