package com.pribevan.mars.facebook;

import com.facebook.AccessToken;
import com.pribevan.mars.CommonDefine;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook tokens saved by slot name (FB_Login_token, FB_Game_token) in one JSON dictionary kept in
 * Prefs under Facebook_Prefs_Dictionary.
 */
public class FacebookPrefs {
	private static FacebookPrefs _instance;
	private JSONObject _json;

	public static FacebookPrefs Instance() {
		if (_instance == null) {
			_instance = new FacebookPrefs();
		}
		return _instance;
	}

	private FacebookPrefs() {
		try {
			// The store is read once, when the instance is built; ClearPrefs makes the next
			// Instance read it again.
			_json = new JSONObject(Prefs.Instance().GetValue(CommonDefine.PREFS_FACEBOOK_DICTIONARY, new JSONObject().toString()));
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
			_json = new JSONObject();
		}
	}

	/**
	 * The token saved under key; when none is saved, defaultValue is read in its place, and an empty
	 * text gives null.
	 */
	public AccessToken GetToken(String key, String defaultValue) {
		// Each slot holds a JSON text, not a nested object, e.g.
		// "{\"token\":...,\"expires\":1700000000000}".
		String saved = _json.optString(key, defaultValue);
		if (saved.equals("")) {
			return null;
		}
		try {
			JSONObject node = new JSONObject(saved);
			JSONArray permissionArray = node.getJSONArray("permissions");
			List<String> permissions = new ArrayList<String>();
			for (int i = 0; i < permissionArray.length(); i++) {
				permissions.add(permissionArray.getString(i));
			}
			// A missing field throws and gives null, never a partial token.
			return new AccessToken(node.getString("token"), node.getString("applicationId"), node.getString("userId"),
					permissions, new Date(node.getLong("expires")));
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
			return null;
		}
	}

	/**
	 * Saves the token under key; a null token removes the slot.
	 */
	public void SetToken(String key, AccessToken token) {
		try {
			if (token == null) {
				_json.remove(key);
			} else {
				JSONObject node = new JSONObject();
				node.put("token", token.getToken());
				node.put("applicationId", token.getApplicationId());
				node.put("userId", token.getUserId());
				node.put("permissions", new JSONArray(token.getPermissions()));
				// Expiry kept as milliseconds since the epoch, read back by new Date(long).
				node.put("expires", token.getExpires().getTime());
				_json.put(key, node.toString());
			}
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		// Saved even when building the node failed, so the store always matches memory.
		Save();
	}

	/**
	 * Forgets every saved token and keeps the dictionary, empty.
	 */
	public void ClearFacebookPrefs() {
		// The instance stays; use ClearPrefs to drop it as well.
		_json = new JSONObject();
		Save();
	}

	/**
	 * Forgets every saved token and the instance itself; the next Instance reads the store anew.
	 */
	public void ClearPrefs() {
		ClearFacebookPrefs();
		_instance = null;
	}

	private void Save() {
		Prefs.Instance().SetValue(CommonDefine.PREFS_FACEBOOK_DICTIONARY, _json.toString());
	}
}
