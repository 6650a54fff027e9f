/*
 * Logs in with a mobile-mail account and password using command 82 under a caller-supplied
 * session, then looks through the reply entries "0", "1", … for the one with reply 821. A non-zero
 * status goes to ServiceReplyResolver.StatusResolve. Otherwise the code is passed to
 * MobileMailErrorResolver for LOGIN. On success the returned gameaccount becomes the UJ UID, the
 * mail account is saved in LoginMgr, and a dispatcher SNS request 19 is issued. MailAccount is
 * captured when the request is built and reused when the reply arrives, so one instance handles
 * both.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MobileMailErrorResolver;
import com.pribevan.mars.net.marsagent.MobileMailPlatformCode;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByMobileMailAccountHandler extends NetTaskHandlerBaseForMars {
    private String MailAccount = "";
    private String MailPassword = "";
    public LoginByMobileMailAccountHandler(int taskId) {
        super(taskId);
    }

    @Override
    public String GetTransmitData() {
        // args[0] = session
        // args[1] = mail
        // args[2] = Password
        String session = args[0];
        MailAccount = args[1];
        MailPassword = args[2];

        // Only the account is logged, not the password.
        UjLog.LogInfo("MailAccount : " + MailAccount);

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", 82);
            json.put("session", session);
            json.put("mobilemailaccount", MailAccount);
            json.put("mobilemailpassword", MailPassword);
        } catch (JSONException exception) {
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

    String code = "";
    String UJ_id = "";
    public void ReplyDataHandler(String data) {
        try {
            JSONObject rootObject = new JSONObject(data);
            JSONObject cbObject = rootObject.getJSONObject("SVRCB");

            // 依序查找属于本次请求的回覆消息
            boolean isHandel = false;
            int index = 0;
            // Same scan as the forgot-password handler: it stops at the first missing index or
            // after the first entry with reply 821, so an entry placed after a gap is never
            // reached.
            while (!isHandel) {
                if (cbObject.has(Integer.toString(index))) {
                    JSONObject tempObject = cbObject.getJSONObject(Integer.toString(index));
                    int requestCmd = tempObject.getInt("reply");
                    // 如果消息不属于本次处理，则跳过继续循环查找
                    if (requestCmd != 821) {
                        index++;
                        continue;
                    }
                    if (Integer.parseInt(tempObject.getString("status")) != 0) {
                        ServiceReplyResolver.StatusResolve(tempObject);
                        return;
                    }

                    // code and UJ_id are instance fields and keep the last reply's values after
                    // handling.
                    code = tempObject.getString("code");
                    UjLog.LogInfo("API Reply Code : " + code);
                    // The resolver sees every code, success included; storing values happens only
                    // in the success branch below.
                    MobileMailErrorResolver.DoResolve(MobileMailPlatform.LOGIN, code);

                    // 成功登入后，储存相关参数
                    if (code.equals(MobileMailPlatformCode.SUCCESS)) {
                        UJ_id = tempObject.getString("gameaccount");
                        // The UID is set before GetUJUID is read below, so the SNS payload carries
                        // the new id; for example, UJ id "U1" and account "m1" give "U1,m1".
                        LoginMgr.Instance().SetUJUID(UJ_id);
                        UjLog.LogInfo("登入成功 UJ_id : " + UJ_id);
                        LoginMgr.Instance().SetMobileMailAccount(MailAccount);
                        LoginMgr.Instance().SetSysMobileMailAccount(MailAccount);

                        // The login view is closed only when it is showing.
                        if (LoginMgr.Instance().IsLoginUI())
                            ViewMgr.Instance().SendMessageToViewMgr(0, null);

                        LoginMgr.Instance().RequestDispatcherSns(19,  LoginMgr.Instance().GetUJUID() + "," + MailAccount);
                    }
                }

                // 消息处理完毕或找不到对应消息，退出循环
                isHandel = true;
            }
        } catch (JSONException exception) {
            // Parse failures are only printed; nothing is stored and the user sees nothing.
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
