/*
 * Binds a platform account to the current player with a cmd 36 request and handles reply 37.
 * GetTransmitData sends the login session and the four args joined into one comma-separated
 * string. On a non-zero status the bind mode is reset to -1 and ServiceReplyResolver handles the
 * error. On success the returned ids are checked against LoginMgr and key "4" is stored. Then
 * either a Facebook extended-permission request is made, or a bind-success message goes to the
 * Mars agent platform and the bind mode is reset.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBindPlatformHandler extends NetTaskHandlerBaseForMars {

    public RequestBindPlatformHandler(int taskID) {
        super(taskID);
    }

    @Override
    public String GetTransmitData() {
        // args needs four entries; they are joined in this fixed order with commas and no
        // escaping.
        String fbAccount = args[0];
        String playerID = args[1];
        String nickName = args[2];
        String pictureUrl = args[3];

        JSONObject data = new JSONObject();

        try {
            data.put("cmd", 36);
            data.put("session", LoginMgr.Instance()
                    .GetLoginSession());
            data.put("data", fbAccount + "," + playerID + "," + nickName + "," + pictureUrl);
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
    }

    public void ReplyDataHandler(String resData) {
        try {
            JSONObject replyData = new JSONObject(resData);
            JSONObject json_cb = replyData.getJSONObject("SVRCB");

            boolean isFinish = false;
            int i = 0;
            while (!isFinish) {
                if (json_cb.has(Integer.toString(i))) {
                    JSONObject data = json_cb.getJSONObject(Integer.toString(i));

                    switch (data.getInt("reply")) {
                        case 37:

                            int status = Integer.parseInt(data.getString("status"));

                            if (status != 0) {
                                // Reset before the error is resolved, so a failed bind leaves bind
                                // mode at -1.
                                LoginMgr.Instance().SetBindMode(-1);
                                ServiceReplyResolver.StatusResolve(data);
                                return;
                            }

                            // Mismatches between the reply and LoginMgr's ids are only logged; the
                            // bind still goes on as a success.
                            if (!LoginMgr.Instance().GetAccountID().equals(data.getString("0"))) {
                                UjLog.LogErr("AccountId not match");
                            }

                            if (!LoginMgr.Instance().GetPlayerID().equals(data.getString("1"))) {
                                UjLog.LogErr("PlayerId not match");
                            }

                            UjTools.SafeToast(UjTools.GetStringResource("BindSuccess"));
                            // Keys "2" and "3" must hold integers; operate is only used in the log
                            // line below.
                            int platform = data.getInt("2");
                            int operate = data.getInt("3");
                            // Key "4" is stored as both the session UJUID and the system
                            // PribevanUID.
                            LoginMgr.Instance().SetUJUID(data.getString("4"));
                            LoginMgr.Instance().SetSysPribevanUID(data.getString("4"));

                            // When Facebook double login is on and platform is 16, this returns
                            // before the bind-success message and before the bind mode reset, so
                            // bind mode keeps its current value.
                            if(FacebookPlugin.Instance().GetDoubleLogin() && platform == 16) {
                                FacebookPlugin.Instance().RequestExtendedPermission(1, new String[]{"public_profile"});
                                return;
                            }

                            // The message carries the player id from LoginMgr and the platform
                            // number, both as strings.
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[]{LoginMgr.Instance().GetPlayerID(), Integer.toString(platform)});
                            LoginMgr.Instance().SetBindMode(-1);

                            UjLog.LogInfo("Platform " + platform + " Is Bind, need restart? " + operate);

                            // The first reply 37 entry ends the scan; entries with other reply
                            // codes are skipped.
                            isFinish = true;
                            break;
                    }
                } else
                    isFinish = true;
                i++;
            }
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    /**
     * Both error callbacks are empty, so a failed request leaves bind mode unchanged and shows
     * nothing.
     */
    @Override
    public void OnResponseCodeError(String url, int responseCode) {
    }

    @Override
    public void OnNetError(String url) {
    }
}
