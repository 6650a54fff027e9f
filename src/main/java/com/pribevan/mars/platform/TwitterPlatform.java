/*
 * Twitter platform whose callbacks are routed by reflection: DoMessageProcess maps "1", "2" and
 * "3" to the success, cancel and error handlers. Each handler passes the raw message array to the
 * static Callback, or logs an error when none is set. Login through the BasePlatform delegate goes
 * ahead only when NetMgr detects a network; init only logs.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TwitterPlatform extends BasePlatform implements BasePlatform.PlatformDelegate{

    static public MessageProcess Callback;

    /**
     * Keys looked up by DoMessageProcess; the constructor registers each against its handler.
     */
    static public String TWITTER_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
    static public String TWITTER_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
    static public String TWITTER_PLATFORM_CALLBACK_ONERROR_MSG = "3";

    static public String LOGIN_API = "login";
    static public String COMPOSE_API = "Compose";

    private Map<String, Method> mMsgProcesses;

    private static TwitterPlatform _instance = null;

    public interface MessageProcess {
        void doTwitterCallbackOnSuccess(String[] message);
        void doTwitterCallbackOnCancel(String[] message);
        void doTwitterCallbackOnError(String[] message);
    }

    /**
     * Lazily creates the shared instance; handlers dispatched by DoMessageProcess always run on
     * it.
     */
    static public TwitterPlatform Instance() {
        if (_instance == null) {
            _instance = new TwitterPlatform();
        }

        return _instance;
    }

    public TwitterPlatform() {
        mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
        try {
            // getMethod finds only public methods, so the handlers must stay public and take
            // exactly String[]; if one lookup fails, the exception is printed and later keys stay
            // unregistered.
            mMsgProcesses.put(TWITTER_PLATFORM_CALLBACK_ONSUCCESS_MSG, getClass().getMethod("MsgProcessOnSuccess", String[].class));
            mMsgProcesses.put(TWITTER_PLATFORM_CALLBACK_ONCANCEL_MSG, getClass().getMethod("MsgProcessOnCancel", String[].class));
            mMsgProcesses.put(TWITTER_PLATFORM_CALLBACK_ONERROR_MSG, getClass().getMethod("MsgProcessOnError", String[].class));
        }
        catch(NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * An unknown type gives a null Method; that NullPointerException, like any exception thrown
     * inside a handler, is caught and printed, so the callback is skipped.
     */
    public void DoMessageProcess(String type, String[] message) {
        try {
            Object arglist[] = new Object[1];
            arglist[0] = message;
            Method pmeth = mMsgProcesses.get(type);
            pmeth.invoke(Instance(), arglist);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message array reaches the callback unchanged, so its layout is whatever the sender
     * supplied.
     */
    public void MsgProcessOnSuccess(String[] message) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterCallbackOnSuccess");
        else
            Callback.doTwitterCallbackOnSuccess(message);
    }

    public void MsgProcessOnCancel(String[] message) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterCallbackOnCancel");
        else
            Callback.doTwitterCallbackOnCancel(message);
    }

    public void MsgProcessOnError(String[] message) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterCallbackOnError");
        else
            Callback.doTwitterCallbackOnError(message);
    }

    static public void Compose(String text, String image) {
    }

    static public String GetTwitterUserID() {
        return "";
    }

    static public void SetDoubleLogin(String json) {
    }

    static public boolean IsBindTwitter() {
        return false;
    }

    static public void LogOut() {
    }

    @Override
    public void CB_init(Object[] options) {
        UjLog.LogInfo("TwitterPlatform : do init");
    }

    @Override
    public void CB_login(Object[] options) {
        UjLog.LogInfo("TwitterPlatform : do login");
        // The cast needs options to be a String[] array, else ClassCastException is thrown.
        String[] message = (String[]) options;
    }

    @Override
    protected boolean DoInitialize(Object[] options) {
        CB_init(options);

        return true;
    }

    @Override
    protected boolean DoLogin(Object[] options) {
        // When offline, login returns false and CB_login is never called.
        if (!NetMgr.Instance().NetworkDetect()) {
            return false;
        }


        CB_login(options);
        return true;
    }
}
