/*
 * Builds one JSON request for the game server from cmd and args and hands it to the base class's
 * GetPostData. On reply, it decodes the body with NetworkDefine.Decrypt_Reply, scans the numbered
 * SVRCB entries for the one answering cmd, and stores that entry's result in LoginMgr.
 */
package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the game server; its cmd is the Game agent's local cmd and the reply carries the
 * same number. 1 hands over the login token, 3 the trade data (the logged-in player id), 5 asks a
 * player's nickname (LoginMgr.Nickname), 6 whether a player is bound (GetIsBindResult, GetIsBindPlatform).
 */
public class GameServerHandler extends NetTaskHandlerBaseForMars
{
	public GameServerHandler(int type)
	{
		super(type);
	}

	private String Name()
	{
		switch(cmd)
		{
		case 1:		return "SendSession";
		case 3:		return "SendTradeData";
		case 5:		return "GetNickname";
		default:	return "GetIsBind";
		}
	}

	@Override
	public String GetTransmitData()
	{
		JSONObject objJSON = new JSONObject();
		try
		{
			objJSON.put("cmd", cmd);
			// Only cmd 3 ignores args; every other cmd needs args[0]. If put throws, the partly
			// filled object is still posted.
			if(cmd == 1)
				objJSON.put("token", args[0]);
			else
				objJSON.put("playerId", cmd == 3 ? LoginMgr.Instance().GetPlayerID() : args[0]);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(objJSON);
	}

	@Override
	public void OnNetReply()
	{
		resData = NetworkDefine.Decrypt_Reply(resData);
		UjLog.LogInfo("ResData : " + resData);
		try
		{
			JSONObject objSVRCB = new JSONObject(resData).getJSONObject("SVRCB");
			// Entries are read as keys "0", "1", and so on, and the scan stops at the first
			// missing index. For cmd 5 and SVRCB
			// {"0":{"reply":2},"1":{"reply":5,"status":0,"nickname":"A"}}, entry 0 is skipped and
			// Nickname becomes "A".
			for(int i = 0; objSVRCB.has(Integer.toString(i)); i++)
			{
				JSONObject newobj = objSVRCB.getJSONObject(Integer.toString(i));
				int reply = newobj.getInt("reply");
				// Reply 56 goes to the error resolver and ends the scan, even if a later entry
				// answers cmd.
				if(reply == 56)
				{
					ServiceReplyResolver.ErrorResolve(newobj);
					return;
				}
				if(reply == cmd)
				{
					// A nonzero status leaves the LoginMgr fields unchanged.
					if(newobj.getInt("status") != 0)
					{
						UjLog.LogErr(Name() + " to game server fail, status = " + newobj.getInt("status"));
						return;
					}
					if(cmd == 5)
						LoginMgr.Nickname = newobj.getString("nickname");
					else if(cmd == 6)
					{
						LoginMgr.Instance().GetIsBindResult = newobj.getString("isBind");
						LoginMgr.Instance().GetIsBindPlatform = newobj.getString("platform");
					}
					UjLog.LogInfo(Name() + " to game server success");
					return;
				}
			}
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	/**
	 * Network and HTTP errors do nothing here, so LoginMgr keeps its earlier values.
	 */
	@Override
	public void OnNetError(String error)
	{
	}

	@Override
	public void OnResponseCodeError(String error, int iStatus)
	{
	}
}
