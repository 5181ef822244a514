package com.priletor.saas.driver.bean;

import android.text.TextUtils;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

/**
 * The driver account returned by login and password reset. jsonData keeps the whole content object
 * as received.
 */
public class User implements BaseBean {
    private String uid;
    private String token;
    private String username;
    private String name;
    private String cellphone;
    private String status;
    private String jsonData;

    public User() {
        // never true; only keeps a reference to Hack
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String dataKey) {

    }

    /**
     * A usable account: it has both a uid and a token, so requests can be made on its behalf.
     * status is kept as received and does not enter this check.
     */
    public boolean isNormal() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
