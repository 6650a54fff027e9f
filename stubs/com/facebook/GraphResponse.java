// Stand-in for the Facebook SDK's GraphResponse (sign-in service that can't be had here).
package com.facebook;

import org.json.JSONObject;

/** The answer to a graph request. */
public class GraphResponse {
	private final JSONObject jsonObject;

	public GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}
}
