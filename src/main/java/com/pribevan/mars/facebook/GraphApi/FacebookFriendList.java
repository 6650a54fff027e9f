/*
 * Holds the friend list in static collections shared by every caller. RequestFriendList refills
 * them when the graph answers and then reports to the game, and GetFriendList and GetFriendName
 * read them afterwards. Until the first answer arrives, both collections are empty.
 */
package com.pribevan.mars.facebook.GraphApi;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's Facebook friends (ids in graph order, and their names), filled by RequestFriendList.
 */
public class FacebookFriendList {
	/**
	 * GetFriendList returns this same list object, so callers see later refreshes.
	 */
	private static final List<String> _friendList = new ArrayList<String>();
	private static final Map<String, String> _friendNames = new HashMap<String, String>();

	/**
	 * Asks the graph for me/friends with the current token, keeps the answer and reports
	 * FRIENDLIST_API on agent "4".
	 */
	public static void RequestFriendList() {
		Bundle parameters = new Bundle();
		// Asks only for id and name, the two fields read from each entry below.
		parameters.putString("fields", "id,name");
		new GraphRequest(AccessToken.getCurrentAccessToken(), "me/friends", parameters, HttpMethod.GET,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						try {
							// getJSONArray throws before the clear when "data" is missing, so such
							// a reply keeps the previous friends and reports an error.
							JSONArray data = response.getJSONObject().getJSONArray("data");
							_friendList.clear();
							_friendNames.clear();
							for (int i = 0; i < data.length(); i++) {
								JSONObject friend = data.getJSONObject(i);
								_friendList.add(friend.getString("id"));
								// A duplicate id would appear twice in the list while the map
								// keeps the last name read for it.
								_friendNames.put(friend.getString("id"), friend.getString("name"));
							}
							UjLog.LogInfo("Facebook friends: " + _friendList.size());
							// The success message carries only the api name; the game reads the
							// friends through the getters.
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
									FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
									new String[] { FacebookPlatform.FRIENDLIST_API });
						} catch (JSONException e) {
							UjLog.LogErr("FacebookFriendList", e);
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
									FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
									new String[] { FacebookPlatform.FRIENDLIST_API, e.getMessage() });
						}
					}
				}).executeAsync();
	}

	public static List<String> GetFriendList() {
		return _friendList;
	}

	/**
	 * The name of a friend in the list, "" for an id not in it.
	 */
	public static String GetFriendName(String id) {
		String name = _friendNames.get(id);
		return name != null ? name : "";
	}
}
