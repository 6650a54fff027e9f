/*
 * Sends a cmd 70 request that changes the player-id password and handles reply 71. GetTransmitData
 * posts the login session with the old password, the new password and its confirmation exactly as
 * given in args. ReplyDataHandler walks the numbered SVRCB entries. On status 0 it stores the
 * returned password version in both the session and system copies in LoginMgr, clears the
 * one-click password and reports success to the Mars agent platform with the new password. While
 * the login UI is up, it then switches to either the quick-login frame or the success frame; a
 * non-zero status is handed to ServiceReplyResolver instead.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPlayerIdPasswordHandler extends NetTaskHandlerBaseForMars {

    public ModifyPlayerIdPasswordHandler(int taskID) {
        super(taskID);
    }

    @Override
    public String GetTransmitData() {
        // args needs three entries; the new password and its confirmation are not compared here.
        String oldPassword = args[0];
        String password = args[1];
        String confirmPassword = args[2];

        JSONObject data = new JSONObject();

        try {
            data.put("cmd", 70);
            data.put("session", LoginMgr.Instance().GetLoginSession());
            data.put("oldpassword", oldPassword);
            data.put("password", password);
            data.put("confirmPassword", confirmPassword);
        } catch (JSONException e) {
            // The error is logged and the partly filled object is still posted.
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return GetPostData(data);
    }

    @Override
    public void OnNetReply() {
        resData = NetworkDefine.Decrypt_Reply(resData);
        // The reply carries the new password, so its text is not logged.
        UjLog.LogInfo("ModifyPlayerIdPassword reply received");
        ReplyDataHandler(resData);
    }

    /**
     * Keys "0", "1" and so on are read in order until one is missing. A reply 71 ends the scan
     * only when its entry has a "password" key; without one, the loop goes on to the next key.
     */
    public void ReplyDataHandler(String resData) {
        try {
            JSONObject replyData = new JSONObject(resData);
            JSONObject json_cb = replyData.getJSONObject("SVRCB");

            boolean isFinish = false;
            int i = 0;
            while (!isFinish) {
                if (json_cb.has(Integer.toString(i))) {
                    JSONObject data = json_cb.getJSONObject(Integer.toString(i));

                    switch (data.getInt("reply")) {
                        case 71:

                            int status = Integer.parseInt(data.getString("status"));

                            if (status != 0) {
                                ServiceReplyResolver.StatusResolve(data);
                                return;
                            }

                            // Only the presence of the key is checked here; its value is read
                            // later for the platform message and the success frame.
                            if (data.has("password")) {
                                UjTools.SafeToast(UjTools.GetStringResource("PasswordModifySuccess"));
                                isFinish = true;
                            }

                            // getString throws JSONException when pwd_version is absent, so the
                            // catch is reached and the message and frame switch below are skipped.
                            if (data.getString("pwd_version") != null) {
                                LoginMgr.Instance().SetPasswordVersion(data.getString("pwd_version"));
                                LoginMgr.Instance().SetSysPasswordVersion(data.getString("pwd_version"));
                            }

                            // 重置一鍵註冊資料
                            LoginMgr.Instance().SetOnClickPassword("");
                            // The string array carries the status, which is always "0" on this
                            // path, and the new password from the reply.
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_MODIFY_SUCCESS, new String[]{Integer.toString(status), data.getString("password")});
                            if (LoginMgr.Instance().IsLoginUI()) {
                                // LoginMgr.ShowSuccessFrame picks the frame: false goes to quick
                                // login; true sets DoScreenshot first and opens the success frame
                                // with this modify frame's id and the new password as arguments.
                                if (!LoginMgr.ShowSuccessFrame) {
                                    ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_QUICK);
                                } else {
                                    LoginMgr.DoScreenshot = true;
                                    ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_SUCCESS, false,
                                            true, new Object[]{ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD, data.getString("password")});
                                }
                            }

                            break;
                    }
                } else
                    isFinish = true;
                i++;
            }
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    /**
     * Both error callbacks are empty, so network or response-code failures produce no toast and no
     * frame change.
     */
    @Override
    public void OnResponseCodeError(String url, int responseCode) {
    }

    @Override
    public void OnNetError(String url) {
    }
}
