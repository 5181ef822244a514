package com.fenvetia.http.model;

import com.dodola.rocoo.Hack;
import com.fenvetia.http.hook.BaseKeyValue;
import com.fenvetia.http.hook.Param;

/**
 * Plain key/value pair. The value may be null (uid and token before login); the requester leaves
 * such pairs out.
 */
public class DefaultKeyValue implements BaseKeyValue {

    private String key;
    private String value;

    public DefaultKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Orders by key only, e.g. "a" before "b", so the same parameters always sort the same way.
     */
    @Override
    public int compareTo(Param another) {
        return key.compareTo(another.getKey());
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
