/*
 * Requests account details for a player session with a cmd 43 request and copies them into
 * LoginMgr. The session comes from the caller in args[0], not from LoginMgr. ReplyDataHandler
 * reads only SVRCB entry "0": reply 56 goes to ServiceReplyResolver.ErrorResolve, and any other
 * reply is taken as success with no status check. Keys "0" to "3" then fill the session fields,
 * and keys "0", "1" and "3" fill their system copies.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdByPlayerIdHandler extends NetTaskHandlerBaseForMars
{
    /**
     * Holds the reply code string from the last parsed reply.
     */
    String replyType = null;
    public RequestHashedAccountIdByPlayerIdHandler(int taskID)
    {
        super(taskID);
    }
    
    @Override
    public String GetTransmitData()
    {
        String pid_session = args[0];
        JSONObject data = new JSONObject();
        
        try
        {
            data.put("cmd", 43);
            data.put("session", pid_session);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        
        return GetPostData(data);
    }
    
    @Override
    public void OnNetReply()
    {
        resData = NetworkDefine.Decrypt_Reply(resData);
        UjLog.LogInfo("ResData : " + resData);
        ReplyDataHandler(resData);
    }
    
    public void ReplyDataHandler(String resData)
    {
        try
        {
            
            JSONObject replyData = new JSONObject(resData);
            // A missing SVRCB or entry "0" throws JSONException, which is logged, and nothing is
            // stored.
            JSONObject data = replyData.getJSONObject("SVRCB")
                                       .getJSONObject("0");
            replyType = data.getString("reply");
            
            if (Integer.parseInt(replyType) == 56) {
                ServiceReplyResolver.ErrorResolve(data);
                return;
            }

            // The setters run one after another, so if a later key is missing, the earlier fields
            // have already been updated when the catch is reached.
            LoginMgr.Instance().SetAccountID(data.getString("0"));
            LoginMgr.Instance().SetPlayerID(data.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(data.getString("2"));
            LoginMgr.Instance().SetDeviceID(data.getString("3"));

            // Key "2", the new-account flag, has no system copy.
            LoginMgr.Instance().SetSysAccount(data.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(data.getString("1"));
            LoginMgr.Instance().SetSysDeviceID(data.getString("3"));
            
            UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
            UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
            UjLog.LogInfo("Reply_DeviceID : " + LoginMgr.Instance().DeviceID());
            UjLog.LogInfo("Reply_IsNewAccount : "
                          + LoginMgr.Instance().IsNewAccount());
            
        }
        catch (JSONException e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }
    
    /**
     * Both error callbacks are empty, so a failed request leaves LoginMgr unchanged.
     */
    @Override
    public void OnResponseCodeError(String url, int responseCode)
    {
    }
    
    @Override
    public void OnNetError(String url)
    {
    }
}
