/*
 * Requests a session key for the current login session and hands it to DSSManager. The reply is
 * read from fixed positions rather than scanned. Entry "0" carries the reply code, where 56 goes
 * to the error resolver. Entry "1" carries a status and the key, and the key is stored only when
 * that status is 0.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUploadSessionKey extends NetTaskHandlerBaseForMars
{

	public RequestUploadSessionKey(int type)
	{
		super(type);
	}

	@Override
	public String GetTransmitData()
	{
		JSONObject objJSON = new JSONObject();		

		try
		{
			objJSON.put("cmd", 94);
			objJSON.put("session", LoginMgr.Instance().GetLoginSession());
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
		try 
		{
			JSONObject rootJSON = new JSONObject(resData);
			JSONObject objSVRCB = rootJSON.getJSONObject("SVRCB");
			
			// A missing "0" or "1" entry raises JSONException, which is logged below, and no key
			// is set.
			JSONObject objStatus = objSVRCB.getJSONObject("0");
			
			// Reading the code as text and parsing it accepts the value whether the server sends
			// it as a number or a string.
			int iReply = Integer.parseInt(objStatus.getString("reply"));
			if(iReply == 56)
			{
				ServiceReplyResolver.ErrorResolve(objStatus);
				return;
			}
			
			JSONObject objStatus2 = objSVRCB.getJSONObject("1");
			iReply = Integer.parseInt(objStatus2.getString("status"));
			// A nonzero status returns without calling SetSessionKey, so DSSManager receives no
			// new key.
			if(iReply != 0)
			{
				return;
			}
			
			String sSessionkey = objStatus2.getString("sessionKey");
			DSSManager.Instance().SetSessionKey(sSessionkey);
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
