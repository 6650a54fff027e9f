/*
 * Sends a verification code with command 92, action 2, which follows the action 1 request of the
 * same command. On success it stores the returned pass time in TelephoneVerify. The session comes
 * from LoginMgr. SVRCB entry "0" is checked for code 56, and entry "1" holds the status. Unlike
 * the bind request, this leaves the bind flag alone.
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

public class RequestDoTelephoneVerifyPass extends NetTaskHandlerBaseForMars {
	public RequestDoTelephoneVerifyPass(int taskNum) {
		super(taskNum);
	}

	@Override
	public String GetTransmitData() {
		// args must hold the code at index 0.
		String myVerifyCode = args[0];
		JSONObject a_JsonSend = new JSONObject();
		try {
			a_JsonSend.put("cmd", 92);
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

			// Code 56 returns before entry "1" is read, and no pass result is sent.
			if (Integer.parseInt(a_JsonCheck0.getString("reply")) == 56) {
				ServiceReplyResolver.ErrorResolve(a_JsonCheck0);
				return;
			}
			
			JSONObject a_Json1 = a_JsonServiceAll.getJSONObject("1");
			int a_iTVStatus = Integer.parseInt(a_Json1.getString("status"));
			if (a_iTVStatus != 0) {
				// A nonzero status sends false and leaves pass time and expiry as they were.
				TelephoneVerify.Instance().SendRequestPassResult(false);
				return;
			}
			//成功跳過帳號綁定
			int a_iPassTime = Integer.parseInt(a_Json1.getString("passTime"));
			// The pass time and a zero expiry are set before SendTelephoneVerifyStatus, so the
			// broadcast includes them. The true result is sent last.
			TelephoneVerify.Instance().SetPassTime(a_iPassTime);
			TelephoneVerify.Instance().SetVerifyCodeExpiryTime(0);
			TelephoneVerify.Instance().SendTelephoneVerifyStatus();
			TelephoneVerify.Instance().SendRequestPassResult(true);
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
}
