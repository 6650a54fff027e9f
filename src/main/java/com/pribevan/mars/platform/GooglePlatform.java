/*
 * Maps each billing message id to a public MsgProcess method through reflection. DoMessageProcess
 * then looks up the id and invokes that method on the singleton with the message values. Each
 * handler checks the static Callback and either logs that it is missing or forwards the values to
 * one callback method. Where a message carries a success flag, the handler picks success or
 * failure from the first value. Callback must be set before messages arrive; messages handled
 * while it is null are logged and dropped.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Passes the Google billing messages (agent "2") of the SDK to the app-supplied Callback.
 */
public class GooglePlatform {

    private static GooglePlatform _instance = null;
    /**
     * Lazy creation without locking; the first call builds the dispatch map.
     */
    public static GooglePlatform Instance() {
        if (_instance == null) {
            _instance = new GooglePlatform();
        }
        return _instance;
    }

    public interface MessageProcess {
        public void doEventInitSucceeded(String[] value);
        public void doEventInitFailed(String[] value);
        public void doEventPurchaseSucceeded(String[] value);
        public void doEventUserCanceled(String[] value);
        public void doEventPurchaseFailed(String[] value);
        public void doEventRequestGold(String[] value);
        public void doEventDeviceNotSupportGooglePlayService(String[] value);
        public void doEventMissGoogleAccount(String[] value);
        public void doEventRSAKeyNotMatch(String[] value);
        public void doEventVerifyFail(String[] value);
        public void doEventGooglePlayApiConnected(String[] value);
        public void doEventGooglePlayApiConnectionSuspended(String[] value);
    }

    /**
     * Static, so every GooglePlatform instance shares it; it is read on each message, so replacing
     * it takes effect from the next message.
     */
    public static MessageProcess Callback = null;

    /**
     * INIT_FINISHED and PURCHASE_FINISHED carry "1" (success) or "0" (failure) as their first value;
     * SEND_UJ_ORDER_LIST carries the order-list count.
     */
    public static String GOOGLE_PLATFORM_INIT_FINISHED_MSG = "1";
    public static String GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG = "2";
    public static String GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG = "3";
    public static String GOOGLE_PLATFORM_PURCHASE_FAIL_MSG = "4";
    public static String GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST = "5";
    public static String GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG = "6";
    public static String GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH = "7";
    public static String GOOGLE_PLATFORM_VERIFY_FAIL_MSG = "8";

    /**
     * Keyed by message id. The ids are read only when the constructor runs, so assigning a new
     * value to a constant after Instance() has built the map leaves dispatch unchanged.
     */
    private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

    public GooglePlatform() {
        try {
            // getMethod finds only public methods taking exactly a String[] parameter, so renaming
            // a handler or changing its signature throws here. Because all puts share one try,
            // that entry and every one after it stay unregistered.
            mMsgProcesses.put(GOOGLE_PLATFORM_INIT_FINISHED_MSG, getClass().getMethod("MsgProcessInitFinished", new Class<?>[]{String[].class}));
            mMsgProcesses.put(GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, getClass().getMethod("MsgProcessPurchaseFinished", new Class<?>[]{String[].class}));
            mMsgProcesses.put(GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, getClass().getMethod("MsgProcessCancelPurchase", new Class<?>[]{String[].class}));
            mMsgProcesses.put(GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, getClass().getMethod("MsgProcessPurchaseFail", new Class<?>[]{String[].class}));
            mMsgProcesses.put(GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, getClass().getMethod("MsgProcessSendUJOrderList", new Class<?>[]{String[].class}));
            mMsgProcesses.put(GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, getClass().getMethod("MsgProcessMissGoogleAccount", new Class<?>[]{String[].class}));
            mMsgProcesses.put(GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, getClass().getMethod("MsgProcessRSAKeyNotMatch", new Class<?>[]{String[].class}));
            mMsgProcesses.put(GOOGLE_PLATFORM_VERIFY_FAIL_MSG, getClass().getMethod("MsgProcessVerifyFail", new Class<?>[]{String[].class}));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * An unknown msgID or a handler failure is caught and printed, as in MarsPlatform.
     */
    public void DoMessageProcess(String msgID, String[] values) {
        try {
            // The array is wrapped in an Object[] so invoke passes it as the single String[]
            // argument rather than spreading its elements as separate arguments.
            Object[] methodParam = new Object[1];
            methodParam[0] = values;
            Method methodProcess = mMsgProcesses.get(msgID);
            // Handlers run on the singleton even when this call is made on another instance. An
            // exception inside a handler, such as one caused by an empty values array, arrives
            // wrapped in InvocationTargetException and is printed below.
            methodProcess.invoke(Instance(), methodParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void MsgProcessInitFinished(String[] value) {
        // value[0] must exist, and a null first value counts as failure. So "1" gives
        // doEventInitSucceeded, while "0" or null gives doEventInitFailed.
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventInitSucceeded/Failed");
        else if ("1".equals(value[0]))
            Callback.doEventInitSucceeded(value);
        else
            Callback.doEventInitFailed(value);
    }
    public void MsgProcessPurchaseFinished(String[] value) {
        // A purchase failure reaches doEventPurchaseFailed both here, when the first value is not
        // "1", and through message "4".
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseSucceeded/Failed");
        else if ("1".equals(value[0]))
            Callback.doEventPurchaseSucceeded(value);
        else
            Callback.doEventPurchaseFailed(value);
    }
    public void MsgProcessCancelPurchase(String[] value) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventUserCanceled");
        else
            Callback.doEventUserCanceled(value);
    }
    public void MsgProcessPurchaseFail(String[] value) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseFailed");
        else
            Callback.doEventPurchaseFailed(value);
    }
    /**
     * The order-list count is forwarded unparsed, as a String inside value.
     */
    public void MsgProcessSendUJOrderList(String[] value) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventRequestGold");
        else
            Callback.doEventRequestGold(value);
    }
    public void MsgProcessMissGoogleAccount(String[] value) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventMissGoogleAccount");
        else
            Callback.doEventMissGoogleAccount(value);
    }
    public void MsgProcessRSAKeyNotMatch(String[] value) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventRSAKeyNotMatch");
        else
            Callback.doEventRSAKeyNotMatch(value);
    }
    public void MsgProcessVerifyFail(String[] value) {
        if (Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventVerifyFail");
        else
            Callback.doEventVerifyFail(value);
    }
}
