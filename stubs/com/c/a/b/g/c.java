// Stand-in for the WeChat SDK (obfuscated names, as pay/WXPayTool calls them): the API
// factory, WXAPIFactory. WeChat is a payment service: the API answers "not installed" and
// sends nothing.
package com.c.a.b.g;

import android.content.Context;

public class c {

    public static a a(Context context, String appId) {
        return new a() {
            @Override
            public boolean a() {
                return false;
            }

            @Override
            public boolean a(String appId) {
                return false;
            }

            @Override
            public boolean a(com.c.a.b.f.a request) {
                return false;
            }
        };
    }
}
