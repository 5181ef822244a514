/*
 * Base for the JSON parsers here. It checks the response envelope and records the status, message,
 * data key and server clock offset, and getData exposes the content object to subclasses. The
 * status stored by canParse is what isNormalData, getData and hasUpdate later read, and canParse
 * also writes the static ServerTimeOffset.timeOffset.
 */
package com.priletor.saas.driver.parser;

import com.elianshang.tools.DateFormatter;
import com.priletor.saas.driver.tool.ServerTimeOffset;
import com.fenvetia.http.hook.BaseBean;
import com.fenvetia.http.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器返回的Json中解析负责人需要的Bean类
 */
public abstract class ResponseParser<T extends BaseBean> extends BaseParser<T, JSONObject> {
	protected final String RET = "ret";// 请求状态
	protected final String MSG = "msg"; // 错误信息
	protected final String DATA_KEY = "datakey";// 数据唯一标识
	protected final String CONTENT = "content";// 内容信息 Object字段
	protected final String TIMESTAMP = "timestamp";// 时间戳
	
	
	@Override
	protected final boolean canParse(JSONObject jsonObject) {
		boolean canParse = false;
		try {
			if (jsonObject.has(RET)) {
				setStatus(getInt(jsonObject, RET));
				if (has(jsonObject, TIMESTAMP)) {
					// The timestamp is multiplied by 1000 before DateFormatter.now() is
					// subtracted, so a timestamp of 100 becomes 100000.
					long currentStamp = getLong(jsonObject, TIMESTAMP)*1000;
					ServerTimeOffset.timeOffset = currentStamp - DateFormatter.now();
				}
				setMessage(getString(jsonObject, MSG));
				// Only status 0 makes canParse true; any other status is still stored, along with
				// the message.
				if (isNormalData()) {
					if (has(jsonObject, DATA_KEY)) {
						setDataKey(getString(jsonObject, DATA_KEY));
					}
					canParse = true;
				}
			}
		} catch (JSONException e) {
			// A JSONException is logged and ends as false rather than propagating.
			e.printStackTrace();
		}
		return canParse;
	}

	/**
	 * 是否是有用的数据(status == 0)
	 */
	public boolean isNormalData() {
		return getStatus() == 0;
	}

	@Override
	protected JSONObject getData(String source) throws JSONException {
		// Relies on the status already recorded; a non-zero status gives null without parsing
		// source.
		if (getStatus() == 0) {
			return getJSONObject(new JSONObject(source), CONTENT);
		} else {
			return null;
		}
	}

	@Override
	public boolean hasUpdate() {
		// Status 2 is the only value that reports no update.
		return getStatus() != 2;
	}

	@Override
	protected JSONObject initData(String source) throws JSONException {
		return new JSONObject(source);
	}
}
