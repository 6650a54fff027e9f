/*
 * Adapts the handler base to the Mars server protocol. Outgoing JSON bodies get the stored pass
 * keys added, then are encrypted and URL-encoded into a form string. Each reply is first handed to
 * the subclass, then scanned for a new pass key to store in LoginMgr.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetTaskHandlerBaseForMars extends NetTaskHandlerBase
{
	
	public NetTaskHandlerBaseForMars(int type)
	{
		super(type);
	}
	
	@Override
	public void DoNetReply()
	{
		OnNetReply();
		
		// Runs after OnNetReply, so the subclass handles the reply before the stored pass key can
		// change.
		DoUpdatePasskey(resData);

	}
	
	public void HavePasskeyAndTryAdd(JSONObject jBody)
	{
	    // With no stored key the body is sent unchanged, and a JSONException while adding keys is
	    // only printed.
	    if (LoginMgr.Instance().GetPassKey() != null)
	    {
	    	try
			{
		    	jBody.put("keys", LoginMgr.Instance().GetPassKey_JsonArray());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
	    }
	}

	/**
	 * Produces "p=<encoded encrypted body>&e=<encoded proto string>", with both values URL-encoded
	 * as UTF-8.
	 */
	public String GetPostData(JSONObject body)
	{
		HavePasskeyAndTryAdd(body);
		
		String reqData = body.toString();

		// The request body carries the pass keys, so only its size is logged
		UjLog.LogInfo("ReqData : " + reqData.length() + " chars");
		
		final StringBuilder data = new StringBuilder("");
		try
		{
			data.append("p=");
			data.append(URLEncoder.encode(NetworkDefine.En_EncryptString(reqData), "UTF-8"));
			data.append("&e=");
			data.append(URLEncoder.encode(NetworkDefine.En_ProtoString(), "UTF-8"));
		}
		catch(UnsupportedEncodingException e)
		{
			// On an encoding failure the message goes into the exception field, and the return
			// value holds only what was appended before the failure.
			exception = "LoginByHashedAccountIdHandler GetTransmitData UnsupportedEncodingException=" + e.toString();
			System.out.println("LoginByHashedAccountIdHandler GetTransmitData UnsupportedEncodingException=" + e.toString());
		}
		
		return data.toString();
	}
	
	/**
	 * Walks the SVRCB object's entries keyed "0", "1", "2"… in order and stops at the first
	 * missing index or the first entry whose reply is 51. For example, with keys "0", "1" and "3"
	 * and no 51, it checks 0 and 1 and then stops at 2. If SVRCB is missing or the text is not
	 * JSON, the error is printed and the pass key is left unchanged.
	 */
	public void DoUpdatePasskey(String strData)
	{
		try
		{
			JSONObject jObj = new JSONObject(strData);
			JSONObject cbObj = jObj.getJSONObject("SVRCB");
			
			boolean bFind = false;
			int idx = 0;
			while(bFind == false)
			{
				if(cbObj.has(Integer.toString(idx)))
				{
					JSONObject onecb = cbObj.getJSONObject(Integer.toString(idx));
					int type = onecb.getInt("reply");
					if(type == 51)
					{
						if(onecb.has("keys"))
						{
							// A matching entry without "keys" ends the scan without changing the
							// stored key.
							LoginMgr.Instance().SetPassKey(onecb.getString("keys"));
						}
						bFind = true;
					}
				}
				else
					bFind = true;
				
				idx++;
			}
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
