/*
 * Uploads one log message, with its stack trace and numeric type, to the server under the current
 * login session. args must hold the log, the stack trace and the type in that order. The reply is
 * decrypted, and nothing in this handler reads it.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLogToServerHandler extends NetTaskHandlerBaseForMars
{

	public SendLogToServerHandler(int type)
	{
		super(type);
	}

	@Override
	public String GetTransmitData()
	{
		String log = args[0];
		String stacktrace = args[1];
		String type = args[2];
		// 封包
		JSONObject objJSON = new JSONObject();		

		try 
		{
			objJSON.put("cmd",  30); // Log送至SDK-Server
			objJSON.put("session", LoginMgr.Instance().GetLoginSession());
			// The type must parse as an integer. Integer.valueOf throws NumberFormatException
			// otherwise, and the JSONException catch does not cover that.
			objJSON.put("l2s_type", Integer.valueOf(type));
			objJSON.put("l2s_log", log);
			objJSON.put("l2s_stackTrace", stacktrace);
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
	}

	@Override
	public void OnResponseCodeError(String error, int iStatus)
	{
	}	
}
