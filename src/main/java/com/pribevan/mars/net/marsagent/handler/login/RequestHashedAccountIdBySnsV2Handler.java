/*
 * Sends cmd 72 with an SNS session string of account, session key, a fixed "1", "NOREGID" and
 * access token. On status 0 it stores the reply in LoginMgr before OnNetReply starts the
 * hashed-account login. Besides the account, player and new-account values, it keeps key "3" as
 * the one-click password when non-empty, key "4" as both UJUID and system PribevanUID, and key "5"
 * as both password versions. Reply 56 goes to ServiceReplyResolver.ErrorResolve and a non-zero
 * status goes to StatusResolve; neither case starts a login.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdBySnsV2Handler extends
        NetTaskHandlerBaseForMars {
    String platformID = null;
    String replyType = null;
    /**
     * status starts at -1, so a reply 56 or a parse failure before it is set starts no login.
     */
    private int status = -1;

    public RequestHashedAccountIdBySnsV2Handler(int taskID) {
        super(taskID);
    }

    @Override
    public String GetTransmitData() {
        // args needs three entries: account, session key and access token, in that order.
        String account = args[0];
        String sessionKey = args[1];
        String accessToken = args[2];
        JSONObject data = new JSONObject();

        try {
            data.put("cmd", 72);
            data.put("session", account + "," + sessionKey + ","
                    + "1" + "," + "NOREGID" + "," + accessToken);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return GetPostData(data);
    }

    @Override
    public void OnNetReply() {
        resData = NetworkDefine.Decrypt_Reply(resData);
        UjLog.LogInfo("ResData : " + resData);
        ReplyDataHandler(resData);

        // Depends on ReplyDataHandler having set status first; a reply 56 leaves it at -1.
        if (status == 0) {
            LoginMgr.Instance().LoginByHashAccountId();
        }
    }

    public void ReplyDataHandler(String resData) {

        try {
            JSONObject replyData = new JSONObject(resData);
            JSONObject data = replyData.getJSONObject("SVRCB")
                    .getJSONObject("0");
            replyType = data.getString("reply");

            if (Integer.parseInt(replyType) == 56) {
                ServiceReplyResolver.ErrorResolve(data);
                return;
            }

            status = Integer.parseInt(data.getString("status"));
            if (status != 0) {
                ServiceReplyResolver.StatusResolve(data);
                return;
            }

            LoginMgr.Instance().SetAccountID(data.getString("0"));
            LoginMgr.Instance().SetPlayerID(data.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(data.getString("2"));

            // An empty key "3" leaves the stored one-click password as it was; if the key is
            // absent, getString throws and the catch is reached.
            if (data.getString("3") != null
                    && !data.getString("3").equals("")) {
                LoginMgr.Instance().SetOnClickPassword(data.getString("3"));
            }

            // Key "4" is required, and the same value later becomes the system PribevanUID.
            LoginMgr.Instance().SetUJUID(data.getString("4"));
            platformID = data.getString("platformId");

            // Recorded as the URL this login used.
            LoginMgr.Instance().SetLoginedMarsUrl(
                    NetworkDefine.URL_MARS_SERVICE);
            LoginMgr.Instance().SetSysAccount(data.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(data.getString("1"));
            LoginMgr.Instance().SetSysPribevanUID(data.getString("4"));

            // getString throws when key "5" is absent, so the catch runs and the log lines are
            // skipped; status is already 0, so OnNetReply still starts the login.
            if (data.getString("5") != null) {
                LoginMgr.Instance()
                        .SetPasswordVersion(data.getString("5"));
                LoginMgr.Instance().SetSysPasswordVersion(
                        data.getString("5"));
            }

            UjLog.LogInfo("Reply_AccountID : "
                    + LoginMgr.Instance().AccountID());
            UjLog.LogInfo("Reply_PlayerID : "
                    + LoginMgr.Instance().PlayerID());
            UjLog.LogInfo("isNewAccount : "
                    + LoginMgr.Instance().IsNewAccount());

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    /**
     * Both error callbacks are empty, so a failed request starts no login and shows nothing.
     */
    @Override
    public void OnResponseCodeError(String url, int responseCode) {
    }

    @Override
    public void OnNetError(String url) {
    }
}
