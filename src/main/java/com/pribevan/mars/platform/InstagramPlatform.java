/*
 * Routes Instagram result messages to the game's Callback. DoMessageProcess looks the type up in a
 * table of reflected methods built by the constructor and invokes the matching MsgProcess method
 * on the shared instance, which forwards the message array unchanged. Callback is a static field
 * the game sets before messages arrive; while it is null each handler only logs an error.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Instagram dispatch (agent "8") as in TwitterPlatform: message types "1" to "3" go to the
 * success, cancel and error callbacks.
 */
public class InstagramPlatform {

    /**
     * Static and shared by every instance; set it before any message is dispatched, or messages
     * are dropped with a logged error.
     */
    static public MessageProcess Callback;

    /**
     * Keys of mMsgProcesses, read once by the constructor; a type string must equal one of them to
     * reach a handler.
     */
    static public String INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
    static public String INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
    static public String INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG = "3";

    /**
     * Wrapped with Collections.synchronizedMap, so each get and put runs under the map's lock.
     */
    private Map<String, Method> mMsgProcesses;

    private static InstagramPlatform _instance = null;

    public interface MessageProcess {
        void doInstagramCallbackOnSuccess(String[] message);
        void doInstagramCallbackOnCancel(String[] message);
        void doInstagramCallbackOnError(String[] message);
    }

    static public InstagramPlatform Instance() {
        if (_instance == null) {
            _instance = new InstagramPlatform();
        }

        return _instance;
    }

    public InstagramPlatform() {
        mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
        try {
            // getMethod finds public methods only, so each handler must stay public with this
            // exact name and a single String[] parameter; otherwise NoSuchMethodException skips
            // the remaining puts and is only printed.
            mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG, getClass().getMethod("MsgProcessOnSuccess", String[].class));
            mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG, getClass().getMethod("MsgProcessOnCancel", String[].class));
            mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG, getClass().getMethod("MsgProcessOnError", String[].class));
        }
        catch(NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void DoMessageProcess(String type, String[] message) {
        try {
            // invoke takes its arguments as an Object array; putting message in its own slot keeps
            // the String[] from being spread as the varargs list.
            Object arglist[] = new Object[1];
            arglist[0] = message;
            // An unknown type gives a null Method; the NullPointerException from invoke, like any
            // exception a handler throws, is caught below and only printed.
            Method pmeth = mMsgProcesses.get(type);
            // Runs on the singleton from Instance(), not on this, so a separately constructed
            // object still dispatches through the shared one.
            pmeth.invoke(Instance(), arglist);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void MsgProcessOnSuccess(String[] message) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnSuccess");
        else
            Callback.doInstagramCallbackOnSuccess(message);
    }

    public void MsgProcessOnCancel(String[] message) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnCancel");
        else
            Callback.doInstagramCallbackOnCancel(message);
    }

    public void MsgProcessOnError(String[] message) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnError");
        else
            Callback.doInstagramCallbackOnError(message);
    }
}
