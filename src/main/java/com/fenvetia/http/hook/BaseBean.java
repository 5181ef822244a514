package com.fenvetia.http.hook;

/**
 * Every parsed response bean. The data key is the envelope's "datakey", set by the parser when the
 * server sends one.
 */
public interface BaseBean {

    String getDataKey();

    void setDataKey(String dataKey);
}
