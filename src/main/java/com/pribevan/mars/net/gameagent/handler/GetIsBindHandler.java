package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the game server whether a player is bound to a platform (cmd 6, reply 6); the answer goes to
 * LoginMgr's GetIsBindResult ("1"/"0") and GetIsBindPlatform.
 */
public class GetIsBindHandler extends NetTaskHandlerBaseForMars
{
	public GetIsBindHandler(int type)
	{
		super(type);
	}

	@Override
	public String GetTransmitData()
	{
		JSONObject objJSON = new JSONObject();
		try
		{
			objJSON.put("cmd", 6);
			objJSON.put("playerId", args[0]);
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
				if(reply == 6)
				{
					if(newobj.getInt("status") == 0)
					{
						LoginMgr.Instance().GetIsBindResult = newobj.getString("isBind");
						LoginMgr.Instance().GetIsBindPlatform = newobj.getString("platform");
					}
					else
						UjLog.LogErr("GetIsBind fail, status = " + newobj.getInt("status"));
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
