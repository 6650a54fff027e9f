/*
 * Starts a telephone bind by sending args[0] as telephoneNumber with command 90, action 1. The
 * session comes from LoginMgr. SVRCB entry "0" is checked for code 56, and entry "1" holds the
 * status. On status 0, the returned code expiry is stored and broadcast. SendSendVerifyCodeResult
 * receives the raw status on both paths, so listeners get 0 on success and the service's nonzero
 * code on failure.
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

public class RequestStartTelephoneBind extends NetTaskHandlerBaseForMars {
	public RequestStartTelephoneBind(int taskNum) {
		super(taskNum);
	}

	@Override
	public String GetTransmitData() {
		// args[0] is the phone number, so args must not be empty.
		String myPhoneNumber = args[0];
		JSONObject a_JsonSend = new JSONObject();
		try {
			a_JsonSend.put("cmd", 90);
			a_JsonSend.put("session", LoginMgr.Instance().GetLoginSession());
			a_JsonSend.put("action", 1);
			a_JsonSend.put("telephoneNumber", myPhoneNumber);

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

			// Code 56 returns before entry "1" is read, and no result is sent.
			if (Integer.parseInt(a_JsonCheck0.getString("reply")) == 56) {
				ServiceReplyResolver.ErrorResolve(a_JsonCheck0);
				return;
			}
			
			JSONObject a_Json1 = a_JsonServiceAll.getJSONObject("1");
			int a_iTVStatus = Integer.parseInt(a_Json1.getString("status"));
			if (a_iTVStatus != 0) {
				// A failure passes its status code through and leaves the stored expiry unchanged.
				TelephoneVerify.Instance().SendSendVerifyCodeResult(a_iTVStatus);
				return;
			}
			//成功開始綁定 -> 驗證碼有效期限更新
			int a_iVerifyCodeExpiryTime = Integer.parseInt(a_Json1.getString("verifyCodeExpiryTime"));
			// The expiry is stored before SendTelephoneVerifyStatus so the broadcast carries it.
			// The status sent afterwards is always 0 here.
			TelephoneVerify.Instance().SetVerifyCodeExpiryTime(a_iVerifyCodeExpiryTime);
			TelephoneVerify.Instance().SendTelephoneVerifyStatus();
			TelephoneVerify.Instance().SendSendVerifyCodeResult(a_iTVStatus);
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
}
