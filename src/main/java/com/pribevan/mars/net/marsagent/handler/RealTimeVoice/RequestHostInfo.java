/*
 * Fetches a host's stored information and recent image from the server and mirrors the result into
 * HostInfoManager and the real-time voice agent. GetTransmitData keeps the host ID in a field and
 * sends it along with a numeric SDK version. OnNetReply uses that field and picks one of three
 * outcomes, based on the returned version and on which fields are present. Each outcome sends
 * REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO, while a non-zero status or reply code 56 sends nothing
 * to the agent.
 */
package com.pribevan.mars.net.marsagent.handler.RealTimeVoice;

import com.pribevan.mars.RealTimeVoice.HostInfoManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.RealTimeVoicePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHostInfo extends NetTaskHandlerBaseForMars {
	public RequestHostInfo(int id) {
		super(id);
	}
	
	/**
	 * Set by GetTransmitData and read in OnNetReply, so the request must be built on this instance
	 * before the reply is handled.
	 */
	String _hostID = "";

	@Override
	public String GetTransmitData() {
		_hostID = args[0];
		// args[1] must parse as an int; otherwise Integer.parseInt throws NumberFormatException,
		// which the JSONException handler below does not catch.
		int _sdkVersion = Integer.parseInt(args[1]);

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("cmd", 103);
			jObj.put("session", LoginMgr.Instance().GetLoginSession());
			jObj.put("action", 1);
			jObj.put("hostID", _hostID);
			jObj.put("version", _sdkVersion);

		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(jObj);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		try {
			JSONObject root = new JSONObject(resData);
			UjLog.LogInfo(root.toString());
			JSONObject svrcb = root.getJSONObject("SVRCB");
			JSONObject servertimeObj = svrcb.getJSONObject("0");
			if (Integer.parseInt(servertimeObj.getString("reply")) == 56) {
				ServiceReplyResolver.ErrorResolve(servertimeObj);
				return;
			}
			JSONObject result = svrcb.getJSONObject("1");
			int status = Integer.parseInt(result.getString("status"));
			if (status != 0) {
				return;
			}

			int version = result.getInt("version");
			// A returned version of 0 creates an empty host record and reports only the ID and
			// version, e.g. {"h1", "0"}.
			if (version == 0) {
				HostInfoManager.Instance().CreateEmtpyHostInfo(_hostID);
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT,
						RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO,
						new String[] { _hostID, "" + version });
				return;
			}
			// With a non-zero version but either field missing, the agent gets a two-element array
			// such as {"h1", "3"} and HostInfoManager is not updated.
			if (!result.has("information") || !result.has("recentImage")) {
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT,
						RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO,
						new String[] { _hostID, "" + version });
				return;
			}
			String _information = result.getString("information");
			String _recentImage = result.getString("recentImage");

			// The local copy is updated only when both fields are present, and the agent then
			// receives four elements: ID, version, information and recent image.
			HostInfoManager.Instance().UpdateHostInfo(_hostID, _information, _recentImage, version);
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT,
					RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO,
					new String[] { _hostID, "" + version, _information, _recentImage });
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void OnNetError(String error) {
		
	}
	
	@Override
	public void OnResponseCodeError(String msg, int RC) {

	}
}
