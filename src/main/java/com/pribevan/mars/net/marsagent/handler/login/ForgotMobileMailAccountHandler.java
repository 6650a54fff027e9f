/*
 * Asks the server to send a forgotten-password mail for a mobile-mail account with command 83,
 * then looks through the reply entries "0", "1", … for the one with reply 831. A non-zero status
 * goes to ServiceReplyResolver.StatusResolve. Otherwise the code is passed to
 * MobileMailErrorResolver for FORGOT_PASSWORD. On success the user gets a toast and, on the login
 * screen, a confirm-only dialog whose confirm sets a follow-up action for the next login and opens
 * the mobile-mail login frame.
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

public class ForgotMobileMailAccountHandler extends NetTaskHandlerBaseForMars {
    public ForgotMobileMailAccountHandler(int taskId) {
        super(taskId);
    }

    @Override
    public String GetTransmitData() {
        // args[0] = session
        // args[1] = mail
        String session = args[0];
        String mail = args[1];

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", 83);
            // The session comes from the caller's arguments, not from LoginMgr.
            json.put("session", session);
            json.put("mobilemailaccount", mail);
        } catch (JSONException exception) {
            // Only printed; the request is still posted with the fields added so far.
            exception.printStackTrace();
        }

        return GetPostData(json);
    }

    @Override
    public void OnNetReply() {
        resData = NetworkDefine.Decrypt_Reply(resData);
        UjLog.LogInfo("ResData : " + resData);

        ReplyDataHandler(resData);
    }

    public void ReplyDataHandler(String data) {
        try {
            JSONObject rootObject = new JSONObject(data);
            JSONObject cbObject = rootObject.getJSONObject("SVRCB");

            // 依序查找属于本次请求的回覆消息
            boolean isHandel = false;
            int index = 0;
            // Scans consecutive keys from "0" and stops at the first missing index or after the
            // first entry whose reply is 831. For example, with entries "0" (reply 56) and "1"
            // (reply 831), index 0 is skipped and entry "1" is handled; with only "0" and "2", the
            // scan stops at "1" and nothing is handled.
            while (!isHandel) {
                if (cbObject.has(Integer.toString(index))) {
                    JSONObject tempObject = cbObject.getJSONObject(Integer.toString(index));
                    // getInt throws JSONException when reply is absent, which ends the scan
                    // through the catch below.
                    int requestCmd = tempObject.getInt("reply");
                    // 如果消息不属于本次处理，则跳过继续循环查找
                    if (requestCmd != 831) {
                        index++;
                        continue;
                    }
                    if (Integer.parseInt(tempObject.getString("status")) != 0) {
                        ServiceReplyResolver.StatusResolve(tempObject);
                        return;
                    }

                    String code = tempObject.getString("code");
                    UjLog.LogInfo("API Reply Code : " + code);
                    // Every code, including success, goes to the resolver first; the success
                    // branch only adds the toast and dialog.
                    MobileMailErrorResolver.DoResolve(MobileMailPlatform.FORGOT_PASSWORD, code);

                    // 发送信件成功
                    if (code.equals(MobileMailPlatformCode.SUCCESS))
                    {
                        UjTools.SafeToast(UjTools.GetStringResource("mailsendtoast"));
                        // 如果在登入页开启的忘记密码，则仅提示并引导返回登入页
                        if(LoginMgr.Instance().IsLoginUI()) {
                            UjAlertDialog.Event event = new UjAlertDialog.Event() {
                                @Override
                                public void OnConfirm() {
                                    // This pending action makes the next successful hashed-account
                                    // login show the prompt to change the mobile-mail password.
                                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD);
                                    ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN);
                                }

                                @Override
                                public void OnCancel() {

                                }
                            };
                            UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailsendbackloginhint"), event, UjAlertDialog.Type.ConfirmOnly);
                        }
                    }
                }

                // 消息处理完毕或找不到对应消息，退出循环
                isHandel = true;
            }
        } catch (JSONException exception) {
            // Parse failures are only printed; the user sees nothing.
            exception.printStackTrace();
        }
    }

    @Override
    public void OnNetError(String errorMsg) {

    }

    @Override
    public void OnResponseCodeError(String reponseMsg, int responseCode) {

    }
}
