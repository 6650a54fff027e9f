package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the login token to the game server for confirmation (cmd 1, reply 1).
 */
public class SendSessionHandler extends NetTaskHandlerBaseForMars
{
	public SendSessionHandler(int type)
	{
		super(type);
	}

	@Override
	public String GetTransmitData()
	{
		JSONObject objJSON = new JSONObject();
		try
		{
			objJSON.put("cmd", 1);
			objJSON.put("token", args[0]);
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
				if(reply == 1)
				{
					if(newobj.getInt("status") == 0)
						UjLog.LogInfo("SendSession to game server success");
					else
						UjLog.LogErr("SendSession to game server fail, status = " + newobj.getInt("status"));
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
