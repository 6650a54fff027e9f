/*
 * Sends a mobile-mail account and password (command 80) and reacts to the service's verdict, which
 * the resolver treats as CREATE_ACCOUNT. GetTransmitData sends args[0] as the session and args[2]
 * as the password, and keeps args[1] in UJAccount, where it is used for logging. ReplyDataHandler
 * looks through the SVRCB entries "0", "1" and so on for one with reply 801. Its status and API
 * code choose between StatusResolve, MobileMailErrorResolver and, on success, a toast and a
 * login-screen dialog.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MobileMailErrorResolver;
import com.pribevan.mars.net.marsagent.MobileMailPlatformCode;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMobileMailAccountHandler extends NetTaskHandlerBaseForMars {

	/**
	 * Set from args[1] on each GetTransmitData call and read only by the log line there.
	 */
	private String UJAccount = "";
	
	public RequestMobileMailAccountHandler(int taskNum) {
		super(taskNum);
	}

	@Override
	public String GetTransmitData() {
		// args needs three entries: session, account and password.
		String mySession = args[0];
		UJAccount = args[1];
		String myUJPassword = args[2];
		
		UjLog.LogInfo("UJAccount : " + UJAccount);
		
		JSONObject a_JsonSend = new JSONObject();
		try {
			a_JsonSend.put("cmd", 80);
			a_JsonSend.put("session", mySession);
			a_JsonSend.put("mobilemailaccount", UJAccount);
			a_JsonSend.put("mobilemailpassword", myUJPassword);
			
		} catch (JSONException e) {
			e.printStackTrace();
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
		UjLog.LogInfo("ResData : " + resData);
		ReplyDataHandler(resData);
	}

	public void ReplyDataHandler(String replyData) {
		try {
			// Entries under SVRCB are keyed by decimal index strings. A missing SVRCB throws and
			// is caught below.
			JSONObject a_jsonReply = new JSONObject(replyData).getJSONObject("SVRCB");
			int count = 0;
			boolean isEndIndex = false;
			// The loop stops at the first absent index, or after one 801 entry is handled.
			// Example: entry 0 has reply 56 and entry 1 has reply 801 with status 0. Index 0 is
			// skipped, index 1 is handled, and the loop ends. With no 801 entry, it stops at the
			// first missing index and does nothing.
			while (isEndIndex == false) {
				if (a_jsonReply.has(Integer.toString(count))) {
					JSONObject a_jsonThistReply = a_jsonReply.getJSONObject(Integer.toString(count));
					// getInt takes a number or a numeric string. Status, by contrast, is read as a
					// string and parsed.
					if (a_jsonThistReply.getInt("reply") == 801) {
						if (Integer.parseInt(a_jsonThistReply.getString("status")) != 0) {
							ServiceReplyResolver.StatusResolve(a_jsonThistReply);
							return;
						} else {
							String apiCode = a_jsonThistReply.getString("code");
							UjLog.LogInfo("API Reply Code : " + apiCode);
							
							// DoResolve receives every API code, the success code included, before
							// the success branch below runs.
							MobileMailErrorResolver.DoResolve(MobileMailPlatform.CREATE_ACCOUNT, apiCode);

			    			if (apiCode.equals(MobileMailPlatformCode.SUCCESS)) {
			    				UjTools.SafeToast(UjTools.GetStringResource("mailauthtoast"));
			    				//登入場景才有此彈窗
			    				if (LoginMgr.Instance().IsLoginUI()) {
			    					// Confirming switches to the mobile-mail account login frame.
			    					// Cancelling does nothing.
			    					UjAlertDialog.Event event = new UjAlertDialog.Event() {
										@Override
										public void OnConfirm() {
											ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN);
										}
			
										@Override
										public void OnCancel() {
											
										}
									};
			    					UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailgoregist"), event, UjAlertDialog.Type.ConfirmOnly);
			    				}
			    			}
						}
					} else {
						// not the reply we want, look at the next index
						count++;
						// Only non-801 entries advance count. Skipping the isEndIndex assignment
						// below is what keeps the loop going.
						continue;
					}
				}
				isEndIndex = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
