/*
 * Asks the service (command 40) which account belongs to a hashed account id, and stores the
 * result in LoginMgr when the reply names platform 9. GetTransmitData sends args[0] as the session
 * and args[1] as field f. OnNetReply decrypts the reply, parses it with ReplyDataHandler, then
 * calls LoginMgr.LoginByHashAccountId. That last call runs even after an error reply, a nonzero
 * status or a caught JSONException.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdHandler extends NetTaskHandlerBaseForMars {
	/**
	 * Holds the status from the last reply this handler parsed. A reply with code 56 leaves it at
	 * its earlier value.
	 */
	int status;
	String platformID = null;
	String replyType = null;
	private String replyToken = null;
	
	public RequestHashedAccountIdHandler(int taskNum) {
		super(taskNum);
	}

	@Override
	public String GetTransmitData() {
		// args needs at least two entries, or an ArrayIndexOutOfBoundsException is thrown before
		// any JSON is built.
		String mySession = args[0];
		String myMd5AccountID = args[1];
		JSONObject a_JsonSend = new JSONObject();
		try {
			a_JsonSend.put("cmd", 40);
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
		// resData is overwritten with the decrypted text, so anything that reads resData later
		// sees plaintext.
		resData = NetworkDefine.Decrypt_Reply(resData);
		UjLog.LogInfo("ResData : " + resData);
		ReplyDataHandler(resData);

		// Runs after ReplyDataHandler, so the login step sees any ids that were just stored in
		// LoginMgr.
		LoginMgr.Instance().LoginByHashAccountId();
	}

	public void ReplyDataHandler(String replyData) {
		try {

			// Only entry "0" under SVRCB is read. If either object is missing, a JSONException
			// lands in the catch below and no LoginMgr field changes.
			JSONObject a_jsonReply = new JSONObject(replyData)
					.getJSONObject("SVRCB").getJSONObject("0");
			
			replyType = a_jsonReply.getString("reply");
			// The reply code arrives as a string. Code 56 goes to ErrorResolve, and the status and
			// platform checks are skipped. A non-numeric value throws NumberFormatException, which
			// the JSONException catch does not handle.
			if (Integer.parseInt(replyType) == 56) {
				ServiceReplyResolver.ErrorResolve(a_jsonReply);
            } else {
            	status = Integer.parseInt(a_jsonReply.getString("status"));
                // A nonzero status is resolved and no account field is set.
                if (status != 0) {
                    ServiceReplyResolver.StatusResolve(a_jsonReply);
                    return;
                }

                platformID = a_jsonReply.getString("platformId");
                if (Integer.parseInt(platformID) == 9) { //9 : Onclick
                    // Keys "0", "1" and "2" feed the account, player and new-account setters. The
                    // same "0" and "1" values are copied into the Sys fields below.
                    LoginMgr.Instance().SetAccountID(a_jsonReply.getString("0"));
                    LoginMgr.Instance().SetPlayerID(a_jsonReply.getString("1"));
                    LoginMgr.Instance().SetIsNewAccount(a_jsonReply.getString("2"));
                    
                    LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
                    LoginMgr.Instance().SetSysAccount(a_jsonReply.getString("0"));
        			LoginMgr.Instance().SetSysPlayerID(a_jsonReply.getString("1"));
        			LoginMgr.Instance().SetSysPribevanUID("");

                    UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
                    UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
                    UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
                } else {
                    UjLog.LogErr("NG... platform is not onclick" + " (platformID = " + platformID + ")");
                }
			}
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
}
