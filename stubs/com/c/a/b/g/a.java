// Stand-in for the WeChat SDK (obfuscated names, as pay/WXPayTool calls them): the API,
// IWXAPI. a() = isWXAppInstalled, a(String) = registerApp, a(request) = sendReq.
package com.c.a.b.g;

public interface a {
    boolean a();

    boolean a(String appId);

    boolean a(com.c.a.b.f.a request);
}
