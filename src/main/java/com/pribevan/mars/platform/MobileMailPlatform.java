/*
 * Logs in with a mobile mail account and hands mail-account API results to the game. Through
 * BasePlatform, DoInitialize and DoLogin call the CB_ methods: init only logs, and login sends the
 * device id, account and password to NetMgr. Result messages come back through DoMessageProcess,
 * which picks a reflected MsgProcess method by type and forwards the array to the static Callback,
 * or logs an error while Callback is null.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Mobile mail account login (platform 19) and the results of the mail account APIs (agent "9"):
 * success carries {api, code}, error {api, code, message}.
 */
public class MobileMailPlatform extends BasePlatform implements BasePlatform.PlatformDelegate {

    /**
     * Must be set before results arrive; with it null, results are logged and dropped.
     */
    static public MessageProcess Callback;

    static public String MOBILEMAIL_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
    static public String MOBILEMAIL_PLATFORM_CALLBACK_ONERROR_MSG = "2";

    /**
     * API names carried in message[0] of the success and error messages, so the game can tell
     * which request answered.
     */
    static public String LOGIN = "Login";
    static public String CREATE_ACCOUNT = "CreateAccount";
    static public String MODIFY_PASSWORD = "ModifyPassword";
    static public String FORGOT_PASSWORD = "ForgotPassword";

    private Map<String, Method> mMsgProcesses;

    /**
     * Created lazily by Instance(); PlatformMgr registers this same object as platform 19.
     */
    private static MobileMailPlatform _instance = null;

    public interface MessageProcess {
        void doMobileMailCallbackOnSuccess(String[] message);
        void doMobileMailCallbackOnError(String[] message);
    }

    static public MobileMailPlatform Instance() {
        if (_instance == null) {
            _instance = new MobileMailPlatform();
        }

        return _instance;
    }

    public MobileMailPlatform() {
        mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
        try {
            // getMethod sees public methods only; a renamed or non-public handler makes it throw,
            // and the catch leaves the map without that entry.
            mMsgProcesses.put(MOBILEMAIL_PLATFORM_CALLBACK_ONSUCCESS_MSG, getClass().getMethod("MsgProcessOnSuccess", String[].class));
            mMsgProcesses.put(MOBILEMAIL_PLATFORM_CALLBACK_ONERROR_MSG, getClass().getMethod("MsgProcessOnError", String[].class));
        }
        catch(NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void DoMessageProcess(String type, String[] message) {
        try {
            Object arglist[] = new Object[1];
            arglist[0] = message;
            // A type missing from the map gives null, and the NullPointerException from invoke is
            // caught and printed.
            Method pmeth = mMsgProcesses.get(type);
            // Invoked on the Instance() singleton with message as the single argument.
            pmeth.invoke(Instance(), arglist);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void MsgProcessOnSuccess(String[] message) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MobileMailPlatform.Callback doMobileMailCallbackOnSuccess");
        else
            Callback.doMobileMailCallbackOnSuccess(message);
    }

    public void MsgProcessOnError(String[] message) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for MobileMailPlatform.Callback doMobileMailCallbackOnError");
        else
            Callback.doMobileMailCallbackOnError(message);
    }

    /**
     * True once a mail account is stored (prefs or system settings).
     */
    static public boolean IsBindEmail() {
        // Compares with "" only, so any non-empty stored account counts as bound.
        return !LoginMgr.Instance().GetMobileMailAccount().equals("");
    }

    @Override
    public void CB_init(Object[] options) {
        UjLog.LogInfo("MobileMailPlatform : do init");
    }

    /**
     * options holds the account and then the password; the request leads with the device id,
     * as the other mail account requests do.
     */
    @Override
    public void CB_login(Object[] options) {
        UjLog.LogInfo("MobileMailPlatform : do login");
        // options must hold at least two String elements; fewer throws
        // ArrayIndexOutOfBoundsException and another type ClassCastException, neither caught here.
        String account = (String) options[0];
        String password = (String) options[1];
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetMgr.CMD_LOGIN_MOBILE_MAIL,
                new String[]{LoginMgr.Instance().GetDeviceID(), account, password});
    }

    @Override
    protected boolean DoInitialize(Object[] options) {
        // Returns true without any check, since CB_init only logs.
        CB_init(options);

        return true;
    }

    @Override
    protected boolean DoLogin(Object[] options) {
        // Returns true once the request is handed to NetMgr; whether the login worked comes back
        // later as a result message, not through this value.
        CB_login(options);
        return true;
    }
}
