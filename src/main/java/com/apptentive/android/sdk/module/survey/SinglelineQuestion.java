/*
 * Question built from JSON by the parent constructor that reports type code 1, plus a helper that
 * builds a sample JSON object.
 */
package com.apptentive.android.sdk.module.survey;

import org.json.JSONException;
import org.json.JSONObject;

public class SinglelineQuestion extends BaseQuestion {

	public SinglelineQuestion(JSONObject json) throws JSONException {
		super(json);
	}
	
	@Override
	public int getType() {
		return 1;
	}

	/**
	 * Any JSONException from put is swallowed, so the returned object may be only partly filled.
	 */
	public static JSONObject createExample() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", "456");
			json.put("value", "Is this the question?");
			json.put("required", false);
			json.put("instructions", "instructions here");
		} catch (JSONException e) {
			// Silently fail
		}
		return json;
	}

}
