/*
 * Sends an extra protocol command, fixed at construction, with the task args joined into one data
 * string, and forwards the reply entries to the platform. Reply entries are read in numeric key
 * order "0", "1", and so on, until a key is missing. Code 56 goes to the error resolver and ends
 * processing, 51 is skipped, and any other entry is passed whole as JSON text in an add-protocol
 * message.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAdditionalMarsProtocolHandler extends NetTaskHandlerBaseForMars
{

	/**
	 * Becomes the "cmd" value of every request this handler sends.
	 */
	private int _additional_cmd;
	
	public RequestAdditionalMarsProtocolHandler(int type, int additional_cmd)
	{
		super(type);
		_additional_cmd = additional_cmd;
	}

	@Override
	public String GetTransmitData()
	{
		String data = "";
		// Every arg is followed by a comma, the last one included: {"a","b"} gives "a,b,", and
		// empty args give "".
		for(String s : args)
		{
			data += s;
			data += ",";
		}
		// 封包
		JSONObject objJSON = new JSONObject();		

		try 
		{
			objJSON.put("cmd", _additional_cmd);		
			objJSON.put("session", LoginMgr.Instance().GetLoginSession());
			objJSON.put("data", data);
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
		ReplyDataHandler(resData);
	}
	
	public void ReplyDataHandler(String data) 
	{
		try 
		{
			JSONObject rootJSON = new JSONObject(data);
			JSONObject objSVRCB = rootJSON.getJSONObject("SVRCB");
			
			int i = 0;
			boolean isFinished = false;
			while(isFinished == false)
			{
				// Keys must be contiguous from "0". If "2" is absent, "3" and later are never
				// read.
				if(objSVRCB.has(Integer.toString(i)) == true)
				{
					JSONObject newobj = objSVRCB.getJSONObject(Integer.toString(i));
					int reply = newobj.getInt("reply");
					switch(reply)
					{
					case 56:
					{
						ServiceReplyResolver.ErrorResolve(newobj);
						// Returning here also drops every later entry, even ones that would have
						// been forwarded.
						return;
					}
					case 51:
					{i++;continue;}
					default:
					{
						MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
								MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[]{newobj.toString()});
					}
					}
	
					i++;
				}
				else
				{ isFinished = true; }
			}
		} 
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void OnResponseCodeError(String error, int iStatus)
	{
	}

}
