/*
 * Sends a store purchase's signature and original JSON to the server for verification, then drives
 * the next billing step from the answer. On failure it shows a toast and records the failure in
 * GoogleIABPlugin so processing continues. It also sends GOOGLE_PLATFORM_VERIFY_FAIL_MSG with the
 * status to target "2". On success it starts consuming the purchase, reports the order-list count
 * when no purchases remain, and logs a Facebook checkout event for the product.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import android.os.Bundle;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBillingVerify extends NetTaskHandlerBaseForMars {

	public RequestBillingVerify(int id) {
		super(id);
	}
	
	@Override
	public String GetTransmitData() {
		// args[0] is the signature and args[1] the purchase JSON, which is sent unchanged as
		// originalJson.
		String signature = args[0];
		String jsonData = args[1];

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("cmd", 67);
			jObj.put("session", LoginMgr.Instance().GetLoginSession());
			jObj.put("action", 2);
			jObj.put("signature", signature);
			jObj.put("originalJson", jsonData);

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
				// The wait indicator is dismissed here because this path returns early, before
				// ServiceReplyResolver takes over.
				WaitProgress.Instance().DismissProgress();
				ServiceReplyResolver.ErrorResolve(servertimeObj);
				return;
			}

			JSONObject result = svrcb.getJSONObject("1");
			int status = Integer.parseInt(result.getString("status"));
			if (status != 0) {
				// Status 67013 only adds a log line; it still takes the same failure path as every
				// other non-zero status.
				if (status == 67013) {
					UjLog.LogErr("STATUS_UPDATE_UJ_ORDER_FAIL (code = " + status + ")");
				}
				UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail"));
				
				// The status is passed as the raw string from the reply, not as the parsed int.
				GoogleIABPlugin.Instance().RecordVerifyFailAndContinue(result.getString("status"));
				MarsMain.Instance().SendMessage("2",
						GooglePlatform.GOOGLE_PLATFORM_VERIFY_FAIL_MSG, new String[] { "" + status });
				return;
			}

			// The purchase-list count below is read right after this call returns.
			GoogleIABPlugin.Instance().doConsumeAsync();
			
			// A count of 0 or less sends the server's orderListCount string to target "2"; while
			// purchases remain, no count is sent.
			if (GoogleIABPlugin.Instance().GetPurchaseListCount() <= 0) {
				MarsMain.Instance().SendMessage("2",
						GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST,
						new String[] { result.getString("orderListCount") });
			}
			// A missing partyTrack or productId throws JSONException after the consume and count
			// steps have already run, so only the Facebook event is skipped.
			JSONObject partyTrack = result.getJSONObject("partyTrack");
			String productId = partyTrack.getString("productId");
			Bundle bd = new Bundle();
			bd.putString("fb_content_type", "product");
			bd.putString("fb_content_id", productId);
			bd.putInt("fb_num_items", 1);
			bd.putInt("fb_payment_info_available", 1);
			// The event always reports one item priced in TWD, whichever product was bought.
			bd.putString("fb_currency", "TWD");
			FacebookPlugin.Instance().LogEvent("fb_mobile_initiated_checkout", bd);
			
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
