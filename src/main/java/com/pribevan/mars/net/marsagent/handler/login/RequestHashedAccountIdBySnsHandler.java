/*
 * Builds a cmd 41 request whose session field joins the SNS account, the session key, a fixed "1",
 * "NOREGID" and the access token. OnNetReply decrypts the reply and lets ReplyDataHandler parse
 * SVRCB entry "0". Only after that does it check status to decide whether to call
 * LoginMgr.LoginByHashAccountId. ReplyDataHandler sends reply 56 to ErrorResolve and a non-zero
 * status to StatusResolve. Status 0 stores the account, player and new-account values in LoginMgr
 * and records the Mars service URL as the logged-in one.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets a hashed account id from an SNS login (cmd 41); the hashed-account login goes ahead only
 * when status is 0.
 */
public class RequestHashedAccountIdBySnsHandler extends NetTaskHandlerBaseForMars
{
    String platformID = null;
    String replyType = null;
    /** Stays -1 unless a reply carries a status, so an error reply starts no login. */
    int status = -1;
    public RequestHashedAccountIdBySnsHandler(int taskID)
    {
        super(taskID);
    }
    
    @Override
    public String GetTransmitData()
    {
        // args needs three entries, placed into the comma-joined session string in this order.
        String account = args[0];
        String sessionKey = args[1];
        String accessToken = args[2];
        JSONObject data = new JSONObject();
        
        try
        {
            data.put("cmd", 41);
            data.put("session", account + "," + sessionKey + "," +"1"+ "," + "NOREGID" + "," + accessToken);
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

        // Runs after ReplyDataHandler so that the LoginMgr fields it sets are in place before the
        // hashed-account login.
        if (status == 0) {
            LoginMgr.Instance().LoginByHashAccountId();
        }
    }
    
    public void ReplyDataHandler(String resData)
    {
        try
        {
            JSONObject replyData = new JSONObject(resData);
            JSONObject data = replyData.getJSONObject("SVRCB")
                                       .getJSONObject("0");
            replyType = data.getString("reply");
            
            // Reply 56 is resolved as an error without status ever being read.
            if (Integer.parseInt(replyType) == 56) {
                ServiceReplyResolver.ErrorResolve(data);
                return;
            }
            status = Integer.parseInt(data.getString("status"));
            if (status != 0) {
                ServiceReplyResolver.StatusResolve(data);
                return;
            }
            
            
            // Keys "0", "1" and "2" hold the account id, the player id and the new-account flag;
            // keys "0" and "1" are also kept as system copies below.
            LoginMgr.Instance().SetAccountID(data.getString("0"));
            LoginMgr.Instance().SetPlayerID(data.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(data.getString("2"));
            // URL_MARS_SERVICE is recorded as the URL this login used.
            LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
            platformID = data.getString("platformId");
            
            LoginMgr.Instance().SetSysAccount(data.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(data.getString("1"));
            
            UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
            UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
            UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
            
        }
        catch (JSONException e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }
    
    @Override
    public void OnResponseCodeError(String url, int responseCode)
    {
    }
    
    @Override
    public void OnNetError(String url)
    {
    }
}
