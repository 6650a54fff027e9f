package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the logged-in player id to the game server as trade data (cmd 3, reply 3).
 */
public class SendTradeDataHandler extends NetTaskHandlerBaseForMars
{
	public SendTradeDataHandler(int type)
	{
		super(type);
	}

	@Override
	public String GetTransmitData()
	{
		JSONObject objJSON = new JSONObject();
		try
		{
			objJSON.put("cmd", 3);
			objJSON.put("playerId", LoginMgr.Instance().GetPlayerID());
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
			for(int i = 0; objSVRCB.has(Integer.toString(i)); i++)
			{
				JSONObject newobj = objSVRCB.getJSONObject(Integer.toString(i));
				int reply = newobj.getInt("reply");
				if(reply == 56)
				{
					ServiceReplyResolver.ErrorResolve(newobj);
					return;
				}
				if(reply == 3)
				{
					if(newobj.getInt("status") == 0)
						UjLog.LogInfo("SendTradeData to game server success");
					else
						UjLog.LogErr("SendTradeData to game server fail, status = " + newobj.getInt("status"));
					return;
				}
			}
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void OnNetError(String error)
	{
	}

	@Override
	public void OnResponseCodeError(String error, int iStatus)
	{
	}
}
