package com.fenvetia.http.hook;

/**
 * A key/value pair sent with a request, either as a header or as a parameter.
 */
public interface BaseKeyValue extends Param {
}
