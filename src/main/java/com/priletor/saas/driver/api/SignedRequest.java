/*
 * Extends the library HttpRequest with a request signature. sign() sorts the request's own
 * parameter list in place and joins the non-empty pairs as key=value, URL-encoding only the
 * values. It then appends signKey and stores the HashUtil.hash of that string in a "sign" header
 * on the OkHttp builder. addParam appends to the same inherited params list, creating it on first
 * use.
 */
package com.priletor.saas.driver.api;

import android.text.TextUtils;

import com.elianshang.tools.HashUtil;
import com.fenvetia.http.hook.BaseBean;
import com.fenvetia.http.hook.Param;
import com.fenvetia.http.parser.BaseParser;
import com.fenvetia.http.request.HttpRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

public class SignedRequest<PR extends BaseParser> extends HttpRequest<PR> {

    public SignedRequest(String url, List headers, List params, int method, PR parser, int timeout, String tag) {
        super(url, headers, params, method, parser, timeout, tag);
    }

    // 排序后拼接 key=value 参数，追加签名密钥计算签名，并写入 sign
    @Override
    public String sign(Request.Builder reqBuilder) {
        String signStr = null;
        // With no signKey or no parameter list, nothing is hashed, no header is set and null is
        // returned.
        if (!TextUtils.isEmpty(signKey) && getParams() != null) {

            StringBuilder paramsBuilder = new StringBuilder();

            // Sorting reorders the request's stored list itself, not a copy, and needs the Param
            // elements to be comparable.
            Collections.sort((List) getParams());
            int index = 0;
            for (Param kv : (List<Param>) (List) getParams()) {
                if (!TextUtils.isEmpty(kv.getKey()) && !TextUtils.isEmpty(kv.getValue())) {
                    // index counts the pairs already written, so "&" only goes between them: a=1
                    // and b="x y" become a=1&b=x+y. A pair with an empty key or value is left out
                    // entirely.
                    if (index != 0) {
                        paramsBuilder.append("&");
                    }
                    paramsBuilder.append(kv.getKey()).append("=").append(URLEncoder.encode(kv.getValue()));
                    index++;
                }
            }
            // signKey follows the last pair directly, with no separator.
            paramsBuilder.append(signKey);
            signStr = HashUtil.hash(paramsBuilder.toString());
            reqBuilder.header("sign", signStr);
        }
        return signStr;
    }

    public void addParam(Param kv) {
        if (params == null) {
            params = new ArrayList<>();
        }

        ((List) getParams()).add(kv);
    }
}
