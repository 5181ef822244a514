package com.fenvetia.http.request;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.parser.BaseParser;

import java.util.List;

import okhttp3.Request;

/**
 * Everything HttpRequester needs for one call: the url, the headers and params (lists of
 * BaseKeyValue), the method (POST or GET), the parser for the answer, a timeout in milliseconds
 * (0 keeps the client's default) and the key a subclass signs the params with.
 *
 * The parser bound is raw so the app's parsers, which extend the raw ResponseParser, fit.
 */
public class HttpRequest<PR extends BaseParser> {

    /**
     * Params go in a form body.
     */
    public static final int POST = 1;
    /**
     * Params go in the query string.
     */
    public static final int GET = 2;

    protected String url;
    protected List headers;
    protected List params;
    protected int method;
    protected PR parser;
    protected int timeout;
    protected String signKey;

    public HttpRequest(String url, List headers, List params, int method, PR parser, int timeout, String signKey) {
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.method = method;
        this.parser = parser;
        this.timeout = timeout;
        this.signKey = signKey;
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Hook run on the finished builder just before the request is built; a subclass may add a
     * signature header. Returns the signature, or null when none was added.
     */
    public String sign(Request.Builder reqBuilder) {
        return null;
    }

    public String getUrl() {
        return url;
    }

    public List getHeaders() {
        return headers;
    }

    public List getParams() {
        return params;
    }

    public int getMethod() {
        return method;
    }

    public PR getParser() {
        return parser;
    }

    public int getTimeout() {
        return timeout;
    }
}
