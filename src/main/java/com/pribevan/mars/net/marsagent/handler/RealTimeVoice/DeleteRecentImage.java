/*
 * Asks the server to delete one recent image of a host and, on success, removes it locally as
 * well. GetTransmitData stores the host ID and file name in fields and sends them with action 3.
 * OnNetReply reads those same fields, so GetTransmitData must have run first on the same instance.
 * The agent receives REAL_TIME_VOICE_PLATFORM_DELETE_RECENT_IMAGE_RESULT with "1" on success or
 * "0" for a non-zero status.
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

public class DeleteRecentImage extends NetTaskHandlerBaseForMars {
	public DeleteRecentImage(int id) {
		super(id);
	}
	
	//Delete same filename from server
	String _hostID = "";
	/**
	 * Both values are fields rather than locals because OnNetReply needs the request's host ID and
	 * file name to update HostInfoManager.
	 */
	String _fileName = "";

	@Override
	public String GetTransmitData() {
		_hostID = args[0];
		_fileName = args[1];

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("cmd", 103);
			jObj.put("session", LoginMgr.Instance().GetLoginSession());
			jObj.put("action", 3);
			jObj.put("hostID", _hostID);
			jObj.put("fileName", _fileName);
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
			// The whole parsed reply is logged before any field is checked.
			UjLog.LogInfo(root.toString());
			JSONObject svrcb = root.getJSONObject("SVRCB");
			JSONObject servertimeObj = svrcb.getJSONObject("0");
			// A reply code of 56 goes to ServiceReplyResolver, and no result message is sent to
			// the agent.
			if (Integer.parseInt(servertimeObj.getString("reply")) == 56) {
				ServiceReplyResolver.ErrorResolve(servertimeObj);
				return;
			}
			JSONObject result = svrcb.getJSONObject("1");
			int status = Integer.parseInt(result.getString("status"));
			if (status != 0) {
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT,
						RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_DELETE_RECENT_IMAGE_RESULT, new String[] { "0" });
				return;
			}
			
			// Local removal happens only after the server reports status 0, so a failed delete
			// does not reach HostInfoManager.
			HostInfoManager.Instance().DeleteRecentImage(_hostID, _fileName);
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT,
					RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_DELETE_RECENT_IMAGE_RESULT, new String[] { "1" });
		}catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	/**
	 * Errors that occur before a reply arrives produce no result message.
	 */
	@Override
	public void OnNetError(String error) {

	}
	
	@Override
	public void OnResponseCodeError(String msg, int RC) {

	}
}
