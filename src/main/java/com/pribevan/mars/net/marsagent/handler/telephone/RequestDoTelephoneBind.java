/*
 * Sends a verification code with command 90, action 2, which completes the bind started by the
 * action 1 request. The session comes from LoginMgr, and the outcome is recorded in
 * TelephoneVerify. SVRCB entry "0" is checked for code 56 first, and entry "1" carries the bind
 * status. On status 0, the pass time, the bind flag and a zero code expiry are stored, then the
 * status and a true result are broadcast. Any other status only sends a false result.
 */
package com.pribevan.mars.net.marsagent.handler.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDoTelephoneBind extends NetTaskHandlerBaseForMars {
	public RequestDoTelephoneBind(int taskNum) {
		super(taskNum);
	}

	@Override
	public String GetTransmitData() {
		// args[0] is the code, so args must not be empty.
		String myVerifyCode = args[0];
		JSONObject a_JsonSend = new JSONObject();
		try {
			a_JsonSend.put("cmd", 90);
			a_JsonSend.put("session", LoginMgr.Instance().GetLoginSession());
			a_JsonSend.put("action", 2);
			a_JsonSend.put("verifyCode", myVerifyCode);

		} catch (JSONException e) {
        	UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
		
		return GetPostData(a_JsonSend);
	}

	@Override
	public void OnNetError(String errorMsg) {
		
	}

	@Override
	public void OnResponseCodeError(String errorMsg, int errorNo) {
		
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		try {
			JSONObject a_JsonServiceAll = new JSONObject(resData).getJSONObject("SVRCB");

			JSONObject a_JsonCheck0 = a_JsonServiceAll.getJSONObject("0");

			// Code 56 ends processing before entry "1" is read, so neither a result nor a status
			// is sent.
			if (Integer.parseInt(a_JsonCheck0.getString("reply")) == 56) {
				ServiceReplyResolver.ErrorResolve(a_JsonCheck0);
				return;
			}
			
			JSONObject a_Json1 = a_JsonServiceAll.getJSONObject("1");
			int a_iTVStatus = Integer.parseInt(a_Json1.getString("status"));
			if (a_iTVStatus != 0) {
				// A failed bind changes no TelephoneVerify state.
				TelephoneVerify.Instance().SendBindResult(false);
				return;
			}
			//綁定成功
			int a_iPassTime = Integer.parseInt(a_Json1.getString("passTime"));
			TelephoneVerify.Instance().SetPassTime(a_iPassTime);
			TelephoneVerify.Instance().SetBindStatus(true);
			// The expiry is reset to 0 once the bind succeeds. All setters run before
			// SendTelephoneVerifyStatus, so that broadcast carries the new values.
			TelephoneVerify.Instance().SetVerifyCodeExpiryTime(0);
			TelephoneVerify.Instance().SendTelephoneVerifyStatus();
			TelephoneVerify.Instance().SendBindResult(true);
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
}
