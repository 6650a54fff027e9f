/*
 * Fetches the full telephone-verification state with command 88, using the LoginMgr session, and
 * copies it into TelephoneVerify. SVRCB entry "0" is checked for code 56 first. Entry "1" supplies
 * six numeric strings: bind flag, bind fail count, fail time, fail history, code expiry and pass
 * time. All six are parsed before any setter runs, and SendTelephoneVerifyStatus is called once
 * after every value is stored.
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

public class RequestTelephoneVerifyStatus extends NetTaskHandlerBaseForMars {
	public RequestTelephoneVerifyStatus(int taskNum) {
		super(taskNum);
	}

	@Override
	public String GetTransmitData() {
		JSONObject a_JsonSend = new JSONObject();
		try {
			a_JsonSend.put("cmd", 88);
			a_JsonSend.put("session", LoginMgr.Instance().GetLoginSession());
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

			// Code 56 returns before entry "1" is read, and no status is broadcast.
			if (Integer.parseInt(a_JsonCheck0.getString("reply")) == 56) {
				ServiceReplyResolver.ErrorResolve(a_JsonCheck0);
				return;
			}

			JSONObject a_Json1 = a_JsonServiceAll.getJSONObject("1");
			// Each field is read as a string and parsed. A missing key throws JSONException, and a
			// non-numeric value throws NumberFormatException. Either one stops the method before
			// TelephoneVerify changes.
			int a_iIsBind = Integer.parseInt(a_Json1.getString("bind"));
			int a_iBindFailCount = Integer.parseInt(a_Json1.getString("bindFailCount"));
			int a_iBindFailTime = Integer.parseInt(a_Json1.getString("bindFailTime"));
			int a_iBindFailHistory = Integer.parseInt(a_Json1.getString("bindFailHistory"));
			int a_iVerifyCodeExpiryTime = Integer.parseInt(a_Json1.getString("verifyCodeExpiryTime"));
			int a_iPassTime = Integer.parseInt(a_Json1.getString("passTime"));
			
			//回傳電話認證總狀態
			if(a_iIsBind == 1) {
				TelephoneVerify.Instance().SetBindStatus(true);
			} else {
				TelephoneVerify.Instance().SetBindStatus(false);
			}
			TelephoneVerify.Instance().SetBindFailCount(a_iBindFailCount);
			TelephoneVerify.Instance().SetBindFailTime(a_iBindFailTime);
			TelephoneVerify.Instance().SetVerifyCodeExpiryTime(a_iVerifyCodeExpiryTime);
			TelephoneVerify.Instance().SetPassTime(a_iPassTime);
			TelephoneVerify.Instance().SetBindFailHistory(a_iBindFailHistory);
			// The broadcast comes after all six setters, so listeners see one consistent snapshot.
			TelephoneVerify.Instance().SendTelephoneVerifyStatus();
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
}
