/*
 * Stores the server's configuration object in the static Tactic holder: the customer-service
 * contact, the comment URL and the full JSON text. It then tells PatchStore that the tactic
 * changed.
 */
package com.priletor.saas.driver.parser;

import com.priletor.saas.driver.bean.Tactic;
import com.priletor.saas.driver.database.PatchStore;
import com.fenvetia.http.hook.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class TacticParser extends ResponseParser {

	public Tactic parseTactic (JSONObject dataObject) throws JSONException {
		if (dataObject != null) {
			// 客服电话 + 评价链接
			final String kfContact = optString(dataObject, "srvTelConf");
			final String menuCommentUrl = optString(dataObject, "evaluationConf");
			Tactic.setKfContact(kfContact);
			Tactic.setMenuCommentUrl(menuCommentUrl);

			final String jsonData = dataObject.toString();
			Tactic.setJsonData(jsonData);

            PatchStore.getInstance().onTacticUpdated();
		}
		// Tactic.get() is returned whether or not anything was updated, so a null input still
		// yields the shared Tactic.
		return Tactic.get();
	}

	@Override
	public BaseBean parse(Object jsonObject) throws JSONException {
		JSONObject dataObject = (JSONObject) jsonObject;
		return parseTactic(dataObject);
	}
}
