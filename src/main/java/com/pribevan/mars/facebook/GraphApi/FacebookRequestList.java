/*
 * Issues two asynchronous graph calls with the current access token and turns each answer into a
 * message for the game. The list call stores the raw answer through FacebookPlatform before
 * reporting. The delete call reports success or failure from the answer's "success" flag.
 */
package com.pribevan.mars.facebook.GraphApi;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * The game requests the player received (graph me/apprequests), kept by FacebookPlatform, and their deletion.
 */
public class FacebookRequestList {

	/**
	 * Reads the received requests into FacebookPlatform's list and reports SEND_REQUEST_DATA_API on agent "4".
	 */
	public static void GetRequestList() {
		// The path is taken from the current token's user, with no extra parameters.
		new GraphRequest(AccessToken.getCurrentAccessToken(), "me/apprequests", null, HttpMethod.GET,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						// The whole response JSON is passed to FacebookPlatform as text, which
						// parses and keeps it. The logged count is read back from
						// FacebookPlatform's list.
						FacebookPlatform.Instance().SetFacebookRequestDate(response.getJSONObject().toString());
						UjLog.LogInfo("Facebook requests: " + FacebookPlatform.Instance().GetFacebookRequestDataList().size());
						MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
								FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
								new String[] { FacebookPlatform.SEND_REQUEST_DATA_API });
					}
				}).executeAsync();
	}

	/**
	 * Deletes one received request and reports DELETE_REQUEST_API with its id on agent "4".
	 */
	public static void DeleteRequest(final String requestId) {
		// The request id itself serves as the graph path, and DELETE removes that object.
		new GraphRequest(AccessToken.getCurrentAccessToken(), requestId, null, HttpMethod.DELETE,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						// optBoolean gives false when "success" is absent, so any other answer
						// goes to the error branch.
						if (response.getJSONObject().optBoolean("success")) {
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
									FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
									new String[] { FacebookPlatform.DELETE_REQUEST_API, requestId });
						} else {
							UjLog.LogErr("Delete request " + requestId + " failed: " + response.getJSONObject());
							// The error message carries the whole answer as text in place of the
							// request id.
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
									FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
									new String[] { FacebookPlatform.DELETE_REQUEST_API, response.getJSONObject().toString() });
						}
					}
				}).executeAsync();
	}
}
