/*
 * Keeps one phone-binding state for the whole process and reports it outward as string arrays
 * through MarsMain. The state is a bound flag, a fail count, a fail history and three deadlines
 * stored as absolute epoch seconds. Deadline setters take a duration in seconds from now, and the
 * matching getters return the seconds left, which turn negative once the deadline passes.
 * RequestTelephoneVerifyStatus asks the network layer for status. SendTelephoneVerifyStatus pushes
 * a snapshot of the current fields, so the setters should run before it.
 */
package com.pribevan.mars.TelephoneVerify;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

public class TelephoneVerify {

    private static TelephoneVerify _instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static TelephoneVerify Instance() {
        if (_instance == null) {
            _instance = new TelephoneVerify();
        }
        return _instance;
    }

    /**
     * This is a boxed Boolean, but it is only ever assigned from a primitive, so it is never null
     * when unboxed.
     */
    private Boolean _isBinded = false;

    public void SetBindStatus(boolean isBinded) {
        _isBinded = isBinded;
    }

    public boolean GetBindStatus() {
        return _isBinded;
    }

    private int _bindFailCount = 0;

    public void SetBindFailCount(int count) {
        _bindFailCount = count;
    }

    public int GetBindFailCount() {
        return _bindFailCount;
    }

    private long _bindFailTime = 0;

    /**
     * Stores a deadline, not a duration: called at epoch second 1000 with 60, it stores 1060, and
     * GetBindFailTime at second 1030 returns 30.
     */
    public void SetBindFailTime(int timeSecond) {
        _bindFailTime = GetSystemSecond() + timeSecond;
    }

    /**
     * Returns the seconds left, which go negative once the deadline has passed. Before any setter
     * runs, this is 0 minus the current time, a large negative number.
     */
    public long GetBindFailTime() {
        return _bindFailTime - GetSystemSecond();
    }

    private long _verifyCodeExpiryTime = 0;

    public void SetVerifyCodeExpiryTime(int timeSecond) {
        _verifyCodeExpiryTime = GetSystemSecond() + timeSecond;
    }

    public long GetVerifyCodeExpiryTime() {
        return _verifyCodeExpiryTime - GetSystemSecond();
    }

    private long _passTime = 0;

    public void SetPassTime(int timeSecond) {
        _passTime = GetSystemSecond() + timeSecond;
    }

    public long GetPassTime() {
        return _passTime - GetSystemSecond();
    }

    /**
     * True while the current second is at or before _passTime, so the deadline second itself still
     * counts as passed. With _passTime still 0, it is false.
     */
    public boolean CheckPass() {
        return _passTime >= GetSystemSecond();
    }

    private int _bindFailHistory = 0;

    public void SetBindFailHistory(int bindFailHistory) {
        _bindFailHistory = bindFailHistory;
    }

    public int GetBindFailHistory() {
        return _bindFailHistory;
    }

    public void RequestTelephoneVerifyStatus() {
        // Sends command 25 to MarsAgent with an empty argument array.
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 25, new String[0]);
    }

    public void SendTelephoneVerifyStatus() {
        // 1表示有绑定，0表示没有
        String BindedStatus = (_isBinded) ? "1" : "0";

        String bindFailTime = String.valueOf(GetBindFailTime());
        String bindFailHistory = String.valueOf(GetBindFailHistory());
        String verifyCodeExpiryTime = String.valueOf(GetVerifyCodeExpiryTime());
        String passTime = String.valueOf(GetPassTime());
        String bindFailCount = String.valueOf(_bindFailCount);

        // Values go out by position in this order: bound flag, bind-fail seconds left, code-expiry
        // seconds left, pass seconds left, fail count, fail history.
        SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG,
                new String[]{BindedStatus, bindFailTime, verifyCodeExpiryTime,
                        passTime, bindFailCount, bindFailHistory});
    }

    public void SendBindResult(boolean isSuccess) {
        if (isSuccess)
            SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, new String[]{"1"});
        else
            SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, new String[]{"0"});
    }

    public void SendRequestPassResult(boolean isSuccess) {
        if (isSuccess)
            SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, new String[]{"1"});
        else
            SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, new String[]{"0"});
    }

    public void SendSendVerifyCodeResult(int retFlag) {
        // Passes retFlag on as its decimal string, unlike the other result senders, which map a
        // boolean to "1" or "0".
        SendMessage(TelephoneVerifyPlatform.TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, new String[]{"" + retFlag});
    }

    /**
     * Every outgoing message goes to the PLATFORM_TELEPHONE_VERIFY_AGENT target through MarsMain,
     * so MarsMain's operation must be set first.
     */
    protected void SendMessage(String method, String[] param) {
        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_TELEPHONE_VERIFY_AGENT, method, param);
    }

    private long GetSystemSecond() {
        // Integer division drops the milliseconds, so all deadlines here have whole-second
        // resolution.
        return System.currentTimeMillis() / 1000;
    }
}
