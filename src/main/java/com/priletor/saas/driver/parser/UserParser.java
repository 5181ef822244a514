/*
 * Builds a User from a JSON object. When the user reports isNormal(), it is also installed as the
 * application-wide user through BaseApplication, so parsing has a side effect beyond its return
 * value.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.BaseApplication;
import com.priletor.saas.driver.bean.User;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends ResponseParser {

    @Override
    public BaseBean parse(Object object) throws JSONException {
        return parseUser((JSONObject) object);
    }

    /**
     * 解析
     *
     * @throws org.json.JSONException
     */
    public User parseUser(JSONObject jsonObject) throws JSONException {
        User user = null;
        if (jsonObject != null) {
            user = new User();
            // uid and token are the only fields read with getString; everything else uses
            // optString.
            user.setUid(getString(jsonObject, "uid"));
            user.setToken(getString(jsonObject, "token"));
            user.setUsername(optString(jsonObject, "username"));
            user.setName(optString(jsonObject, "name"));
            user.setCellphone(optString(jsonObject, "cellphone"));
            user.setStatus(optString(jsonObject, "status"));
            // The whole source object is kept on the user as its JSON text.
            user.setJsonData(jsonObject.toString());

            // A user that is not isNormal() is still returned, but is not stored on the
            // application.
            if (user.isNormal()) {
                BaseApplication.getInstance().setUser(user);
            }
        }
        return user;
    }

}
