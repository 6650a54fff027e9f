/*
 * Sends a set-nickname request for args[0] and, when the server reports success, records that name
 * in the login manager. GetTransmitData keeps the name in the nickname field so ReplyDataHandler
 * can apply it once the reply arrives. The handler scans entries "0", "1", and so on, for code 102
 * and acts only on the first one it finds.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSetNicknameHandler extends NetTaskHandlerBaseForMars
{
	/**
	 * Null until GetTransmitData runs. It is copied to LoginMgr.Nickname only on a status of 0.
	 */
	String nickname = null;

	public RequestSetNicknameHandler(int type)
	{
		super(type);
	}
	
	@Override
	public String GetTransmitData()
	{
		nickname = args[0];
		JSONObject objJSON = new JSONObject();
		try
		{
			objJSON.put("cmd", 101); //使用者設定暱稱
			objJSON.put("session", LoginMgr.Instance().GetLoginSession());
			objJSON.put("nickname", nickname);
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
				if(objSVRCB.has(Integer.toString(i)) == true)
				{
					JSONObject newobj = null;
					newobj = objSVRCB.getJSONObject(Integer.toString(i));
					int reply = newobj.getInt("reply");

					if(reply == 102) 
					{
						String sStatus = newobj.getString("status");
						// Status arrives as text. "0" means success, and any other number means
						// failure.
						int iStatus = Integer.parseInt(sStatus);
						if(iStatus == 0)
						{
							LoginMgr.Nickname = nickname;
							UjLog.LogInfo(UjTools.GetStringResource("SettingNicknameFinish"));
							// Called only after LoginMgr.Nickname already holds the new name.
							LoginMgr.Instance().RequestSetNickname(false);
						}
						else
						{
							UjLog.LogErr(UjTools.GetStringResource("SettingNicknameFail"));
						}
						// Only the first 102 entry is read; later entries are ignored.
						isFinished = true;
					}
					else
					{
						// Entries with any other code, 56 included, are passed over without
						// action.
						i++;
					}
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
