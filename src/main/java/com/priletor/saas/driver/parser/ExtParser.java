/*
 * Builds an Ext bean from an order's ext object by reading its proof_info child as an image list.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.Ext;
import com.priletor.saas.driver.bean.ImageList;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtParser extends ResponseParser {

	public Ext parseExt (JSONObject jsonObject) throws JSONException {
		Ext ext = null;
		if (jsonObject != null) {
            JSONObject imageListObject = optJSONObject(jsonObject, "proof_info");
            final ImageList imageList = new ImageListParser().parseImageList(imageListObject);
            // Ext is created only when ImageListParser returns a list, so a missing proof_info or
            // an absent or empty img_list makes the whole result null.
            if (imageList != null) {
                ext = new Ext();
                ext.setImageList(imageList);
            }
		}
		return ext;
	}

    @Override
    public BaseBean parse(Object jsonObject) throws JSONException {
        return parseExt((JSONObject) jsonObject);
    }
	
}
