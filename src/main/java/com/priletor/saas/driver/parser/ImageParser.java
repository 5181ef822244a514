/*
 * Converts one image JSON object holding five size variants (large, medium, small, tiny, origin)
 * into an Image bean.
 */
package com.priletor.saas.driver.parser;

import android.text.TextUtils;

import com.priletor.saas.driver.bean.Image;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageParser extends ResponseParser {
	
	public Image parseImage (JSONObject jsonObject) throws JSONException {
		Image image = null;
		if (jsonObject != null) {
			String path = optString(jsonObject, "large");
			String pathmedium = optString(jsonObject, "medium");
			String pathsmall = optString(jsonObject, "small");
			String pathtiny = optString(jsonObject, "tiny");
			String origin = optString(jsonObject, "origin");
			// An Image is built when at least one of the five strings is non-empty, so an object
			// with only tiny set still yields an Image. An object with all five empty yields null,
			// which ImageListParser then skips.
			if (!TextUtils.isEmpty(path) || !TextUtils.isEmpty(pathmedium) || !TextUtils.isEmpty(pathsmall) || !TextUtils.isEmpty(pathtiny) || !TextUtils.isEmpty(origin)) {
				image = new Image();
				image.setLarge(path);
				image.setMedium(pathmedium);
				image.setSmall(pathsmall);
				image.setTiny(pathtiny);
				image.setOrigin(origin);

			}
		}
		return image;
	}

    @Override
    public BaseBean parse(Object jsonObject) throws JSONException {
        return parseImage((JSONObject) jsonObject);
    }
}
