// Stand-in for the WeChat SDK (obfuscated names, as pay/WXPayTool calls them): the pay
// request, PayReq. Fields: c appId, d partnerId, e prepayId, f nonceStr, g timeStamp,
// h packageValue, i sign.
package com.c.a.b.f;

public class a {
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
}
