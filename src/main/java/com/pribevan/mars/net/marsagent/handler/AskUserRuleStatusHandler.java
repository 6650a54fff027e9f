/*
 * Asks the server for the latest user-rule and privacy update times, then either opens the readme
 * panel or continues to one-click login. GetTransmitData stores the caller's frame from args[0] in
 * _lastFrame, which OnNetReply reads later. For each reply entry with code 108, OnNetReply
 * compares the server times against the saved preferences and stores any newer ones. If either
 * time is newer and _lastFrame is nonzero, it opens the panel, notifies the platform and skips
 * login. Otherwise, and on a bad response code, one-click login runs.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.CommonDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AskUserRuleStatusHandler extends NetTaskHandlerBaseForMars
{

    /**
     * Set from args[0] on each transmit. Zero means there is no earlier frame, so an update found
     * in the reply never opens the panel and login proceeds.
     */
    private int _lastFrame = 0;

    public AskUserRuleStatusHandler(int type)
    {
        super(type);
    }

    @Override
    public String GetTransmitData()
    {
        // args[0] must be a decimal integer. Integer.valueOf throws NumberFormatException
        // otherwise, and the JSONException catch below does not handle that.
        _lastFrame = Integer.valueOf(args[0]).intValue();
        UjLog.LogDebug("AskUserRuleStatusHandler, last frame : " + _lastFrame);
        JSONObject objJSON = new JSONObject();
        try 
        {
            UjLog.LogDebug("GetTransmitData");
            objJSON.put("cmd", 107);
            objJSON.put("session", "");

            objJSON.put("id", UjTools.GetStringResource("gameid"));
            objJSON.put("comp", UjTools.GetSDKCompany());
            objJSON.put("lang", UjTools.GetSDKLanguage());

            objJSON.put("option", UjTools.GetStringResource("AskUserRuleCheckOption"));
        }
        catch (JSONException e) 
        {
        	UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return GetPostData(objJSON);
    }

    @Override
    public void OnNetError(String error)
    {
    }

    @Override
    public void OnNetReply()
    {
        resData = NetworkDefine.Decrypt_Reply(resData);
        UjLog.LogInfo("ResData : " + resData);
        try
        {
            JSONObject rootJSON = new JSONObject(resData);
            JSONObject objSVRCB = rootJSON.getJSONObject("SVRCB");
            // Entries are visited in whatever key order JSONObject yields, and every entry is
            // examined unless one triggers the panel.
            Iterator<String> keys = objSVRCB.keys();
            while (keys.hasNext())
            {
                JSONObject res = objSVRCB.getJSONObject(keys.next());
                // Code 56 goes to the shared error resolver, and the loop then moves on to the
                // remaining entries.
                if(res.getInt("reply") == 56)
                {
                    ServiceReplyResolver.ErrorResolve(res);
                    UjLog.LogInfo("ServiceReplyResolver");
                    continue;
                }
                if(res.getInt("reply") != 108)
                {
                    continue;
                }

                // optLong yields 0 for a missing field. Since the saved defaults are also 0, a
                // missing time can never count as an update.
                Long time = res.optLong("time");
                Long ptime = res.optLong("ptime");
                Long savedTime = Prefs.Instance().GetValue(CommonDefine.PREFS_USER_RULE_LAST_UPDATE_TIME, Long.valueOf("0"));
                Long savedUpdate = Prefs.Instance().GetValue(CommonDefine.PREFS_PRIVACY_LAST_UPDATE_TIME, Long.valueOf("0"));
                boolean ruleUpdate = false;
                boolean privacyUpdate = false;
                if(UjTools.IsAskUserRuleEnabled())
                {
                    // Example: saved 100 and server 150 stores 150 and sets ruleUpdate. A later
                    // reply carrying 150 again reports no update. The time is stored even when
                    // _lastFrame is 0 and no panel opens.
                    if(time > savedTime)
                    {
                        Prefs.Instance().SetValue(CommonDefine.PREFS_USER_RULE_LAST_UPDATE_TIME, time);
                        ruleUpdate = true;
                    }
                }
                if(UjTools.IsAskPrivacyEnabled())
                {
                    if(ptime > savedUpdate)
                    {
                        Prefs.Instance().SetValue(CommonDefine.PREFS_PRIVACY_LAST_UPDATE_TIME, ptime);
                        privacyUpdate = true;
                    }
                }
                if(_lastFrame != 0 && (ruleUpdate || privacyUpdate))	// 如果有開啟軟體前的frame就不重開登入
                {
                    MarsPlatform.OpenReadmePanel(_lastFrame, ruleUpdate, privacyUpdate);
                    UjLog.LogInfo("UserRule has been update, OpenReadme.");
                    try
                    {
                        // Both times are sent as decimal strings, with 0 for a missing field. A
                        // failure here is only printed, and the return below still happens.
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
                        		MarsPlatform.MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE, new String[]{String.valueOf(time), String.valueOf(ptime)});
                    } 
                    catch (Exception e) 
    				{
    					e.printStackTrace();
    				}
                    // Returning skips any remaining entries as well as the one-click login below.
                    return;
                }
            }
            // Reached when no entry opened the panel, including when SVRCB has no entries at all.
            LoginMgr.Instance().InnerLoginByOneClick();
        } 
        catch (JSONException e)
        {
        	UjLog.LogErr(getClass().getSimpleName(), e);
            // A malformed reply lets login proceed, as a bad response code does.
            LoginMgr.Instance().InnerLoginByOneClick();
        }
    }

    @Override
    public void OnResponseCodeError(String error, int iStatus)
    {
        // A failed HTTP status still lets login continue.
        UjLog.LogDebug("OnResponseCodeError - ");
        LoginMgr.Instance().InnerLoginByOneClick();
    }
    
}
