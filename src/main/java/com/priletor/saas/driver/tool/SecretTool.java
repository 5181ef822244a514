/*
 * Declares three native lookups that take a Context, backed by the lsh-private library loaded when
 * the class initializes.
 */
package com.priletor.saas.driver.tool;

import android.content.Context;

public class SecretTool {

    static {
        System.loadLibrary("lsh-private");
    }

    public static native String getLocalSecretKey(Context context);
    public static native String getHttpSecretKey(Context context);
    public static native String getBaseUrl(Context context);

}
