/*
 * Binds and verifies a phone number by pairing outgoing Mars agent commands with incoming replies.
 * StartTelephoneBind sends the number (command 26) and DoTelephoneBind submits the received code
 * (27). For a bound number, RequestTelephoneVerifyPass (28) and DoTelephoneVerifyPass (29) do the
 * same for a pass code. Replies arrive through DoMessageProcess, which maps a type string to a
 * MsgProcess handler by reflection; handlers update two waiting flags and notify the static
 * Callback. Bind state, timers and fail counters live in TelephoneVerify; this class reads them,
 * clamps negatives to zero and bumps the counters when an awaited code expires.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TelephoneVerifyPlatform {
    static public MessageProcess Callback;
    /**
     * Count of bind failures at which StartTelephoneBind reports doEventBindFailLock, as long as
     * TelephoneVerify still reports a positive bind fail time.
     */
    static public int MAX_FAIL_COUNT = 5;

    /**
     * Status codes are read per message type: bind and pass results treat 1 as success and
     * anything else as failure, while the verify-code result uses 0 for success, 1 for failure and
     * 2 for a repeated number, so several constants share a value.
     */
    static public int STATUS_FAIL = 0;
    static public int STATUS_REQUEST_VERIFY_CODE_SUCCESS = 0;
    static public int STATUS_REQUEST_VERIFY_CODE_FAIL = 1;
    static public int STATUS_TELEPHONE_NUMBER_REPEAT = 2;
    static public int STATUS_SUCCESS = 1;

    static public String TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG = "1";
    static public String TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG = "2";
    static public String TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG = "3";
    static public String TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "4";

    static private TelephoneVerifyPlatform _instance = null;
    /**
     * Set by GetTelephoneVerifyStatus and cleared by MsgProcessSendTelephoneVerifyStatus, so it is
     * true while a status request is outstanding.
     */
    private boolean _isWaitingStatus = false;
    /**
     * True while a sent code is awaited; when the code is found expired while this is set, one
     * bind failure is counted and the flag cleared, so each code is counted at most once.
     */
    private boolean _isWaitToVerify = false;
    private Map<String, Method> mMsgProcesses;

    public interface MessageProcess {
        void doEventBindSucceeded();
        void doEventBindFailed();
        void doEventRequestPassSucceeded();
        void doEventRequestPassFailed();
        void doEventHasBinded();
        void doEventVerifyCodeReady();
        void doEventVerifyCodeTimeout();
        void doEventTelephoneNumberRepeat();
        void doEventBindFailLock();
    }

    /**
     * Lazily creates the shared instance on first call; DoMessageProcess always invokes handlers
     * on this instance, even when called on another one.
     */
    static public TelephoneVerifyPlatform Instance() {
        if(_instance == null) {
            _instance = new TelephoneVerifyPlatform();
        }
        return _instance;
    }

    public TelephoneVerifyPlatform() {
        mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
        try {
            // getMethod only finds public methods, so the handlers must stay public with a single
            // String[] parameter; a failed lookup throws NoSuchMethodException, which is printed,
            // and the entries after it are left unregistered.
            mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG, getClass().getMethod("MsgProcessSendTelephoneVerifyStatus", String[].class));
            mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, getClass().getMethod("MsgProcessBindResult", String[].class));
            mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, getClass().getMethod("MsgProcessRequestPassResult", String[].class));
            mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, getClass().getMethod("MsgProcessSendVerifyCodeResult", String[].class));
        }
        catch(NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * An unregistered type yields a null Method. The resulting NullPointerException is caught and
     * printed, as is any handler exception wrapped by invoke, so the reply is dropped without a
     * callback.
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
     * The message content is not read; only the local expiry time decides whether a code is still
     * awaited.
     */
    public void MsgProcessSendTelephoneVerifyStatus(String[] message) {
        _isWaitingStatus = false;
        _isWaitToVerify = false;
        if (TelephoneVerify.Instance().GetVerifyCodeExpiryTime() > 0) {
            _isWaitToVerify = true;
        }
    }

    public void MsgProcessBindResult(String[] message) {
        // message[0] must parse as an integer, else the exception ends the handler before any
        // callback.
        int status = Integer.valueOf(message[0]);
        if (status == TelephoneVerifyPlatform.STATUS_SUCCESS) {
            if(Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindSucceeded");
            else
                Callback.doEventBindSucceeded();
        } else {
            if(Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindFailed");
            else
                Callback.doEventBindFailed();
        }
    }

    public void MsgProcessRequestPassResult(String[] message) {
        int status = Integer.valueOf(message[0]);
        if (status == TelephoneVerifyPlatform.STATUS_SUCCESS) {
            if(Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventRequestPassSucceeded");
            else
                Callback.doEventRequestPassSucceeded();
        } else {
            if(Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventRequestPassFailed");
            else
                Callback.doEventRequestPassFailed();
        }
    }

    public void MsgProcessSendVerifyCodeResult(String[] message) {
        int status = Integer.valueOf(message[0]);
        // A failed request (1) only clears the waiting flag with no callback, and values other
        // than 0, 1 and 2 change nothing.
        if (status == TelephoneVerifyPlatform.STATUS_REQUEST_VERIFY_CODE_SUCCESS) {
            _isWaitToVerify = true;
            if (Callback == null) {
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeReady");
            } else {
                Callback.doEventVerifyCodeReady();
            }
        } else if (status == TelephoneVerifyPlatform.STATUS_REQUEST_VERIFY_CODE_FAIL) {
            _isWaitToVerify = false;
        } else if (status == TelephoneVerifyPlatform.STATUS_TELEPHONE_NUMBER_REPEAT) {
            _isWaitToVerify = false;
            if (Callback == null) {
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventTelephoneNumberRepeat");
            } else {
                Callback.doEventTelephoneNumberRepeat();
            }
        }
    }

    public boolean IsWaitingStatus() {
        return _isWaitingStatus;
    }

    public boolean IsWaitToVerify() {
        return _isWaitToVerify;
    }

    public boolean IsBind() {
        return TelephoneVerify.Instance().GetBindStatus();
    }

    /**
     * Negative times from TelephoneVerify are reported as 0, here and in GetPassTime.
     */
    public long GetBindFailTime() {
        long time = TelephoneVerify.Instance().GetBindFailTime();
        return (time < 0) ? 0 : time;
    }

    /**
     * Polling also detects expiry. With time -1, the waiting flag set, fail count 2 and history 7,
     * the counts become 3 and 8, the flag clears and 0 is returned; the next call returns 0
     * without counting again. A time of exactly 0 is returned as is and counts nothing.
     */
    public long GetVerifyCodeExpiryTime() {
        long time = TelephoneVerify.Instance().GetVerifyCodeExpiryTime();
        if (time < 0) {
            if (_isWaitToVerify) {
                int count = TelephoneVerify.Instance().GetBindFailCount() + 1;
                TelephoneVerify.Instance().SetBindFailCount(count);
                count = TelephoneVerify.Instance().GetBindFailHistory() + 1;
                TelephoneVerify.Instance().SetBindFailHistory(count);
                _isWaitToVerify = false;
            }

            time = 0;
        }

        return time;
    }

    public long GetPassTime() {
        long time = TelephoneVerify.Instance().GetPassTime();
        return (time < 0) ? 0 : time;
    }

    public int GetBindFailCount() {
        return TelephoneVerify.Instance().GetBindFailCount();
    }

    public int GetBindFailHistory() {
        return TelephoneVerify.Instance().GetBindFailHistory();
    }

    public void GetTelephoneVerifyStatus() {
        _isWaitingStatus = true;
        TelephoneVerify.Instance().RequestTelephoneVerifyStatus();
    }

    /**
     * Checks only length and prefix, not that the rest are digits: "0912345678" passes (10
     * characters starting with "09"), as do 12-character "+852" or "+853" numbers and 13-character
     * "+886" numbers. A null argument throws NullPointerException.
     */
    private boolean CheckTelephoneNumberFormat(String telephone) {
        if (telephone.length() == 10 && telephone.indexOf("09") == 0) {
            return true;
        }

        if (telephone.length() == 12 && telephone.indexOf("+852") == 0) {
            return true;
        }

        if (telephone.length() == 12 && telephone.indexOf("+853") == 0) {
            return true;
        }

        if (telephone.length() == 13 && telephone.indexOf("+886") == 0) {
            return true;
        }

        return false;
    }

    /**
     * Each check ends the call: a bad format returns with no callback, an existing bind reports
     * doEventHasBinded, a lock reports doEventBindFailLock and a still-valid code returns
     * silently; only then is command 26 sent.
     */
    public void StartTelephoneBind(String telephone) {
        if (!CheckTelephoneNumberFormat(telephone)) {
            return;
        }

        if (TelephoneVerify.Instance().GetBindStatus()) {
            if(Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventHasBinded");
            else
                Callback.doEventHasBinded();

            return;
        }

        if (TelephoneVerify.Instance().GetBindFailTime() > 0 && TelephoneVerify.Instance().GetBindFailCount() >= MAX_FAIL_COUNT) {
            if(Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindFailLock");
            else
                Callback.doEventBindFailLock();

            return;
        }

        // Uses the method above rather than TelephoneVerify directly, so an expired awaited code
        // is counted as a failure before a new request goes out.
        if (GetVerifyCodeExpiryTime() > 0) {
            return;
        }

        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 26, new String[]{telephone});
    }

    public void DoTelephoneBind(String verifyCode) {
        // Unlike GetVerifyCodeExpiryTime, exactly 0 also counts as expired here; the failure is
        // counted only if a code was awaited, but the timeout callback fires either way.
        if (TelephoneVerify.Instance().GetVerifyCodeExpiryTime() <= 0) {
            if (_isWaitToVerify) {
                int count = TelephoneVerify.Instance().GetBindFailCount() + 1;
                TelephoneVerify.Instance().SetBindFailCount(count);
                count = TelephoneVerify.Instance().GetBindFailHistory() + 1;
                TelephoneVerify.Instance().SetBindFailHistory(count);
                _isWaitToVerify = false;
            }

            if(Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeTimeout");
            else
                Callback.doEventVerifyCodeTimeout();
            return;
        }

        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 27, new String[] {verifyCode});
    }

    /**
     * Sends command 28 only for a bound number with no remaining pass time and no unexpired code;
     * otherwise returns with no callback.
     */
    public void RequestTelephoneVerifyPass() {
        if (!TelephoneVerify.Instance().GetBindStatus()) {
            return;
        }

        if (TelephoneVerify.Instance().GetPassTime() > 0) {
            return;
        }

        if (TelephoneVerify.Instance().GetVerifyCodeExpiryTime() > 0) {
            return;
        }

        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 28, new String[] {});
    }

    public void DoTelephoneVerifyPass(String verifyCode) {
        if (!TelephoneVerify.Instance().GetBindStatus()) {
            return;
        }

        if (TelephoneVerify.Instance().GetPassTime() > 0) {
            return;
        }

        // A timeout here reports doEventVerifyCodeTimeout but leaves the fail counters and waiting
        // flag alone, unlike DoTelephoneBind.
        if (TelephoneVerify.Instance().GetVerifyCodeExpiryTime() <= 0) {
            if(Callback == null)
                UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeTimeout");
            else
                Callback.doEventVerifyCodeTimeout();
            return;
        }

        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 29, new String[] {verifyCode});
    }
}
