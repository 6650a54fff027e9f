/*
 * Creates a server-side order for an item and, on success, starts the store purchase for it.
 * GetTransmitData sends the item, server, character and extra information from args, with a fixed
 * platform value of 1. The reply-56 path, non-zero-status path, network-error path and
 * response-code-error path all clear GoogleIABPlugin's try-to-purchase flag. The first two of
 * these also dismiss the wait indicator. On status 0, the returned product ID and order ID go to
 * DoPurchase.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUJOrder extends NetTaskHandlerBaseForMars {

	public RequestUJOrder(int id) {
		super(id);
	}
	
	@Override
	public String GetTransmitData() {
		// args needs five entries, in order: item ID, server ID, character ID, character name,
		// extra information.
		String itemID = args[0];
		String serverID = args[1];
		String charID = args[2];
		String charName = args[3];
		String ex_Info = args[4];

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("cmd", 67);
			jObj.put("session", LoginMgr.Instance().GetLoginSession());
			jObj.put("action", 1);
			// itemId is sent as a number, so args[0] must be a decimal integer string; otherwise
			// Integer.valueOf throws NumberFormatException.
			jObj.put("itemId", Integer.valueOf(itemID));
			jObj.put("serverID", serverID);
			jObj.put("characterID", charID);
			jObj.put("characterName", charName);
			jObj.put("extraInformation", ex_Info);
			jObj.put("platform", 1);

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
				GoogleIABPlugin.Instance().SetTryToPurchase(false);
				WaitProgress.Instance().DismissProgress();
				ServiceReplyResolver.ErrorResolve(servertimeObj);
				return;
			}

			JSONObject result = svrcb.getJSONObject("1");
			int status = Integer.parseInt(result.getString("status"));
			if (status != 0) {
				GoogleIABPlugin.Instance().SetTryToPurchase(false);
				WaitProgress.Instance().DismissProgress();
				// Status 67005 only adds a log line; every non-zero status has already cleared the
				// flag and dismissed the indicator, and then shows the CreateOrderFail toast.
				if (status == 67005) {
					UjLog.LogErr("STATUS_CREATE_UJ_ORDER_FAIL (code = " + status + ")");
				}
				UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail"));
				return;
			}
			String ujOrderId = result.getString("ujOrderId");
			String productID = result.getString("productId");
			// The purchase starts only if the plugin reports it is initialised; otherwise nothing
			// further happens here and the flag is left as it was.
			if (GoogleIABPlugin.Instance().IsInited()) {
				GoogleIABPlugin.Instance().DoPurchase(productID, ujOrderId);
			}

		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void OnNetError(String error) {
		// Network and response-code errors clear the flag but do not dismiss the wait indicator.
		GoogleIABPlugin.Instance().SetTryToPurchase(false);
	}
	
	@Override
	public void OnResponseCodeError(String msg, int RC) {
		GoogleIABPlugin.Instance().SetTryToPurchase(false);
	}
}
