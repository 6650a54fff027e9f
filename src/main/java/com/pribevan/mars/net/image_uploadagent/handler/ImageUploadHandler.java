package com.pribevan.mars.net.image_uploadagent.handler;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads DSSManager's buffer as a personal image, or its two buffers (image and preview) as a
 * message image (REQUESTTYPE_UPLOADFILE_TWOIMAGE_POST), and reports {"1", url} or {"0", code} as
 * MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT or MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT.
 */
public class ImageUploadHandler extends NetTaskHandlerBase
{
	public ImageUploadHandler(int type)
	{
		super(type);
	}

	/**
	 * The request type picks both the form fields and the result message.
	 */
	private boolean IsMessage()
	{
		return requestType == NetworkDefineBase.REQUESTTYPE_UPLOADFILE_TWOIMAGE_POST;
	}

	@Override
	public String GetTransmitData()
	{
		// args: characterID, serverID, extensionName, or playerID for a message image; NetMgr posts
		// args as name/value pairs, buffer as "file", buffer2 as "file2".
		subUrl = "";
		// args is rewritten in place into name/value pairs, so this must run once per request; a
		// second call would read "playerID" or "characterID" as the id.
		if(IsMessage())
		{
			// The millisecond time keeps one player's message image names distinct, e.g. "42_"
			// followed by the time.
			fileName = args[0] + "_" + System.currentTimeMillis();
			args = new String[] { "playerID", args[0] };
		}
		else
		{
			// For example, args {"42", "7", "png"} gives "42.png".
			fileName = args[0] + "." + args[2];
			args = new String[] { "characterID", args[0], "serverID", args[1], "extensionName", args[2] };
		}
		return "";
	}

	@Override
	public void OnNetReply()
	{
		UjLog.LogInfo("Image " + (IsMessage() ? "Message" : "Personal") + " Upload Reply => " + resData);
		try
		{
			// Only entry "0" of SVRCB is read.
			JSONObject jobj_0 = new JSONObject(resData).getJSONObject("SVRCB").getJSONObject("0");
			int status = jobj_0.getInt("status");
			if(status == 0)
				SendResult(new String[] { "1", jobj_0.getString("url") });
			else
				SendResult(new String[] { "0", Integer.toString(status) });
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
			// "-1" marks a local failure, such as an unreadable reply or a network error, apart
			// from server statuses and HTTP codes.
			SendResult(new String[] { "0", "-1" });
		}
	}

	@Override
	public void OnNetError(String error)
	{
		SendResult(new String[] { "0", "-1" });
	}

	@Override
	public void OnResponseCodeError(String url, int responseCode)
	{
		// The HTTP response code is reported as the failure code.
		SendResult(new String[] { "0", Integer.toString(responseCode) });
	}

	private void SendResult(String[] values)
	{
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, IsMessage()
				? MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT : MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, values);
	}
}
