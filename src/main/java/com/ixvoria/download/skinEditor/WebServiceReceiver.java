/*
 * Callback that WebServiceConnector uses to deliver a function's JSON reply, or null.
 */
package com.ixvoria.download.skinEditor;

import com.ixvoria.download.skinEditor.WebServiceConnector.Functions;

import org.json.JSONObject;

interface WebServiceReceiver {
	public void onReceiveData(Functions function, JSONObject jSONObject);
}
