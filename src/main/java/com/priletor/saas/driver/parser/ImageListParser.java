/*
 * Collects the img_list array of a JSON object into an ImageList, delegating each entry to
 * ImageParser and skipping entries that produce no image.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.Image;
import com.priletor.saas.driver.bean.ImageList;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageListParser extends ResponseParser {
	
	public ImageList parseImageList (JSONObject jsonObject) throws JSONException {
		ImageList imageList = null;
		if (jsonObject != null) {
			JSONArray imageArray = optJSONArray(jsonObject, "img_list");
			int size = getLength(imageArray);
			// A missing or empty img_list leaves the result null rather than an empty list.
			if (size > 0) {
				imageList = new ImageList();
				ImageParser parser = new ImageParser();
				Image image;
				// Walks the array from the last index down, so images A, B, C in the JSON are
				// stored as C, B, A.
				for (int i = size - 1; i >= 0; i--) {
					image = parser.parseImage(getJSONObject(imageArray, i));
					if (image != null) {
						imageList.add(image);
					}
				}
			}
		}
		return imageList;
	}

    @Override
    public BaseBean parse(Object jsonObject) throws JSONException {
        return parseImageList((JSONObject) jsonObject);
    }
	
}
