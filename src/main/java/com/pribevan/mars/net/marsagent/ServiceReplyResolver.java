/*
 * Turns error replies and status codes from the server into user feedback and notifications for
 * the rest of the app. ErrorResolve handles a JSON error reply whose "0" field holds an error
 * code, and StatusResolve handles a JSON object whose "status" field holds a status code. For most
 * codes, each method logs the problem, shows a toast from a string resource, and then posts a
 * MARS_PLATFORM_MSG_ERROR message to the PLATFORM_MARS_AGENT operation through MarsMain. Some
 * error codes also change the shared LoginMgr login state. One error code instead leads the user
 * back to a login frame through a confirm dialog.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and keeps no fields of its own; the only shared state it writes is
 * LoginMgr's CurrentLoginState.
 */
public class ServiceReplyResolver{
	/**
	 * Numeric fields arrive as strings and are parsed with Integer.parseInt; a non-numeric value
	 * throws NumberFormatException, which the JSONException handler below does not catch, so it
	 * reaches the caller.
	 */
	public static void ErrorResolve(JSONObject data) {
        try{
            int reply_id = Integer.parseInt(data.getString("reply"));
            // only the error reply (56) is handled here
            if(reply_id != 56){
                // A reply other than 56 is only logged; no toast is shown, no message is sent and
                // the login state is unchanged.
                UjLog.LogInfo("reply id : " + Integer.toString(reply_id) + " is Run in error handler... NG!!");
                return;
            }
            // Kept as the raw string so it can be forwarded unchanged as the message payload, and
            // it is final because the anonymous confirm handler below captures it.
            final String error_Code_String = data.getString("0");
	        int error_Code = Integer.parseInt(data.getString("0"));
	        if(error_Code == 21){
                UjLog.LogErr("Server表格錯誤 : " + data.getString("1"));
	        }else if(error_Code == 23){
                UjTools.SafeToast(UjTools.GetStringResource("PlayerIdInvalid"));
                UjLog.LogErr(UjTools.GetStringResource("PlayerIdInvalid"));
            }else if(error_Code == 24){
                UjTools.SafeToast(UjTools.GetStringResource("PlayerIdFormError"));
                UjLog.LogErr(UjTools.GetStringResource("PlayerIdFormError"));
	        }else if(error_Code == 22){
                UjTools.SafeToast(UjTools.GetStringResource("PlayerIdNotFound"));
                UjLog.LogErr(UjTools.GetStringResource("PlayerIdNotFound"));
	        }else if(error_Code == 12){
                UjTools.SafeToast(UjTools.GetStringResource("SessionTimeOut"));
                UjLog.LogErr(UjTools.GetStringResource("SessionTimeOut"));
	        }else if(error_Code == 20){
                UjTools.SafeToast(UjTools.GetStringResource("ServerInMaintain"));
                UjLog.LogErr(UjTools.GetStringResource("ServerInMaintain"));
	        }else if(error_Code == 28){
                // Field "1" is required here as well; if it is missing, the toast is never shown
                // and no message is sent.
                String error_msg = data.getString("1");
                UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError"));
                UjLog.LogErr(UjTools.GetStringResource("RedisAuthError") + " : " + error_msg);
            }else if(error_Code == 30){
	            UjTools.SafeToast(UjTools.GetStringResource("VersionNotMatch"));
	            UjLog.LogErr(UjTools.GetStringResource("VersionNotMatch"));
            }else if(error_Code == 17) {
                UjTools.SafeToast(UjTools.GetStringResource("IllegalSession"));
                UjLog.LogErr(UjTools.GetStringResource("IllegalSession"));
                // Records the session as DUPLICATE in the shared LoginMgr so later login code can
                // react to it.
                LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.DUPLICATE;
            }else if(error_Code == 19){
                UjTools.SafeToast(UjTools.GetStringResource("IllegalPasskey"));
                UjLog.LogErr(UjTools.GetStringResource("IllegalPasskey"));
                // Marks the login state as DIRTY instead.
                LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.DIRTY;
            }else if(error_Code == 32){
                // password was changed elsewhere: ask the user to log in again
                UjTools.SafeToast(UjTools.GetStringResource("PasswordVersionErr"));
                UjLog.LogErr(UjTools.GetStringResource("PasswordVersionErr"));
                if(LoginMgr.Instance().IsLoginUI()){
                    UjAlertDialog.Event confirmEvent = new UjAlertDialog.Event() {
                        @Override
                        public void OnConfirm() {
                            // The account email or player ID is read before ClearMarsInfoForLogin,
                            // so the login frame is pre-filled with the value from before the
                            // clear; the frame arguments are the Integer -1 followed by that
                            // value.
                            if(MobileMailPlatform.IsBindEmail()){
                                String email = LoginMgr.Instance().GetMobileMailAccount();
                                LoginMgr.Instance().ClearMarsInfoForLogin();
                                ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN,false,true,new Object[]{Integer.valueOf(-1),email});
                            }else{
                                String players_id = LoginMgr.Instance().GetPlayerID();
                                LoginMgr.Instance().ClearMarsInfoForLogin();
                                ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_INPUT, false, true, new Object[]{Integer.valueOf(-1),players_id});
                            }
                            // The message is sent only after the user confirms, so the rest of the
                            // app hears of the change after the frame switch.
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, new String[] { error_Code_String});
                        }
                        // A ConfirmOnly dialog is created, so this cancel handler is left empty.
                        @Override
                        public void OnCancel() {
                        }
                    };
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("PasswordVersionErr"), confirmEvent, UjAlertDialog.Type.ConfirmOnly);
                }else {
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, new String[]{error_Code_String});
                }
                return;
            }else{
	            // An unlisted code is shown with the code appended, for example code 99 gives the
	            // "UnResolvedError" text followed by "99".
	            UjTools.SafeToast(UjTools.GetStringResource("UnResolvedError") + Integer.toString(error_Code));
	            UjLog.LogErr(UjTools.GetStringResource("UnResolvedError") + Integer.toString(error_Code));
	        }
            // Every handled code except 32 ends here, with a one-element payload holding the
            // original code string, such as {"23"}.
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[] { error_Code_String });
        }catch(JSONException e){
		    e.printStackTrace();
	    }
    }
	/**
	 * Unlike ErrorResolve, this catches every Exception, so a non-numeric status or a missing
	 * field is printed and no message is sent.
	 */
	public static void StatusResolve(JSONObject json){
        try{
            int status = Integer.parseInt(json.getString("status"));
            // Status 0 is returned silently, with no log, toast or message.
            if (status == 0) {
                return;
            }
            if (status == 41001) {
                UjLog.LogErr("STATUS_INPUT_PARAMS_ERROR (code = " + status + ")");
                UjTools.SafeToast(UjTools.GetStringResource("AccountIdFormError"));
            }
             else if (status == 41002) {
                UjLog.LogErr("STATUS_PARAM_COUNT_ERROR (code = " + status + ")");
                UjTools.SafeToast(UjTools.GetStringResource("AccountIdCountError"));
            }
            else if (status == 41003) {
                UjLog.LogErr("STATUS_GET_ACCOUNT_ID_FAIL (code = " + status + ")");
                UjTools.SafeToast(UjTools.GetStringResource("AccountIdInvalid"));
            }
             else if (status == 41004) {
                UjLog.LogErr("STATUS_GET_PLATFORM_MGR_EXCEPTION (code = " + status + ")");
                // The sub-code is read only for 41004; a missing "platformErrorCode" field throws,
                // and the catch means nothing is shown or sent.
                int platformErrorCode = Integer.parseInt(json.getString("platformErrorCode"));
                // each platform error sends its own message, so no generic message follows
                switch (platformErrorCode) {
                    case 1:
                        UjLog.LogErr("STATUS_GET_PASSWORD_ENTITY_FAIL (code = " + platformErrorCode + ")");
                        // Cases 1 to 5 send a two-element payload, status then sub-code, for
                        // example {"41004","2"} for case 2.
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status),Integer.toString( platformErrorCode) });
                        UjTools.SafeToast(UjTools.GetStringResource("AccountInvalid"));
                        return;
                    case 2:
                        UjLog.LogErr("STATUS_CHECK_PASSWORD_FAIL (code = " + platformErrorCode + ")");
                        UjTools.SafeToast(UjTools.GetStringResource("AccountPasswordError"));
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status),Integer.toString( platformErrorCode) });
                        return;
                    case 3:
                        UjLog.LogErr("STATUS_BLOCKED_TEMPORARILY (code = " + platformErrorCode + ")");
                        UjTools.SafeToast(UjTools.GetStringResource("AccountBlocked"));
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode) });
                        return;

                    case 4:
                        UjLog.LogErr("STATUS_PARAM_ERROR (code = " + platformErrorCode + ")");
                        UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode) });
                        return;
                    case 5:
                        UjLog.LogErr("STATUS_AUTH_FAIL (code = " + platformErrorCode + ")");
                        UjTools.SafeToast(UjTools.GetStringResource("CommunityAuthFail"));
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{Integer.toString(status), Integer.toString(platformErrorCode) });
                        return;
                    default:
                        // An unknown sub-code is only logged and returns, so neither a toast nor a
                        // message is produced.
                        UjLog.LogErr("STATUS_UNDEFINED_ERROR (code = " + platformErrorCode + ")");
                        return;

                }

            } else if (status == 71001) {
                UjLog.LogErr("STATUS_PASSWORD_FORMAT_INVALID (code = " + status + ")");
                UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
            }
            else if (status == 71002) {
                UjLog.LogErr("STATUS_PASSWORD_NOT_MATCH (code = " + status + ")");
                UjTools.SafeToast(UjTools.GetStringResource("PasswordNotMatch"));
            }
            else if (status == 71003) {
                UjLog.LogErr("STATUS_PASSWORD_IS_EMPTY (code = " + status + ")");
                UjTools.SafeToast(UjTools.GetStringResource("PasswordIsEmpty"));
            }

            else if (status == 71004) {
                UjLog.LogErr("STATUS_PLAYER_ID_NOT_EXISTS (code = " + status + ")");
                // 71004 reuses the same "AccountInvalid" resource as platform sub-code 1.
                UjTools.SafeToast(UjTools.GetStringResource("AccountInvalid"));
            } else if (status == 36001) {
                UjLog.LogErr("STATUS_INPUT_BIND_PARAMS_ERROR (code = " + status + ")");
                UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
            } else if (status == 36002) {
                UjLog.LogErr("STATUS_PARAM_BIND_COUNT_ERROR (code = " + status + ")");
                UjTools.SafeToast(UjTools.GetStringResource("ParamError"));
            } else if (status == 36003) {
                UjLog.LogErr("STATUS_ALREADY_BIND (code = " + status + ")");
                UjTools.SafeToast(UjTools.GetStringResource("AlreadyBind"));
            } else if (status == 36007) {
                UjLog.LogErr("STATUS_ALREADY_BIND_OTHER (code = " + status + ")");
                UjTools.SafeToast(UjTools.GetStringResource("AlreadyBindOther"));
            } else if (status == 36004) {
                UjLog.LogErr("STATUS_UNKNOWN_BIND_OPTION (code = " + status + ")");
                // For 36004 to 36006 the toast appends the status, for example the "BindFail" text
                // followed by " : 36005", since these codes share one resource.
                UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + status);
            } else if (status == 36005) {
                UjLog.LogErr("STATUS_CREATE_PLAYER_ENTITY_FAIL (code = " + status + ")");
                UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + status);
            } else if (status == 36006) {
                UjLog.LogErr("STATUS_EXECUTE_FUNCTION_FAIL (code = " + status + ")");
                UjTools.SafeToast(UjTools.GetStringResource("BindFail") + " : " + status);
            } else if (status == 41005) {
                UjLog.LogErr("STATUS_GET_UNKNOWN_EXCEPTION (code = " + status + ")");
                UjTools.SafeToast(UjTools.GetStringResource("UnknowError"));
            }

            // All statuses except 0 and 41004 end here with a one-element payload holding the
            // status as a string.
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[] { Integer.toString(status) });
        }catch (Exception e)
        {
            // Any failure is only printed; the toast and message steps after the failing call are
            // skipped.
            e.printStackTrace();
        }



    }



}
