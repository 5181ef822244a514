package com.fenvetia.http.hook;

/**
 * One request field. Params are comparable so a list of them can be sorted into a fixed order
 * before it is signed.
 */
public interface Param extends Comparable<Param> {

    String getKey();

    String getValue();
}
