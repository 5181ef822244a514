/*
 * Produces an empty ResponseState for any non-null JSON object and null otherwise, reading no
 * fields. A result therefore only shows that a response body was present.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.ResponseState;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONObject;

public class ResponseStateParser extends ResponseParser {

    public ResponseState parseResponseState(JSONObject jsonObject) {
        return jsonObject != null ? new ResponseState() : null;
    }

    @Override
    public BaseBean parse(Object object) {
        return parseResponseState((JSONObject) object);
    }

}
