// Stand-in for the Facebook SDK's GraphRequest (sign-in service that can't be had here).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A graph query. Nobody here has friends or requests: a read answers {"data":[]}, a delete answers
 * {"success":true}; the answer comes on the main looper as with the real executeAsync.
 */
public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;

	/**
	 * Token and parameters are ignored, unlike the SDK.
	 */
	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.graphPath = graphPath;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public void executeAsync() {
		Log.i("GraphRequest", httpMethod + " " + graphPath);
		final JSONObject answer = httpMethod == HttpMethod.DELETE
				? new JSONObject(Collections.singletonMap("success", true))
				: new JSONObject(Collections.singletonMap("data", new JSONArray()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(new GraphResponse(answer));
			}
		});
	}
}
