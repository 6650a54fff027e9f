/*
 * Keeps per-host records in one JSON object stored in Prefs. Every write reads the whole object,
 * replaces one host entry and stores the whole object again. UpdateHostInfo is the single write
 * path; the other methods read the current entry and call it with some fields kept. Committed
 * information waits in two fields set by SetTempInformation and is written only by a later
 * SaveTempInformation, so the two must be called in that order.
 */
package com.pribevan.mars.RealTimeVoice;

import com.pribevan.mars.CommonDefine;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local copy of the real-time voice host records, kept as JSON in Prefs "AllHostInfo":
 * {hostID: {"information", "recentImage", "version"}}.
 */
public class HostInfoManager
{
	private static final String KEY_INFORMATION = "information";
	private static final String KEY_RECENT_IMAGE = "recentImage";
	private static final String KEY_VERSION = "version";

	private static HostInfoManager _instance = null;
	public static HostInfoManager Instance()
	{
		if(_instance == null)
			_instance = new HostInfoManager();
		return _instance;
	}

	/** Information sent by a commit, stored once the server accepts it. */
	private String _tempHostID = null;
	private String _tempInformation = null;

	/**
	 * Resets the host to empty information and images with version 0, overwriting any existing
	 * entry.
	 */
	public void CreateEmtpyHostInfo(String hostID)
	{
		UpdateHostInfo(hostID, "", "", 0);
	}

	public void UpdateHostInfo(String hostID, String information, String recentImage, int version)
	{
		JSONObject all = ReadAll();
		try
		{
			JSONObject host = new JSONObject();
			host.put(KEY_INFORMATION, information);
			host.put(KEY_RECENT_IMAGE, recentImage);
			host.put(KEY_VERSION, version);
			// put replaces any previous entry for hostID as a whole, so fields not passed in are
			// lost.
			all.put(hostID, host);
		}
		catch(JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		Prefs.Instance().SetValue(CommonDefine.PREFS_ALL_HOST_INFO, all.toString());
	}

	/**
	 * Called by the commit starter before the commit request is sent.
	 */
	public void SetTempInformation(String hostID, String information)
	{
		_tempHostID = hostID;
		_tempInformation = information;
	}

	public void SaveTempInformation()
	{
		if(_tempHostID == null)
			return;
		JSONObject all = ReadAll();
		JSONObject host = all.optJSONObject(_tempHostID);
		// An unknown host gets empty images and version 0; a known host keeps its images and
		// version, and only its information changes.
		if(host == null)
			UpdateHostInfo(_tempHostID, _tempInformation, "", 0);
		else
			UpdateHostInfo(_tempHostID, _tempInformation, host.optString(KEY_RECENT_IMAGE), host.optInt(KEY_VERSION));
		// Clearing afterwards makes a second call without a new SetTempInformation do nothing.
		_tempHostID = null;
		_tempInformation = null;
	}

	/**
	 * Removes a file name from the host's recent images, a comma-separated list.
	 */
	public void DeleteRecentImage(String hostID, String fileName)
	{
		JSONObject host = ReadAll().optJSONObject(hostID);
		if(host == null)
			return;
		StringBuilder kept = new StringBuilder();
		// Example: "a.png,,b.png" with fileName "a.png" becomes "b.png"; empty items are dropped
		// and every occurrence of fileName is removed.
		for(String image : host.optString(KEY_RECENT_IMAGE).split(","))
		{
			if(image.equals("") || image.equals(fileName))
				continue;
			if(kept.length() > 0)
				kept.append(",");
			kept.append(image);
		}
		UpdateHostInfo(hostID, host.optString(KEY_INFORMATION), kept.toString(), host.optInt(KEY_VERSION));
	}

	private JSONObject ReadAll()
	{
		try
		{
			return new JSONObject(Prefs.Instance().GetValue(CommonDefine.PREFS_ALL_HOST_INFO, "{}"));
		}
		catch(JSONException e)
		{
			return new JSONObject();
		}
	}
}
