/*
 * Bridges callers to the SDK's login, view, network, voice and image-upload managers, and routes
 * incoming platform messages to a listener. Most static entry points forward straight to a manager
 * singleton. Login-panel entry first checks storage permissions on newer Android versions, then
 * picks a login frame from saved account state. The constructor maps each message-ID string to one
 * of the class's own handler methods through reflection, and DoMessageProcess invokes the mapped
 * handler. Each handler forwards the payload to the static Callback listener, or only logs an
 * error when no listener is set.
 */
package com.pribevan.mars.platform;

import android.os.Build;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.recordofvoice.VoicePlayer;
import com.pribevan.mars.recordofvoice.VoiceRecorder;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends BasePlatform and also serves as its own PlatformDelegate, so the DoInitialize and
 * DoLogin overrides simply hand their arguments to CB_init and CB_login on the same object.
 */
public class MarsPlatform extends BasePlatform implements BasePlatform.PlatformDelegate {

    /**
     * The singleton is created lazily on the first Instance() call. The constructor is still
     * public, but DoMessageProcess always invokes handlers on this instance rather than on the
     * object that received the call.
     */
    private static MarsPlatform _instance = null;
    public static MarsPlatform Instance() {
        if (_instance == null) {
            _instance = new MarsPlatform();
        }
        return _instance;
    }
    /**
     * The mMsgProcesses field initializer runs after super() and before this body, so the map
     * already exists here. The static ID strings are set during class initialization, before any
     * instance is built, so the keys registered here are their current values.
     */
    public MarsPlatform() {
        super();

        // All registrations share one try block. If any method name is not found, getMethod throws
        // and every put after it is skipped, so those message IDs stay unmapped. getMethod finds
        // both the instance and the static public handlers, and each is looked up with a single
        // String[] parameter.
        try {
            mMsgProcesses.put(MARS_PLATFORM_TEST_MSG, getClass().getMethod("MsgProcessTest", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_SUCCESS, getClass().getMethod("MsgProcessSuccess", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_ERROR, getClass().getMethod("MsgProcessError", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_BIND_SUCCESS, getClass().getMethod("MsgProcessDelegateBindSuccess", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_MODIFY_SUCCESS, getClass().getMethod("MsgProcessPasswordModified", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, getClass().getMethod("MsgProcessPasswordHadBeenModified", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_NET_ERROR, getClass().getMethod("MsgProcessNetError", new Class<?>[]{String[].class}));

            mMsgProcesses.put(MARS_PLATFORM_MSG_ADD_PROTOCOL, getClass().getMethod("MsgProcessAdditionalProtocol", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_CLEAR_USERINFO, getClass().getMethod("MsgProcessClearUserInfo", new Class<?>[]{String[].class}));

            mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_UPLOAD_SUCCESS, getClass().getMethod("MsgProcessVoiceUploadSuccess", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, getClass().getMethod("MsgProcessVoicePlayComplete", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_PLAY_ERROR, getClass().getMethod("MsgProcessVoicePlayError", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, getClass().getMethod("MsgProcessLoginViewClose", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, getClass().getMethod("MsgProcessUserCancelVoicePermission", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, getClass().getMethod("MsgProcessVoicePermissionDeny", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, getClass().getMethod("MsgProcessImagePersonalUploadResult", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, getClass().getMethod("MsgProcessImageMessageUploadResult", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE, getClass().getMethod("MsgProcessUserRuleNeedUpdate", new Class<?>[]{String[].class}));
            mMsgProcesses.put(MARS_PLATFORM_MSG_GET_UJ_WEB_URL, getClass().getMethod("MsgProcessGetUJWebURL", new Class<?>[]{String[].class}));

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true right after CB_init, whatever CB_init does.
     */
    @Override
    protected boolean DoInitialize(Object[] objs) {
        CB_init(objs);
        return true;
    }

    /**
     * Returns true as soon as CB_login has issued its request; it does not wait for any login
     * result.
     */
    @Override
    protected boolean DoLogin(Object[] objs) {
        CB_login(objs);
        return true;
    }

    /**
     * Listener for message payloads. Each MsgProcess handler calls exactly one method here. The
     * two image-upload message IDs are each split into a Success and a Fail method, chosen by the
     * handler from the first payload element.
     */
    public interface MessageProcess {
        public void doMsgProcessDelegateTest(String[] value);
        public void doMsgProcessDelegateSuccess(String[] value);
        public void doMsgProcessDelegateError(String[] value);
        public void doMsgProcessDelegateNetError(String[] value);
        public void doMsgProcessDelegateBindSuccess(String[] value);
        public void doMsgProcessPasswordModified(String[] value);
        public void doMsgProcessPasswordHadBeenModified(String[] value);
        public void doMsgProcessDelegateAdditionalProtocol(String[] value);
        public void doMsgProcessClearUserInfo(String[] value);
        public void doMsgProcessVoiceUploadSuccess(String[] value);
        public void doMsgProcessVoicePlayComplete(String[] value);
        public void doMsgProcessVoicePlayError(String[] value);
        public void doMsgProcessLoginViewClose(String[] value);
        public void doMsgProcessUserCancelVoicePermission(String[] value);
        public void doMsgProcessVoicePermissionDeny(String[] value);
        public void doMsgProcessImagePersonalUploadSuccess(String[] value);
        public void doMsgProcessImagePersonalUploadFail(String[] value);
        public void doMsgProcessImageMessageUploadSuccess(String[] value);
        public void doMsgProcessImageMessageUploadFail(String[] value);
        public void doMsgProcessUserRuleNeedUpdate(String[] value);
        public void doMsgProcessGetUJWebURL(String[] value);
    }

    /**
     * Must be assigned before messages arrive. While it is null, every handler logs an error and
     * the payload is dropped.
     */
    public static MessageProcess Callback = null;

    /**
     * Checked and requested by OpenLoginAccountPanel before the login UI opens on API 23 and
     * above.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * IDs are matched as exact string keys in mMsgProcesses, so "1" matches but "01" does not. The
     * fields are not final. Reassigning one after the constructor has run does not change the key
     * already registered under its old value.
     */
    public static String MARS_PLATFORM_TEST_MSG = "0";
    public static String MARS_PLATFORM_MSG_SUCCESS = "1";
    public static String MARS_PLATFORM_MSG_ERROR = "2";
    public static String MARS_PLATFORM_MSG_NET_ERROR = "3";
    public static String MARS_PLATFORM_MSG_BIND_SUCCESS = "4";
    public static String MARS_PLATFORM_MSG_MODIFY_SUCCESS = "5";
    public static String MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED = "6";

    public static String MARS_PLATFORM_MSG_ADD_PROTOCOL = "9";
    public static String MARS_PLATFORM_MSG_CLEAR_USERINFO = "10";

    public static String MARS_PLATFORM_MSG_VOICE_UPLOAD_SUCCESS = "11";
    public static String MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE = "12";
    public static String MARS_PLATFORM_MSG_VOICE_PLAY_ERROR = "13";
    public static String MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE = "14";
    public static String MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION = "15";
    public static String MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY = "16";

    /**
     * Messages with these two IDs carry a result code in value[0], which the handlers read to
     * choose success or failure.
     */
    public static String MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT = "17";
    public static String MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT = "18";

    public static String MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE = "19";
    public static String MARS_PLATFORM_MSG_GET_UJ_WEB_URL = "20";

    //////////
    ///Unity Method
    @Override
    public void CB_init(Object[] objs) {
        // Initialization does nothing beyond logging.
        UjLog.LogInfo("MarsPlatform : do init");
    }

    @Override
    public void CB_login(Object[] objs) {
        UjLog.LogInfo("MarsPlatform : do login");
        // Expects objs to hold at least two Strings, the user name at index 0 and the password at
        // index 1. A shorter array or a non-String element throws here.
        String userName = (String)objs[0];
        String pwd = (String)objs[1];
        // The two values are sent as one comma-joined string. For example, "name" and "pw" become
        // "name,pw".
        LoginMgr.Instance().RequestHashedAccountIdBySnsV2(13, userName + "," + pwd);
    }

    /**
     * The three Additional*Protocol methods differ only in the agent ID. All three pass the same
     * 999 value ahead of the caller's command and values.
     */
    public static void AdditionalMarsProtocol(int Cmd, String[] Values) {
        NetMgr.Instance().TransmitAdditionalCmd(NetworkDefine.AgentID.MarsAgent, 999, Cmd, Values);
    }

    public static void AdditionalGameProtocol(int Cmd, String[] Values) {
        NetMgr.Instance().TransmitAdditionalCmd(NetworkDefine.AgentID.GameAgent, 999, Cmd, Values);
    }

    public static void AdditionalApiProtocol(int Cmd, String[] Values) {
        NetMgr.Instance().TransmitAdditionalCmd(NetworkDefine.AgentID.ApiAgent, 999, Cmd, Values);
    }

    /**
     * The Unity frame openers send a plugin message with no payload.
     */
    public static void UnityFC_OpenWebFrame() {
        UnityPlugin.Instance().SendMessageToPlugin(UnityPlugin.MESSAGE_OPEN_WEB_FRAME, null);
    }

    public static void UnityFC_OpenMainFrame() {
        UnityPlugin.Instance().SendMessageToPlugin(UnityPlugin.MESSAGE_OPEN_MAIN_FRAME, null);
    }

    /**
     * Unlike the static openers, this instance method goes straight to ViewMgr with message 0
     * instead of through the Unity plugin.
     */
    public void UnityFC_OpenMainFrame2() {
        ViewMgr.Instance().SendMessageToViewMgr(0, null);
    }

    /**
     * Logs at error level, then sends command 3 with an empty argument array to the game agent.
     */
    public static void WebBillingTest_SendTradeData() {
        UjLog.LogErr("!!!!! WebBillingTest_SendTradeData");
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, 3, new String[0]);
    }

    /**
     * All of the work, including the permission dialogs, is posted to the activity's UI thread.
     * Declining the first explanatory dialog does nothing, so in that case the login UI is not
     * opened at all.
     */
    public static void OpenLoginAccountPanel() {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Android 6.0 (API 23) introduced runtime permissions. Below that level,
                // permissions are granted at install, so the login UI opens directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    PermissionManager.PermissionRequestCallbacks permissionListener = new PermissionManager.PermissionRequestCallbacks() {

                        @Override
                        public void OnConfirm(String[] permission) {
                            UjLog.LogInfo("permission request OnConfirm");
                            OpenLoginUIProcess();
                        }

                        @Override
                        public void OnCancel(String[] permission) {
                            UjLog.LogInfo("permission request OnCancel");
                            // Cancelling the system prompt re-enters this method. It posts to the
                            // UI thread again, re-checks the permissions and shows the explanatory
                            // dialog again, until the user grants the permissions or declines that
                            // dialog.
                            OpenLoginAccountPanel();
                        }

                        @Override
                        public void OnDenied(String[] permission) {
                            // On denial, the user is offered the system permission settings.
                            // Either choice in this dialog leaves the login UI closed.
                            UjAlertDialog.Event openSettingEvent = new UjAlertDialog.Event() {

                                @Override
                                public void OnConfirm() {
                                    PermissionManager.Instance().OpenPermissionSetting();
                                }

                                @Override
                                public void OnCancel() {

                                }
                            };

                            UjAlertDialog.Instance().Create(UjTools.GetStringResource("gotopermissionsetting"), openSettingEvent);
                        }


                    };

                    // The explanatory dialog is shown only when the storage permissions are
                    // missing. Otherwise the login UI opens at once.
                    if( !PermissionManager.Instance().CheckPermissions(PERMISSIONS_STORAGE)) {
                        UjAlertDialog.Event requestPermissionEvent = new UjAlertDialog.Event() {

                            @Override
                            public void OnConfirm() {
                                PermissionManager.Instance().RequestPermissions(PERMISSIONS_STORAGE,permissionListener,true);
                            }

                            @Override
                            public void OnCancel() {

                            }
                        };

                        UjAlertDialog.Instance().Create(UjTools.GetStringResource("needpermission"), requestPermissionEvent);
                    }else{
                        OpenLoginUIProcess();
                    }
                }else{
                    OpenLoginUIProcess();
                }
            }
        });
    }

    /**
     * Marks the flow as using the SDK login UI, then chooses a frame. With saved login info, a
     * Facebook binding takes priority over a mail binding, and the quick-login frame is used when
     * neither is bound. Without saved info, the main login frame opens.
     */
    public static void OpenLoginUIProcess(){
        LoginMgr.Instance().SetIsUJLoginUI(true);
        if(LoginMgr.Instance().HasInfoForLogin()){
            if(FacebookPlatform.IsBindFacebook()){
                ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_BIND_FACEBOOK);
            }else if (MobileMailPlatform.IsBindEmail()) {
                ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_BIND_MAIL);
            }else{
                ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_QUICK);
            }
        }else{
            ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_MAIN);
        }
    }

    /**
     * Reads the language-specific privacy-policy setting. An empty value only logs a warning and
     * opens no frame.
     */
    public static void OpenPrivacyPanel() {
        String url = UjTools.GetMarsSettingWithSDKLanguage("PrivacyPolicy");
        if ("".equals(url)) {
            UjLog.LogWarn("URL invalid.");
        } else {
            UjLog.LogDebug("OpenPrivacyPanel , url :" + url);
            OpenURL(url);
        }
    }

    /**
     * Same flow as OpenPrivacyPanel, but reads the "UserRule" setting.
     */
    public static void OpenReadmePanel() {
        String url = UjTools.GetMarsSettingWithSDKLanguage("UserRule");
        if ("".equals(url)) {
            UjLog.LogWarn("URL invalid.");
        } else {
            UjLog.LogDebug("OpenUserRulePanel , url :" + url);
            OpenURL(url);
        }
    }

    /**
     * Overload that opens the readme frame directly rather than through OpenURL. It sets the
     * login-UI flag first, and the three boxed values must stay in the order the readme frame
     * reads them.
     */
    public static void OpenReadmePanel(int historyID, boolean registerMail, boolean agreeCheck) {
        LoginMgr.Instance().SetIsUJLoginUI(true);
        Object[] bundleParam = new Object[3];
        bundleParam[0] = historyID; // Frame stack index.
        bundleParam[1] = registerMail; // Register mail frame.
        bundleParam[2] = agreeCheck; // Check box.
        ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_README, false, true, bundleParam);// backToPreviousFrame在呼叫前Frame的Close()後返回這個設為false的Frame的Open()。

    }

    public static void OpenURL(String url) {
        // The URL travels as the only element of the bundle. The two flags match those the readme
        // overload passes.
        Object[] bundleParam = new Object[1];
        bundleParam[0] = url; // URL content.
        ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_OPEN_URL, false, true, bundleParam);// backToPreviousFrame在呼叫前Frame的Close()後返回這個設為false的Frame的Open()。
    }

    /**
     * The no-argument overload below passes 0 as the timeout. The permission check happens inside
     * VoiceRecorder before recording starts.
     */
    public static void RecordStart_SyncLock(int recordingTimeOut) {
        VoiceRecorder.Instance().CheckPermissionAndRecordStart(recordingTimeOut);
    }

    public static void RecordStart_SyncLock() {
        VoiceRecorder.Instance().CheckPermissionAndRecordStart(0);
    }

    public static void RecordStop_SyncLock() {
        VoiceRecorder.Instance().RecordStop_SyncLock();
    }

    public static void RecordCancel_SyncLock() {
        VoiceRecorder.Instance().RecordCancel_SyncLock();
    }

    public static void AdjustVolumeShowUI() {
        VoiceRecorder.Instance().AdjustVolumeShowUI();
    }

    /**
     * The key names the remote buffer. DSSManager checks permissions before it downloads and
     * plays.
     */
    public static void DownloadAndPlayFile(String remoteBufferKey) {
        DSSManager.Instance().CheckPermissionAndPlay(remoteBufferKey);
    }

    /**
     * Thin pass-throughs to the SystemSetting key/value store.
     */
    public static void SetValue_SystemSetting(String key, String value) {
        SystemSetting.Instance().SetValue(key,value);
    }

    public static String GetValue_SystemSetting(String key) {
        return SystemSetting.Instance().GetValue(key);
    }

    /**
     * Recorder volume queries and SetVolume go to VoiceRecorder. SetVoiceVolume below goes instead
     * to the static VoicePlayer setting, a separate path for playback.
     */
    public static int GetMAXVolume() {
        return VoiceRecorder.Instance().GetMAXVolume();
    }

    public static int GetVolume() {
        return VoiceRecorder.Instance().GetVolume();
    }

    public static void SetVolume(int volume) {
        VoiceRecorder.Instance().SetVolume(volume);
    }

    public static void SetVoiceVolume(int volume) {
        VoicePlayer.SetVoiceVolume(volume);
    }

    ///////////
    ///Message Process
    private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
    /**
     * Wraps values in a one-element Object[] because a String[] is itself an Object[]. Passed
     * directly, invoke would spread it into separate arguments and fail the one-parameter
     * signature. An unmapped msgID yields null and a NullPointerException, and a handler's own
     * exception arrives wrapped in an InvocationTargetException. Both are caught and printed, so
     * the message is dropped. For the static handlers, the Instance() target is ignored.
     */
    public void DoMessageProcess(String msgID, String[] values) {
        try {
            Object[] methodParam = new Object[1];
            methodParam[0] = values;
            Method methodProcess = mMsgProcesses.get(msgID);
            methodProcess.invoke(Instance(), methodParam);

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first four handlers are instance methods and the rest are static. Reflection registers
     * and invokes both kinds the same way, and every handler null-checks Callback before
     * forwarding.
     */
    public void MsgProcessTest(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateTest");
        else
            Callback.doMsgProcessDelegateTest(value);
    }
    public void MsgProcessSuccess(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateSuccess");
        else
            Callback.doMsgProcessDelegateSuccess(value);
    }
    public void MsgProcessError(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateError");
        else
            Callback.doMsgProcessDelegateError(value);
    }
    public void MsgProcessNetError(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateNetError");
        else
            Callback.doMsgProcessDelegateNetError(value);
    }
    public static void MsgProcessDelegateBindSuccess(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateBindSuccess");
        else
            Callback.doMsgProcessDelegateBindSuccess(value);
    }
    public static void MsgProcessPasswordModified(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPasswordModified");
        else
            Callback.doMsgProcessPasswordModified(value);
    }
    public static void MsgProcessPasswordHadBeenModified(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPasswordHadBeenModified");
        else
            Callback.doMsgProcessPasswordHadBeenModified(value);
    }
    public static void MsgProcessAdditionalProtocol(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateAdditionalProtocol");
        else
            Callback.doMsgProcessDelegateAdditionalProtocol(value);
    }
    public static void MsgProcessClearUserInfo(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessClearUserInfo");
        else
            Callback.doMsgProcessClearUserInfo(value);
    }
    public static void MsgProcessVoiceUploadSuccess(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoiceUploadSuccess");
        else
            Callback.doMsgProcessVoiceUploadSuccess(value);
    }
    public static void MsgProcessVoicePlayComplete(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePlayComplete");
        else
            Callback.doMsgProcessVoicePlayComplete(value);
    }
    public static void MsgProcessVoicePlayError(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePlayError");
        else
            Callback.doMsgProcessVoicePlayError(value);
    }

    public static void MsgProcessLoginViewClose(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessLoginViewClose");
        else
            Callback.doMsgProcessLoginViewClose(value);
    }
    public static void MsgProcessUserCancelVoicePermission(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessUserCancelVoicePermission");
        else
            Callback.doMsgProcessUserCancelVoicePermission(value);
    }
    public static void MsgProcessVoicePermissionDeny(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePermissionDeny");
        else
            Callback.doMsgProcessVoicePermissionDeny(value);
    }

    /**
     * value[0] is parsed as an int: 1 selects the success callback and any other number selects
     * the failure callback. For example, {"0","7"} from UploadPersonalImage reaches the Fail
     * method with the whole array intact. A missing or non-numeric first element throws, which
     * DoMessageProcess catches, so neither callback fires.
     */
    public static void MsgProcessImagePersonalUploadResult(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessImagePersonalUploadSuccess/Fail");
        else if (Integer.parseInt(value[0]) == 1)
            Callback.doMsgProcessImagePersonalUploadSuccess(value);
        else
            Callback.doMsgProcessImagePersonalUploadFail(value);
    }

    /**
     * Same success/failure split as the personal-image handler, applied to the message-image
     * callbacks.
     */
    public static void MsgProcessImageMessageUploadResult(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessImageMessageUploadSuccess/Fail");
        else if (Integer.parseInt(value[0]) == 1)
            Callback.doMsgProcessImageMessageUploadSuccess(value);
        else
            Callback.doMsgProcessImageMessageUploadFail(value);
    }
    /**
     * Plain forward with no payload checks.
     */
    public static void MsgProcessUserRuleNeedUpdate(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessUserRuleNeedUpdate/Fail");
        else
            Callback.doMsgProcessUserRuleNeedUpdate(value);
    }

    /**
     * Plain forward, like the handler above.
     */
    public static void MsgProcessGetUJWebURL(String[] value) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessGetUJWebURL/Fail");
        else
            Callback.doMsgProcessGetUJWebURL(value);
    }

    /**
     * Sets a global flag in MarsDefine. It affects every reader of USE_SYSTEM_DATA from then on.
     */
    public static void UseSystemData(boolean isUseSystemData) {
        MarsDefine.USE_SYSTEM_DATA = isUseSystemData;
    }

    /**
     * Sets the login-UI flag before switching frames, as the other login panel openers do.
     */
    public static void OpenModifyPasswordPanel(){
        LoginMgr.Instance().SetIsUJLoginUI(true);
        ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD);
    }

    /**
     * Clears the login-UI flag, where the panel openers set it, before sending the password change
     * with all three fields unchanged.
     */
    public static void ModifyMarsPassword(String curPwd, String newPwd, String confirmPwd){
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().ModifyMarsPassword(curPwd,newPwd,confirmPwd);
    }

    /**
     * Checks run in order. An empty session key posts result {"0","7"} and an oversized image
     * posts {"0","10"}, both under the personal-upload result ID that
     * MsgProcessImagePersonalUploadResult is registered for. The limit is 300 * 1024 = 307200
     * bytes, so exactly 307200 bytes passes and 307201 is rejected. A null imageData throws at the
     * size check.
     */
    public static void UploadPersonalImage(String characterID, String serverID, String extensionName, byte[] imageData) {
        if (DSSManager.Instance().GetSessionKey().equals("")) {
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,  MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[] { "0", "7" }); // 0, 7 : No permission.
        } else if (imageData.length > 300 * 1024) { // Image size is less than 300KB.
            UjLog.LogWarn("image size over 300KB");
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,  MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[] { "0", "10" }); // 0, 10 : The image size is over 300KB
        } else {
            // The command carries only the three strings, so the image bytes are handed to
            // DSSManager before the transmit.
            DSSManager.Instance().SetBuffer(imageData);
            NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.ImagePersonalUploadAgent, NetMgr.CMD_TRANSFER, new String[] { characterID, serverID, extensionName });
        }
    }

    /**
     * Reuses the personal upload, passing the fixed string "RecentImage" where the extension name
     * goes.
     */
    public static void UploadRecentImage(String characterID, String serverID, byte[] imageData) {
        UploadPersonalImage(characterID, serverID, "RecentImage", imageData);
    }

    /**
     * Each array is checked against 307200 bytes on its own, and either one over the limit posts
     * code 10. The session-key check comes first, so code 7 wins when both checks would fail.
     */
    public static void UploadMessageImage(byte[] imageData, byte[] imageData2) {
        if (DSSManager.Instance().GetSessionKey().equals("")) {
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,  MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[] { "0", "7" }); // 0, 7 : No permission.
        } else if (imageData.length > 300 * 1024 || imageData2.length > 300 * 1024) { // Image size is less than 300KB, including preview thumbnail.
            UjLog.LogWarn("image size over 300KB");
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,  MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[] { "0", "10" }); // 0, 10 : The image size is over 300KB
        } else {
            // Both buffers are staged before the transmit, and the command itself carries only the
            // player ID taken from LoginMgr.
            DSSManager.Instance().SetBuffer(imageData);
            DSSManager.Instance().SetBuffer2(imageData2);
            String PlayerID = LoginMgr.Instance().GetPlayerID();
            NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.ImageMessageUploadAgent, NetMgr.CMD_TRANSFER, new String[] { PlayerID });
        }
    }

    /**
     * Returns the global environment type held in MarsDefine.
     */
    public static String GetEnvironment() {
       return MarsDefine.ENVIRONMENT_TYPE;
    }

}
