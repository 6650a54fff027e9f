/*
 * Asks for a verification code with command 92, action 1, sending only the LoginMgr session and
 * using no args. The reply is handled exactly like the bind-start request. Code 56 in SVRCB entry
 * "0" goes to ErrorResolve. A nonzero status in entry "1" is passed to SendSendVerifyCodeResult.
 * Status 0 stores verifyCodeExpiryTime, broadcasts the status, then reports 0.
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

public class RequestTelephoneVerifyPass extends NetTaskHandlerBaseForMars {
	public RequestTelephoneVerifyPass(int taskNum) {
		super(taskNum);
	}

	@Override
	public String GetTransmitData() {
		JSONObject a_JsonSend = new JSONObject();
		try {
			a_JsonSend.put("cmd", 92);
			a_JsonSend.put("session", LoginMgr.Instance().GetLoginSession());
			a_JsonSend.put("action", 1);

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

			// Code 56 returns before entry "1" is read, so no result is sent.
			if (Integer.parseInt(a_JsonCheck0.getString("reply")) == 56) {
				ServiceReplyResolver.ErrorResolve(a_JsonCheck0);
				return;
			}
			
			JSONObject a_Json1 = a_JsonServiceAll.getJSONObject("1");
			int a_iTVStatus = Integer.parseInt(a_Json1.getString("status"));
			if (a_iTVStatus != 0) {
				// A nonzero status is forwarded as-is, and the stored expiry is left unchanged.
				TelephoneVerify.Instance().SendSendVerifyCodeResult(a_iTVStatus);
				return;
			}
			//驗證碼有效期限更新
			int a_iVerifyCodeExpiryTime = Integer.parseInt(a_Json1.getString("verifyCodeExpiryTime"));
			TelephoneVerify.Instance().SetVerifyCodeExpiryTime(a_iVerifyCodeExpiryTime);
			TelephoneVerify.Instance().SendTelephoneVerifyStatus();
			// a_iTVStatus is always 0 at this point, so the success result is 0.
			TelephoneVerify.Instance().SendSendVerifyCodeResult(a_iTVStatus);
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}

}
