/*
 * Requests a web billing token with command 86 and, on a valid reply, either opens a billing web
 * frame or passes the returned URL to the platform. GetTransmitData copies the caller's redirect
 * number, set id, character id, nickname and option into static fields, and the reply path reads
 * them back, so it sees the values of the most recent request made by any instance. Reply handling
 * checks entry "0" for the error reply 56, then requires entry "1" to have status "0", reply 87,
 * and game and player ids equal to those in LoginMgr before acting. Network and response-code
 * errors are ignored.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBillingHandler extends NetTaskHandlerBaseForMars {
    private static final String DATA_KEY_GAME_ID = "gameid";
    private static final String DATA_KEY_PLAYER_ID = "playerid";
    private static final String DATA_KEY_NICKNAME = "nickname";
    private static final String DATA_KEY_DEVICETYPE = "devicetype";
    private static final String DATA_KEY_SETID = "setid";
    private static final String DATA_KEY_LAN = "lan";
    private static final String DATA_KEY_CTYPE = "ctype";
    private static final String DATA_KEY_REDIRECTNO = "redirectno";
    private static final String DATA_KEY_CHARACTERID = "characterID";

    /**
     * Static and therefore shared by every instance; a second request sent before the first reply
     * arrives overwrites these values for both.
     */
    private static String _redirectno = "";
    private static String _setid = "";
    private static String _characterID = "";
    private static String _nickname = "";
    /**
     * 0 opens the billing frame and 1 sends the URL to the platform; any other value passes every
     * reply check and then does nothing.
     */
    private static int _option = 0;

    public WebBillingHandler(int taskId)
    {
        super(taskId);
    }

    @Override
    public String GetTransmitData()
    {
        // args[0] = nickname
        // args[1] = devicetype
        // args[2] = setid
        // args[3] = lan
        // args[4] = ctype
        // args[5] = redirectno
        // args[6] = characterID
        // args[7] = option
        String nickname = args[0];
        String devicetype = args[1];
        String setid = args[2];
        String lan = args[3];
        String ctype = args[4];
        String redirectno = args[5];
        String characterID = args[6];
        String option = args[7];

        _redirectno = redirectno;
        _setid = setid;
        _characterID = characterID;
        _nickname = nickname;
        // args[7] must be a decimal integer string; parseInt throws NumberFormatException
        // otherwise, before any request data is built, and the JSONException handler below does
        // not catch it.
        _option = Integer.parseInt(option);

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", 86);
            // Session and pass key are read from LoginMgr, where the hashed-account login handler
            // stores them, so a login must have completed first.
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("keys", LoginMgr.Instance().GetPassKey());
            json.put(DATA_KEY_GAME_ID, LoginMgr.Instance().GetGameID());
            json.put(DATA_KEY_PLAYER_ID, LoginMgr.Instance().GetPlayerID());
            json.put(DATA_KEY_NICKNAME, nickname);
            json.put(DATA_KEY_DEVICETYPE, devicetype);
            json.put(DATA_KEY_SETID, setid);
            json.put(DATA_KEY_LAN, lan);
            json.put(DATA_KEY_CTYPE, ctype);
            json.put(DATA_KEY_REDIRECTNO, redirectno);
            json.put(DATA_KEY_CHARACTERID, characterID);
        }
        catch (JSONException exception) {
            // Only logged; the request is still posted with whatever fields were added before the
            // failure.
            UjLog.LogErr(getClass().getSimpleName(), exception);
        }

        String data = GetPostData(json);
        return data;
    }

    @Override
    public void OnNetReply()
    {
        // resData is replaced by its decrypted text, which ReplyDataHandler parses from the field.
        resData = NetworkDefine.Decrypt_Reply(resData);

        ReplyDataHandler(resData);
    }

    public void ReplyDataHandler(String data) {
        try {
            JSONObject rootObject = new JSONObject(resData);
            JSONObject cbObject = rootObject.getJSONObject("SVRCB");

            {
                JSONObject tempObject = cbObject.getJSONObject("0");

                // Entry "0" holds reply as a string; 56 is the error reply, handed to
                // ServiceReplyResolver.ErrorResolve, and handling stops there.
                int reply = Integer.parseInt(tempObject.getString("reply"));
                if (reply == 56) {
                    ServiceReplyResolver.ErrorResolve(tempObject);
                    return;
                }
            }

            {
                JSONObject tempObject = cbObject.getJSONObject("1");

                String statusStr = tempObject.getString("status");
                // Status is compared as the string "0", so any other value logs errmsg (empty when
                // absent), shows an error toast and stops.
                if(statusStr.equals("0") == false) {
                    UjLog.LogErr("status = "+ statusStr + ", errMsg : " + (tempObject.has("errmsg") ? tempObject.getString("errmsg") : ""));
                    UjTools.SafeToast(UjTools.GetStringResource("ujwebconfirmerror"));
                    return;
                }
                int reply = tempObject.getInt("reply");
                String replyGameID = tempObject.getString("gameid");
                String replyPlayerID = tempObject.getString("playerid");
                // The display flag is appended with '&', so for example "…/pay?t=abc" becomes
                // "…/pay?t=abc&showtype=1".
                String url = tempObject.getString("url") + "&showtype=1";

                // Checks run in order: reply id 87, then game id, then player id; the first
                // mismatch logs and returns without any UI change.
                if(reply != 87)
                {
                    UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY ID not match.");
                    return;
                }

                if (replyGameID.compareTo(LoginMgr.Instance().GetGameID()) != 0) {
                    UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY GameID not match." +
                            "ID1 = " + replyGameID + ", ID2 = " + LoginMgr.Instance().GetGameID());
                    return;
                }

                if (replyPlayerID.compareTo(LoginMgr.Instance().GetPlayerID()) != 0) {
                    UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY PlayerID not match. reply playerID = " +
                            replyPlayerID + ", current playerID : " + LoginMgr.Instance().GetPlayerID());
                    return;
                }

                switch(_option)
                {
                    case 0:
                        // When set id and character id are both empty, the nickname is also sent
                        // as empty; otherwise all three stored values go to frame 4 after the URL
                        // and redirect number.
                        if(_setid.equals("") && _characterID.equals("")) {
                            Object[] objects = new Object[5];
                            objects[0] = url;
                            objects[1] = _redirectno;
                            objects[2] = "";
                            objects[3] = "";
                            objects[4] = "";
                            ViewMgr.Instance().SwitchFrame(4, false, true, objects);
                        }
                        else {
                            Object[] objects = new Object[5];
                            objects[0] = url;
                            objects[1] = _redirectno;
                            objects[2] = _setid;
                            objects[3] = _characterID;
                            objects[4] = _nickname;
                            ViewMgr.Instance().SwitchFrame(4, false, true, objects);
                        }
                        break;
                    case 1:
                        // Option 1 sends only the URL to the platform instead of switching frames.
                        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_GET_UJ_WEB_URL, new String[]{url});
                        break;
                }
            }
        } catch (JSONException exception) {
            // A missing key or wrong type anywhere in the reply ends handling here, after the log,
            // with no user feedback.
            UjLog.LogErr(getClass().getSimpleName(), exception);
        }
    }

    @Override
    public void OnNetError(String errorMsg)
    {

    }

    @Override
    public void OnResponseCodeError(String reponseMsg, int responseCode) {

    }
}
