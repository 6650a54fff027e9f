/*
 * Runs the same hashed-id login exchange as command 40, but as command 69. The platform 9 reply
 * here also carries a password at key "3" and a password version at key "4". GetTransmitData sends
 * args[0] as the session and args[1] as field f. OnNetReply decrypts, parses with
 * ReplyDataHandler, then calls LoginMgr.LoginByHashAccountId whatever the parse found. A parse
 * that reports a new account also sets the static LoginMgr.ShowSuccessFrame flag.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdV2Handler extends NetTaskHandlerBaseForMars {
	int status;
	String platformID = null;
	String replyType = null;
	private String replyToken = null;
	String secret = null;
	
	public RequestHashedAccountIdV2Handler(int taskNum) {
		super(taskNum);
	}

	@Override
	public String GetTransmitData() {
		// args needs at least two entries, or an ArrayIndexOutOfBoundsException is thrown before
		// the request is built.
		String mySession = args[0];
		String myMd5AccountID = args[1];
		JSONObject a_JsonSend = new JSONObject();
		try {
			a_JsonSend.put("cmd", 69);
			a_JsonSend.put("session", mySession);
			a_JsonSend.put("f", myMd5AccountID);
			a_JsonSend.put("os", 1);
			a_JsonSend.put("regid", "NOREGID");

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
		// Replaces resData with its decrypted form before it is logged and parsed.
		resData = NetworkDefine.Decrypt_Reply(resData);
		UjLog.LogInfo("ResData : " + resData);
		ReplyDataHandler(resData);

		LoginMgr.Instance().LoginByHashAccountId();
	}

	public void ReplyDataHandler(String replyData) {
		try {

			// A missing SVRCB or "0" entry throws JSONException, which is caught below before any
			// LoginMgr setter runs.
			JSONObject a_jsonReply = new JSONObject(replyData)
					.getJSONObject("SVRCB").getJSONObject("0");
			
			replyType = a_jsonReply.getString("reply");
			// Code 56 goes to ErrorResolve, and status and platform are not read.
			if (Integer.parseInt(replyType) == 56) {
				ServiceReplyResolver.ErrorResolve(a_jsonReply);
            } else {
            	status = Integer.parseInt(a_jsonReply.getString("status"));
                // StatusResolve takes any nonzero value. Returning here leaves account data from
                // any earlier login untouched.
                if (status != 0) {
                    ServiceReplyResolver.StatusResolve(a_jsonReply);
                    return;
                }

                platformID = a_jsonReply.getString("platformId");
                if (Integer.parseInt(platformID) == 9) { //9 : Onclick
                    LoginMgr.Instance().SetAccountID(a_jsonReply.getString("0"));
                    LoginMgr.Instance().SetPlayerID(a_jsonReply.getString("1"));
                    LoginMgr.Instance().SetIsNewAccount(a_jsonReply.getString("2"));
                    // The setters run in order, so a reply missing key "3" ends in the catch after
                    // account, player and new-account are written but before the URL, Sys fields
                    // and password version.
                    LoginMgr.Instance().SetOnClickPassword(a_jsonReply.getString("3"));
                    
                    LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
                    LoginMgr.Instance().SetSysAccount(a_jsonReply.getString("0"));
        			LoginMgr.Instance().SetSysPlayerID(a_jsonReply.getString("1"));
        			LoginMgr.Instance().SetSysPribevanUID("");

        			if (null != a_jsonReply.getString("4")) {
        				// Key "4" is written to both the session and the Sys password version.
        				LoginMgr.Instance().SetPasswordVersion(a_jsonReply.getString("4"));
        				LoginMgr.Instance().SetSysPasswordVersion(a_jsonReply.getString("4"));
        			}
        			
        			UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
                    UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
                    UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
                    // ShowSuccessFrame is static. This class only ever sets it to true and never
                    // clears it.
                    if (LoginMgr.Instance().IsNewAccount()){
                        LoginMgr.ShowSuccessFrame = true;
                    }

                } else {
                    UjLog.LogErr("NG... platform is not onclick" + " (platformID = " + platformID + ")");
                }
			}
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
}
