/*
 * Sends real-time voice host requests through NetMgr and hands their replies to the game. The
 * static request, commit and delete methods only transmit commands on the Mars agent; replies come
 * back through DoMessageProcess, which looks up a reflected handler by type and calls it on the
 * shared instance. Each handler forwards the message array to the static Callback, or logs an
 * error while Callback is null. CommitHostInfo also parks the information in HostInfoManager
 * before sending it.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.RealTimeVoice.HostInfoManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Real-time voice host records (agent "10"): starts the host info requests and passes their
 * results to Callback. SEND_HOST_INFO carries {hostID, version[, information, recentImage]}; the
 * two results carry "1" (success) or "0".
 */
public class RealTimeVoicePlatform {

    /**
     * Must be set before replies arrive; with it null, replies are logged and dropped.
     */
    static public MessageProcess Callback;

    /**
     * Keys of mMsgProcesses, read once by the constructor; the type a reply must carry to reach
     * its handler.
     */
    static public String REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO = "1";
    static public String REAL_TIME_VOICE_PLATFORM_COMMIT_INFO_RESULT = "2";
    static public String REAL_TIME_VOICE_PLATFORM_DELETE_RECENT_IMAGE_RESULT = "3";

    private Map<String, Method> mMsgProcesses;

    private static RealTimeVoicePlatform _instance = null;

    public interface MessageProcess {
        void doRealTimeVoiceSendHostInfo(String[] message);
        void doRealTimeVoiceCommitInfoResult(String[] message);
        void doRealTimeVoiceDeleteRecentImageResult(String[] message);
    }

    static public RealTimeVoicePlatform Instance() {
        if (_instance == null) {
            _instance = new RealTimeVoicePlatform();
        }

        return _instance;
    }

    public RealTimeVoicePlatform() {
        mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
        try {
            // getMethod sees public methods only, so each handler must stay public with a single
            // String[] parameter; a NoSuchMethodException skips the remaining puts and is only
            // printed.
            mMsgProcesses.put(REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO, getClass().getMethod("MsgProcessSendHostInfo", String[].class));
            mMsgProcesses.put(REAL_TIME_VOICE_PLATFORM_COMMIT_INFO_RESULT, getClass().getMethod("MsgProcessCommitInfoResult", String[].class));
            mMsgProcesses.put(REAL_TIME_VOICE_PLATFORM_DELETE_RECENT_IMAGE_RESULT, getClass().getMethod("MsgProcessDeleteRecentImageResult", String[].class));
        }
        catch(NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void DoMessageProcess(String type, String[] message) {
        try {
            Object arglist[] = new Object[1];
            arglist[0] = message;
            // A type not in the map yields null, and invoke then throws NullPointerException,
            // caught and printed below like any handler exception.
            Method pmeth = mMsgProcesses.get(type);
            // Runs on the Instance() singleton, not on this; message sits inside arglist so invoke
            // treats the whole String[] as the one argument.
            pmeth.invoke(Instance(), arglist);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void MsgProcessSendHostInfo(String[] message) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for RealTimeVoicePlatform.Callback doRealTimeVoiceSendHostInfo");
        else
            Callback.doRealTimeVoiceSendHostInfo(message);
    }

    public void MsgProcessCommitInfoResult(String[] message) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for RealTimeVoicePlatform.Callback doRealTimeVoiceCommitInfoResult");
        else
            Callback.doRealTimeVoiceCommitInfoResult(message);
    }

    public void MsgProcessDeleteRecentImageResult(String[] message) {
        if(Callback == null)
            UjLog.LogErr("[Interface not implement exception] Please implement an instance for RealTimeVoicePlatform.Callback doRealTimeVoiceDeleteRecentImageResult");
        else
            Callback.doRealTimeVoiceDeleteRecentImageResult(message);
    }

    static public void RequestHostInfo(String hostID, int sdkVersion) {
        // sdkVersion is sent as decimal text after hostID, e.g. 12 becomes "12".
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetMgr.CMD_REQUEST_HOST_INFO, new String[]{hostID, "" + sdkVersion});
    }

    /**
     * The information is kept aside and stored locally once the server accepts the commit.
     */
    static public void CommitHostInfo(String hostID, String information) {
        // Done before TransmitCmd, so HostInfoManager already holds the information by the time
        // the commit result can arrive.
        HostInfoManager.Instance().SetTempInformation(hostID, information);
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetMgr.CMD_COMMIT_HOST_INFO, new String[]{hostID, information});
    }

    static public void DeleteRecentImage(String hostID, String fileName) {
        // Its outcome comes back as a DELETE_RECENT_IMAGE_RESULT message through DoMessageProcess.
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetMgr.CMD_DELETE_RECENT_IMAGE, new String[]{hostID, fileName});
    }
}
