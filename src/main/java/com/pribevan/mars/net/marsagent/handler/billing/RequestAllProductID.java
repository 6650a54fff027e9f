/*
 * Fetches the list of product IDs registered for this app and hands them to GoogleIABPlugin for
 * consumption. The request carries the app's package name from the MarsMain context and the key
 * passed in args[0]. On a zero status, the reply's list object is flattened into an ArrayList,
 * stored as the recheck SKU list and then consumed. Status 67022 instead disposes the plugin and
 * sends its key-mismatch event.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAllProductID extends NetTaskHandlerBaseForMars {

	public RequestAllProductID(int id) {
		super(id);
	}
	
	@Override
	public String GetTransmitData() {
		String googleKey = args[0];

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("cmd", 67);
			jObj.put("session", LoginMgr.Instance().GetLoginSession());
			jObj.put("action", 6);
			// The package name is read from MarsMain's context, so that context must be available
			// when the request is built.
			jObj.put("packageName", MarsMain.Instance().GetContext().getPackageName());
			jObj.put("googleRSAKey", googleKey);

		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(jObj);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		try {
			JSONObject root = new JSONObject(resData);
			JSONObject svrcb = root.getJSONObject("SVRCB");
			JSONObject servertimeObj = svrcb.getJSONObject("0");
			if (Integer.parseInt(servertimeObj.getString("reply")) == 56) {
				ServiceReplyResolver.ErrorResolve(servertimeObj);
				return;
			}

			JSONObject result = svrcb.getJSONObject("1");
			int status = Integer.parseInt(result.getString("status"));
			if (status != 0) {
				// RSA key does not match the one on the server
				if (status == 67022) {
					// Dispose runs before the event is sent; any other non-zero status returns
					// without notifying anyone.
					GoogleIABPlugin.Instance().DoDispose();
					GoogleIABPlugin.Instance().SendRSAKeyNotMatchEvent();
				}
				return;
			}
			
			JSONObject list = result.getJSONObject("list");
			// Only the values of list are kept and its keys are dropped; the order follows
			// JSONObject key iteration, which need not match the order in the reply text.
			Iterator<String> index = list.keys();
			ArrayList<String> idList = new ArrayList<String>();
			while(index.hasNext()){
				idList.add(list.getString(index.next()));
			}
			
			UjLog.LogInfo("start consume all items");

			// The recheck list is set before consumeItems is called; an empty list object passes
			// an empty ArrayList to both calls.
			GoogleIABPlugin.Instance().SetRecheckSkuList(idList);
			GoogleIABPlugin.Instance().consumeItems(idList);

		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void OnNetError(String error) {

	}
	
	@Override
	public void OnResponseCodeError(String msg, int RC) {

	}
}
