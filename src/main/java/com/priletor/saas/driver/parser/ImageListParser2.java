/*
 * Turns a JSON response into an ImageList by reading the "afs_img" array and parsing each element
 * with ImageParser. The generic parse entry point casts its argument to JSONObject and delegates
 * to parseImageList.
 */
package com.priletor.saas.driver.parser;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.Image;
import com.priletor.saas.driver.bean.ImageList;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageListParser2 extends ResponseParser {

    public ImageListParser2() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public ImageList parseImageList(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            ImageList imageList = null;

            JSONArray jsonArray = optJSONArray(jsonObject, "afs_img");
            int length = getLength(jsonArray);

            if (length > 0) {
                imageList = new ImageList();

                ImageParser parser = new ImageParser();
                // Walks the array from the last index down to 0, so the list holds images in
                // reverse of their JSON order; for a three-element array the list is [2, 1, 0].
                // Elements for which parseImage returns null are dropped.
                for (int i = length - 1; i >= 0; i--) {
                    Image temp = parser.parseImage(getJSONObject(jsonArray, i));

                    if (temp != null) {
                        imageList.add(temp);
                    }
                }
            }
            // Stays null, not an empty list, when getLength reports zero.
            return imageList;
        }
        return null;
    }

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseImageList((JSONObject) object);
    }
}
