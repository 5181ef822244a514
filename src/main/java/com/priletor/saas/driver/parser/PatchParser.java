/*
 * Builds a PatchInfo from a JSON response, holding the "isOpen" flag, an optional nested "patch"
 * object and the full JSON text. parsePatchInfo calls the private parsePatch for the nested
 * object, and parse is the generic entry point that casts its argument to JSONObject.
 */
package com.priletor.saas.driver.parser;

import android.text.TextUtils;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.PatchInfo;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchParser extends ResponseParser {

    public PatchParser() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Returns a Patch only when all four fields pass validation. Otherwise it returns null,
     * including on a JSONException from the opt helpers, so a PatchInfo may carry a null patch.
     */
    private PatchInfo.Patch parsePatch(JSONObject jsonObject) {
        if (jsonObject != null) {
            PatchInfo.Patch patch = null;
            try {
                String fileUrl = optString(jsonObject, "url");
                String md5 = optString(jsonObject, "md5");
                int version = optInt(jsonObject, "versionCode");
                int targetVersion = optInt(jsonObject, "t_VersionCode");

                // URL and MD5 must both be non-empty and both version codes positive; for example,
                // versionCode 12 with t_VersionCode 0 yields no patch.
                if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(md5) && version > 0 && targetVersion > 0) {
                    patch = new PatchInfo.Patch();
                    patch.setFileUrl(fileUrl);
                    patch.setFileMD5(md5);
                    patch.setVersion(version);
                    patch.setTargetVersion(targetVersion);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return patch;
        }
        return null;
    }

    public PatchInfo parsePatchInfo(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            PatchInfo info = new PatchInfo();
            info.setOpen(optBoolean(jsonObject, "isOpen"));
            info.setPatch(parsePatch(optJSONObject(jsonObject, "patch")));
            // Keeps the whole response as text, so the stored JSON still contains the patch even
            // when parsePatch rejected it.
            info.setJsonData(jsonObject.toString());
            return info;
        }
        return null;
    }

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parsePatchInfo((JSONObject) object);
    }
}
