package com.fenvetia.http.model;

import com.dodola.rocoo.Hack;

/**
 * Outcome of one request. code tells what happened (SUCCESS, SERVER_ERROR, ...); for a parsed
 * envelope errorCode and message hold the server's "ret" and "msg". body is the raw response text.
 */
public class HttpResponse<T> {

    /**
     * The envelope said ret 0; data holds what the parser made of "content" (may be null).
     */
    public static final int SUCCESS = 260;
    /**
     * No network connection, nothing was sent.
     */
    public static final int NET_NULL = 261;
    /**
     * The request failed in transport or the server answered with an HTTP error status.
     */
    public static final int NET_ERROR = 262;
    /**
     * The envelope said ret 2: nothing changed since the last request.
     */
    public static final int NO_UPDATE = 263;
    /**
     * The server answered with ret other than 0 and 2; errorCode holds ret and message holds msg.
     */
    public static final int SERVER_ERROR = 264;
    /**
     * The body is not the expected JSON, or the parser threw on it.
     */
    public static final int DATA_ERROR = 265;

    private int code;
    private int errorCode;
    private String message;
    private T data;
    private String body;

    public HttpResponse() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * The whole response text as received, e.g. the envelope JSON; null when nothing was received.
     */
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
