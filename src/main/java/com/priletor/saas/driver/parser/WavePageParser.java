/*
 * Parses an object whose keys each map to an array of waves into a WavePage of WaveLists, one list
 * per key, with the key stored as the list id. Waves rejected by WaveParser are dropped, and keys
 * whose arrays yield no waves are skipped. The page itself is null when nothing survives.
 */
package com.priletor.saas.driver.parser;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.bean.Wave;
import com.priletor.saas.driver.bean.WavePage;
import com.fenvetia.http.hook.BaseBean;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WavePageParser extends ResponseParser {

	public WavePageParser() {
		if (Boolean.FALSE) {
			System.out.println(Hack.class);
		}
	}
	
	private WavePage.WaveList parseWaveList (JSONArray waveArray) throws JSONException {
		WavePage.WaveList waveList = new WavePage.WaveList();
		int waveCount = getLength(waveArray);
		if (waveCount > 0) {
			WaveParser waveParser = new WaveParser();
			for (int i = 0; i < waveArray.length(); i++) {
				JSONObject waveObj =  optJSONObject(waveArray, i);
				Wave wave = waveParser.parseWave(waveObj);
				if (wave != null) waveList.add(wave);
			}
		}
		// Returning null instead of an empty list is how parseWavePage recognises a key to skip.
		return waveList.size() == 0 ? null : waveList;
	}
	
	public WavePage parseWavePage(JSONObject jobj) throws JSONException {
		WavePage wavePage = null;
		if (jobj != null) {
			wavePage = new WavePage();
			Iterator<?> keys = jobj.keys();
			while (keys.hasNext()) {  
				String key = (String) keys.next();
				WavePage.WaveList waveList = parseWaveList(optJSONArray(jobj, key));
				if (waveList != null) {
					waveList.setId(key);
					wavePage.add(waveList);
				}
			}
			// Callers get null, not an empty page, for a null object or for one with no usable
			// waves.
			if (wavePage.size() == 0) wavePage = null;
		}
		return wavePage;
	}

	@Override
	public BaseBean parse(Object t) throws JSONException {
		return parseWavePage((JSONObject) t);
	}
}
