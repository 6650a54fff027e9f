/*
 * Asks the server for a character's order-list count and forwards it to target "2" as
 * GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST. RequestBillingVerify sends this same message after a
 * verified purchase. The request takes the server ID, character ID and character name from
 * args[0], args[1] and args[2].
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUJOrderList extends NetTaskHandlerBaseForMars {

	public RequestUJOrderList(int id) {
		super(id);
	}
	
	@Override
	public String GetTransmitData() {
		String serverID = args[0];
		String charID = args[1];
		String charName = args[2];

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("cmd", 67);
			jObj.put("session", LoginMgr.Instance().GetLoginSession());
			jObj.put("action", 5);
			jObj.put("serverID", serverID);
			jObj.put("characterID", charID);
			jObj.put("characterName", charName);

		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(jObj);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		// The reply is logged after Decrypt_Reply and before parsing, so a reply that fails to
		// parse still appears in the log.
		UjLog.LogInfo(resData);
		try {
			JSONObject root = new JSONObject(resData);
			JSONObject svrcb = root.getJSONObject("SVRCB");
			JSONObject servertimeObj = svrcb.getJSONObject("0");
			// Reply code 56 goes to ServiceReplyResolver; a non-zero status below returns with no
			// message.
			if (Integer.parseInt(servertimeObj.getString("reply")) == 56) {
				ServiceReplyResolver.ErrorResolve(servertimeObj);
				return;
			}

			JSONObject result = svrcb.getJSONObject("1");
			int status = Integer.parseInt(result.getString("status"));
			if (status != 0)
				return;
			
			// orderListCount is read with getString and forwarded unchanged, e.g. a reply value of
			// 3 arrives as "3".
			MarsMain.Instance().SendMessage("2",
			GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST,
			new String[] { result.getString("orderListCount") });
			

		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	/**
	 * Errors that occur before a reply arrives send nothing, so the receiver gets no count in that
	 * case.
	 */
	@Override
	public void OnNetError(String error) {

	}

	@Override
	public void OnResponseCodeError(String msg, int RC) {

	}
}
