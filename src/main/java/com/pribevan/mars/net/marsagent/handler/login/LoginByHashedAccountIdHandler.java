/*
 * Logs in with device, account and player ids plus a password version using command 44, expecting
 * reply 47 with an access token, session and pass key. On success it stores these values and the
 * request ids in LoginMgr, marks the login state as successful, and then chooses one follow-up: a
 * Facebook permission request for a double login, a pending after-login action, a success frame
 * for a new unbound account, or reporting success to the platform. The ids are kept in instance
 * fields between GetTransmitData and the reply, so the same instance must send and handle the
 * reply. After every reply it also asks DSSManager to upload the session key and TelephoneVerify
 * to fetch its status.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByHashedAccountIdHandler extends NetTaskHandlerBaseForMars {
    String replyType = null;
    String replyToken = null;
    String replySession = null;
    String replyPassKey = null;

    /**
     * Captured from the request arguments and written to LoginMgr only after a successful reply.
     */
    String Did, Aid, Pid;
    String PWD_version;

    public LoginByHashedAccountIdHandler(int taskId)
    {
        super(taskId);
    }

    @Override
    public String GetTransmitData()
    {
        // args[0] = Did
        // args[1] = Aid
        // args[2] = Pid
        // args[3] = PWD_version
        Did = args[0];
        Aid = args[1];
        Pid = args[2];
        PWD_version = args[3];

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", 44);
            // The device id travels in the "session" field, and the account and player ids under
            // keys "0" and "1".
            json.put("session", Did);
            json.put("0", Aid);
            json.put("1", Pid);
            json.put("pwd_version",PWD_version);
            // Fixed OS code 1 and the build's MarsDefine.VERSION accompany every login.
            json.put("os", 1);
            json.put("version", MarsDefine.VERSION);
        }
        catch (JSONException exception) {
            UjLog.LogErr(getClass().getSimpleName(), exception);
        }

        return GetPostData(json);
    }

    @Override
    public void OnNetReply()
    {
        resData = NetworkDefine.Decrypt_Reply(resData);

        ReplyDataHandler(resData);

        // Both requests run after ReplyDataHandler whatever its outcome, including error replies,
        // because that method catches its own JSONException.
        DSSManager.Instance().RequestUploadSessionKey();
        TelephoneVerify.Instance().RequestTelephoneVerifyStatus();
    }

    private boolean _showSuccessOnce = false;
    public void ReplyDataHandler(String data) {
        try {
            JSONObject rootObject = new JSONObject(data);
            JSONObject cbObject = rootObject.getJSONObject("SVRCB");
            JSONObject tempObject = cbObject.getJSONObject("0");

            replyType = tempObject.getString("reply");

            // Reply 56 goes to ServiceReplyResolver.ErrorResolve; any value other than 47 is only
            // logged, and LoginMgr stays unchanged in both cases.
            if(Integer.parseInt(replyType) == 56)
            {
                ServiceReplyResolver.ErrorResolve(tempObject);
            }
            else if(Integer.parseInt(replyType) != 47)
            {
                UjLog.LogErr("Unexpected Cmd:" + Integer.toString(47));
            }
            else
            {
                // A missing key makes getString throw JSONException, so handling ends in the catch
                // before any LoginMgr value is set.
                replyToken = tempObject.getString("0");
                replySession = tempObject.getString("1");
                replyPassKey = tempObject.getString("2");

                if(replyToken == null || replySession == null || replyPassKey == null)
                {
                    UjLog.LogInfo(" Login by Hashed Acount Fail");
                    return;
                }
                // Token, session and pass key are stored before key "3" is read, so a reply
                // without "3" leaves them set while the ids and login state stay as they were.
                LoginMgr.Instance().SetAccessToken(replyToken);
                LoginMgr.Instance().SetLoginSession(replySession);
                LoginMgr.Instance().SetPassKey(replyPassKey);

                UjLog.LogInfo(" Login by Hashed Acount Success");

                String bindPlatform = tempObject.getString("3");
                if(bindPlatform == null)
                    bindPlatform = "";

                // An empty bind platform clears both stored UIDs so that no id from an earlier
                // binding remains.
                if(bindPlatform.equals(""))
                {
                    LoginMgr.Instance().SetUJUID("");
                    LoginMgr.Instance().SetSysPribevanUID("");
                }

                LoginMgr.Instance().SetPlayerID(Pid);
                LoginMgr.Instance().SetAccountID(Aid);
                LoginMgr.Instance().SetDeviceID(Did);
                LoginMgr.Instance().SetPasswordVersion(PWD_version);
                LoginMgr.Instance().SetBindPlatform(bindPlatform);
                LoginMgr.Instance().SetSysBindPlatform(bindPlatform);
                // The state becomes LOGIN_SUCCESS before any follow-up runs, even when the
                // follow-up is a pending action or a dialog.
                LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.LOGIN_SUCCESS;

                // For a double login bound with "_UJ_FB_", the login view is closed and the
                // public_profile permission is requested; no success message is sent to the
                // platform on this path.
                if (FacebookPlugin.Instance().GetDoubleLogin() && bindPlatform.equals("_UJ_FB_")) {
                    if(LoginMgr.Instance().IsLoginUI())
                    {
                        ViewMgr.Instance().SendMessageToViewMgr(0, null);
                    }

                    FacebookPlugin.Instance().RequestExtendedPermission(1, new String[]{"public_profile"}, true);
                }
                else {
                    if(LoginMgr.Instance().IsLoginUI())
                    {
                        // A pending action runs once and is reset to ACTION_NONE after the switch;
                        // values without a case do nothing but are still reset.
                        if(LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE)
                        {
                            switch (LoginMgr.Instance().GetActionAfterLogin())
                            {
                                case ACTION_BINDFACEBOOK:
                                    // MarsDefine.USE_PRIBEVAN_FACEBOOK selects which Facebook
                                    // binding routine is used.
                                    if(MarsDefine.USE_PRIBEVAN_FACEBOOK) {
                                        LoginMgr.Instance().BindByPribevanFacebook();
                                    }
                                    else {
                                        LoginMgr.Instance().BindByFacebook();
                                    }
                                    break;
                                case ACTION_MODIFY_MOBILEMAIL_PASSWORD:
                                    // Opens the change-password frame for mobile mail, passing the
                                    // bind-mail login frame id as its argument.
                                    ViewMgr.Instance().SwitchFrame(
                                            ViewDefine.FRAME_ID_MODIFY_MOBILEMAILACCOUNT_PASSWORD, false, true,
                                            new Object[]{
                                                    Integer.valueOf(ViewDefine.FRAME_ID_LOGIN_BIND_MAIL)});
                                    break;
                                case ACTION_MODIFY_QUICKACCOUNT_PASSWORD:
                                    // Opens the quick-account change-password frame with the quick
                                    // login frame id and the stored one-click password.
                                    ViewMgr.Instance().SwitchFrame(
                                            ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD, false, true,
                                            new Object[]{
                                                    Integer.valueOf(ViewDefine.FRAME_ID_LOGIN_QUICK), LoginMgr.Instance().GetOneClickPassword()});
                                    break;
                                case ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD:
                                    // Set by the forgot-password handler: confirming opens the
                                    // change-password frame, and only cancelling reports login
                                    // success to the platform and closes the view.
                                    UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                                    UjAlertDialog.Event event = new UjAlertDialog.Event() {
                                        @Override
                                        public void OnConfirm() {
                                            ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MODIFY_MOBILEMAILACCOUNT_PASSWORD);
                                        }

                                        @Override
                                        public void OnCancel() {
                                            MarsMain.Instance().SendMessage(
                                                    OperationBase.PLATFORM_MARS_AGENT,
                                                    MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
                                                    new String[]{replyToken, replySession, replyPassKey});
                                            ViewMgr.Instance().SendMessageToViewMgr(0, null);
                                        }
                                    };
                                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailkmodifiypasswordnow"), event);
                                    break;
                            }
                            LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
                        }
                        else if(LoginMgr.Instance().IsNewAccount() && !LoginMgr.Instance().IsBindAnyPlatform() && LoginMgr.ShowSuccessFrame)
                        {
                            ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_SUCCESS);
                            LoginMgr.DoScreenshot = true;
                        }
                        else
                        {
                            // Default on the login screen: report token, session and pass key to
                            // the platform, show a toast and close the login view.
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{replyToken, replySession, replyPassKey});
                            UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                            ViewMgr.Instance().SendMessageToViewMgr(0, null);
                        }
                    }
                    else
                    {
                        // Outside the login screen, success is reported and toasted with no view
                        // message.
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[] { replyToken, replySession, replyPassKey });
                        UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                    }
                }
            }
        } catch (JSONException exception) {
            UjLog.LogErr(getClass().getSimpleName(), exception);
        }
    }

    @Override
    public void OnNetError(String errorMsg)
    {

    }

    @Override
    public void OnResponseCodeError(String reponseMsg, int responseCode) {

    }
}
