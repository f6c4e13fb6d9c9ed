/*
 * Reads a task list's JSON property string and exposes two booleans taken from the string entries
 * of its tlFlags array.
 */
package com.ixvoria.lib.tasksprovider.ui.tasklists;

import com.ixvoria.lib.tasksprovider.ui.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasklistProperties {

	private JSONObject jsProperties;

	private boolean _readOnlyDescription;

	private boolean _noSubTask;

	/**
	 * @return the noSubTask
	 */
	public boolean noSubTask() {
		return _noSubTask;
	}

	public boolean readOnlyDescription() {
		return _readOnlyDescription;
	}

	public TasklistProperties(String properties) {
		jsProperties = JsonUtils.getOrCreateJson(properties);
		// Both flags stay false if tlFlags is missing or not an array, since the JSONException is
		// swallowed before either assignment; {"tlFlags":["no-subtasks"]} gives noSubTask true and
		// readOnlyDescription false.
		try {
			JSONArray jsFlags = jsProperties.getJSONArray("tlFlags");
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < jsFlags.length(); i++) {
				list.add(jsFlags.getString(i));
			}
			_readOnlyDescription = list.contains("description-read-only");
			_noSubTask = list.contains("no-subtasks");
		} catch (JSONException e) {
		}
	}

}
