/*
 * Null-tolerant helpers for org.json objects. Parsing returns null instead of throwing,
 * getOrCreateJson builds on that to always return an object, and getProperty returns null for a
 * null object or a missing key.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	public static JSONObject getJson(String jsonString) {
		JSONObject json = null;
		if (jsonString != null) {
			try {
				json = new JSONObject(jsonString);
			} catch (Exception e) {
			}
		}
		return json;
	}
	
	/**
	 * A null value deletes the key rather than storing a JSON null; json itself must not be null.
	 */
	public static void setOrRemove(JSONObject json, String key, String value) {
		if (value == null) {
			json.remove(key);
		} else {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static JSONObject getOrCreateJson(String jsonString) {
		JSONObject json = getJson(jsonString);
		if (json == null) {
			json = new JSONObject();
		}
		return json;
	}
	
	public static Object getProperty(JSONObject json, String property) {
		Object value = null;
		if (json != null) {
			try {
				value = json.get(property);
			} catch (JSONException e) {
			}
		}
		return value;
	}
	
}
