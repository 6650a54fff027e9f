/*
 * Sends a host-information commit to the server and reports the outcome to the real-time voice
 * agent. GetTransmitData builds the request from args, with the host ID first and the information
 * text second. OnNetReply parses the reply under SVRCB and hands a reply code of 56 to
 * ServiceReplyResolver. Otherwise it sends REAL_TIME_VOICE_PLATFORM_COMMIT_INFO_RESULT with "0"
 * for a non-zero status, or with "1" after HostInfoManager saves its temporary information.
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

public class CommitHostInfo extends NetTaskHandlerBaseForMars {
	public CommitHostInfo(int id) {
		super(id);
	}

	@Override
	public String GetTransmitData() {
		// args must hold at least two entries: index 0 is the host ID and index 1 the information
		// string.
		String _hostID = args[0];
		String _information = args[1];

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("cmd", 103);
			jObj.put("session", LoginMgr.Instance().GetLoginSession());
			jObj.put("action", 2);
			jObj.put("hostID", _hostID);
			jObj.put("information", _information);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		// If any put throws, the error is logged and the object built so far is still posted.
		return GetPostData(jObj);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		try {
			JSONObject root = new JSONObject(resData);
			JSONObject svrcb = root.getJSONObject("SVRCB");
			JSONObject servertimeObj = svrcb.getJSONObject("0");
			// Entry "0" carries the reply code and entry "1" the command result; parseInt requires
			// the reply value to be a numeric string.
			if (Integer.parseInt(servertimeObj.getString("reply")) == 56) {
				ServiceReplyResolver.ErrorResolve(servertimeObj);
				return;
			}
			JSONObject result = svrcb.getJSONObject("1");
			int status = Integer.parseInt(result.getString("status"));
			if (status != 0) {
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT,
						RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_COMMIT_INFO_RESULT, new String[] { "0" });
				return;
			}

			// SaveTempInformation takes no arguments, so the information just committed is not
			// passed to it; only a zero status reaches this call, and it runs before the "1"
			// result is sent.
			HostInfoManager.Instance().SaveTempInformation();
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT,
					RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_COMMIT_INFO_RESULT, new String[] { "1" });
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	/**
	 * Network and response-code errors are ignored here, so no COMMIT_INFO_RESULT message is sent
	 * for them.
	 */
	@Override
	public void OnNetError(String error) {

	}

	@Override
	public void OnResponseCodeError(String msg, int RC) {

	}

}
