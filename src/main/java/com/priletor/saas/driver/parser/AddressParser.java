/*
 * Turns one address JSON object into an Address bean, copying contact, region and coordinate
 * fields by key. The image list is handed to ImageListParser, which reads from the same object
 * rather than from a nested key. The generic parse entry point casts its argument to JSONObject
 * and forwards it here, and the after-sale and combined order parsers call parseAddress directly
 * for their nested address_info objects.
 */
package com.priletor.saas.driver.parser;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.Address;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressParser extends ResponseParser  {

	public AddressParser() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}
	
	/**
	 * Returns null for null input, so callers can pass a missing nested address_info straight
	 * through and get a null address back.
	 */
	public Address parseAddress (JSONObject jobj) throws JSONException {
		Address address = null;
		if (jobj != null) {
			address = new Address();
			address.setAddressId(optString(jobj, "address_id"));
			address.setAddress(optString(jobj, "address"));
			address.setContactPhone(optString(jobj, "contact_phone"));
			address.setLat(optDouble(jobj, "lat"));
			address.setLng(optDouble(jobj, "lng"));
			address.setContactName(optString(jobj, "contact_name"));
			// Two different keys feed two phone fields: contact_phone fills ContactPhone, while
			// telephone fills ContactTel.
			address.setContactTel(optString(jobj, "telephone"));
			address.setMarketName(optString(jobj, "market_name"));
			address.setProvinceName(optString(jobj, "province_name"));
			address.setCityName(optString(jobj, "city_name"));
			address.setCountyName(optString(jobj, "county_name"));
			address.setEmergCellphone(optString(jobj, "emerg_cellphone"));
			address.setCanReportAddressError(optBoolean(jobj, "position_unusual_dot_status"));
			address.setCanReportMarcketError(optBoolean(jobj, "position_unusual_wholesale_status"));

			ImageListParser imageListParser = new ImageListParser();
			address.setImageList(imageListParser.parseImageList(jobj));
		}
		return address;
	}

	@Override
	public BaseBean parse(Object t) throws JSONException {
		return parseAddress((JSONObject) t);
	}
}
