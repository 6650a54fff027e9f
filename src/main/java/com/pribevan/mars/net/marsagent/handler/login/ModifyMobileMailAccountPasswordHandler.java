/*
 * Sends a cmd 84 request that changes a mobile-mail account's password and acts on the server's
 * reply. GetTransmitData builds the JSON from the login session in LoginMgr plus the account and
 * both passwords taken from args, and GetPostData wraps it for sending. OnNetReply decrypts
 * resData and hands it to ReplyDataHandler, which walks the numbered SVRCB entries until it finds
 * reply 841. A non-zero status goes to ServiceReplyResolver. Otherwise the code goes through
 * MobileMailErrorResolver, and on success a toast is shown; while the login UI is up, a
 * confirm-only dialog then leads back to the mobile-mail login frame.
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

public class ModifyMobileMailAccountPasswordHandler extends
		NetTaskHandlerBaseForMars {
	/**
	 * Starts empty and is filled from args[1] each time GetTransmitData runs.
	 */
	private String UJAccount = "";

	public ModifyMobileMailAccountPasswordHandler(int taskID) {
		super(taskID);
	}

	@Override
	public String GetTransmitData() {
		// args needs at least four entries; the mail account comes from index 1 and the old and
		// new passwords from indexes 2 and 3.
		String account = args[0];
		UJAccount = args[1];
		String old_passwd = args[2];
		String new_passwd = args[3];

		UjLog.LogInfo("UJAccount : " + UJAccount);

		JSONObject data = new JSONObject();

		try {
			data.put("cmd", 84);
			data.put("session", LoginMgr.Instance()
					.GetLoginSession());
			data.put("mobilemailaccount", UJAccount);
			data.put("mobilemailpassword", old_passwd);
			data.put("newmobilemailpassword", new_passwd);
		} catch (JSONException e) {
			// A failed put is only printed, and the partly filled object is still posted.
			e.printStackTrace();
		}

		return GetPostData(data);
	}

	@Override
	public void OnNetReply() {
		resData = NetworkDefine.Decrypt_Reply(resData);
		UjLog.LogInfo("ResData : " + resData);
		ReplyDataHandler(resData);
	}

	/**
	 * Checks SVRCB keys "0", "1", "2" and so on in order, stopping at the first missing key or
	 * after the first reply 841; entries with other reply codes are skipped. Example: with entries
	 * "0" (reply 12) and "1" (reply 841), "0" is passed over, "1" is handled, and "2" is never
	 * checked.
	 */
	public void ReplyDataHandler(String resData) {
		String replyCode = "";
		String replyMsg = "";

		try {
			JSONObject replyData = new JSONObject(resData);
			JSONObject json_cb = replyData.getJSONObject("SVRCB");

			boolean isFinish = false;
			int i = 0;
			while (!isFinish) {

				if (json_cb.has(Integer.toString(i))) {
					JSONObject data = json_cb.getJSONObject(Integer.toString(i));

					switch (data.getInt("reply")) {
					case 841:
						int status = Integer.parseInt(data
								.getString("status"));
						// A non-zero status returns at once, so the closing log lines do not run.
						if (status != 0) {
							ServiceReplyResolver.StatusResolve(data);
							return;
						}

						replyCode = data.getString("code");
						// Every code, success included, is passed to DoResolve before the success
						// check.
						MobileMailErrorResolver.DoResolve(MobileMailPlatform.MODIFY_PASSWORD,
								replyCode);

						if (replyCode
								.equals(MobileMailPlatformCode.SUCCESS)) {
							UjLog.LogInfo(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));
							UjTools.SafeToast(UjTools
									.GetStringResource("MailAPI_PasswordModifySuccess"));
							
							if ( LoginMgr.Instance().IsLoginUI() ) {
								UjAlertDialog.Event alertEvent = new UjAlertDialog.Event() {
									
									@Override
									public void OnConfirm() {
										// The account is read before ClearMarsInfoForLogin runs,
										// and it is passed with -1 as the login frame's arguments.
										String account = LoginMgr.Instance().GetMobileMailAccount();
										LoginMgr.Instance().ClearMarsInfoForLogin();
										ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN, false,
												true, new Object[] { -1, account });
									}
									
									@Override
									public void OnCancel() {}
								};
								
								UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailmodifiedrelogin"),
										alertEvent, UjAlertDialog.Type.ConfirmOnly);
							}
						}
						// Set whatever the code was, so only the first reply 841 is acted on.
						isFinish = true;
						break;
					}
				} else
					isFinish = true;
				i++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		UjLog.LogInfo("API Reply Code : " + replyCode);
		UjLog.LogInfo("API Reply msg : " + replyMsg);
	}

	/**
	 * Both error callbacks are empty, so a failed request shows nothing and no reply handling
	 * runs.
	 */
	@Override
	public void OnResponseCodeError(String url, int responseCode) {
	}

	@Override
	public void OnNetError(String url) {
	}
}
