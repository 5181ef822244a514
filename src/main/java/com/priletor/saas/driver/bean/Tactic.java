/*
 * Keeps one shared Tactic instance in a static field. Static accessors read and write that
 * instance's jsonData, kfContact and menuCommentUrl. The constructor is private, so setTactic is
 * the only way to replace the instance.
 */
package com.priletor.saas.driver.bean;

import android.text.TextUtils;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseBean;

public class Tactic implements BaseBean {

    /**
     * Created at class load, so the static getters work without setup. After setTactic(null) they
     * would throw NullPointerException.
     */
    private static Tactic tactic = new Tactic();
    private String jsonData;
    private String kfContact;
    private String menuCommentUrl;

    private Tactic() {
        // Never runs; only references Hack.
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Returns the same field as getTactic.
     */
    public static Tactic get() {
        return tactic;
    }

    public static String getJsonData() {
        return tactic.jsonData;
    }

    public static String getKfContact() {
        // A null or empty kfContact yields the fixed default literal instead.
        return TextUtils.isEmpty(tactic.kfContact) ? "400-000-0000" : tactic.kfContact;
    }

    public static String getMenuCommentUrl() {
        return tactic.menuCommentUrl;
    }

    public static Tactic getTactic() {
        return tactic;
    }

    public static void setJsonData(String jsonData) {
        tactic.jsonData = jsonData;
    }

    public static void setKfContact(String kfContact) {
        tactic.kfContact = kfContact;
    }

    public static void setMenuCommentUrl(String menuCommentUrl) {
        tactic.menuCommentUrl = menuCommentUrl;
    }

    public static void setTactic(Tactic tactic) {
        Tactic.tactic = tactic;
    }

    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public void setDataKey(String s) {

    }

    @Override
    public String toString() {
        // Returns the raw jsonData, which is null until setJsonData is called.
        return jsonData;
    }
}
