/*
 * Handles the server reply to a voice upload. It reads a download key from the JSON reply and
 * copies the current recording into the external "DSS" directory under the key's last segment. It
 * then deletes the recording, records the key through DSSManager and sends the key on as an
 * upload-success message. GetTransmitData keeps args[0] and args[1] as path and name and returns
 * an empty string. The error callbacks do nothing.
 */
package com.pribevan.mars.net.voice_uploadagent.handler;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceUploadHandler extends NetTaskHandlerBase
{
	private static String		JDKEY_DOWNLOADKEY		= "downloadKey";
	
	public VoiceUploadHandler(int netTaskId)
	{
		super(netTaskId);
	}
	
	@Override
	public String GetTransmitData()
	{
		UjLog.LogInfo("VoiceUploadHandler arg [0] = " + args[0]);
		UjLog.LogInfo("VoiceUploadHandler arg [1] = " + args[1]);
		filePath = args[0];
		fileName = args[1];
		
		return "";
	}
	
	@Override
	public void OnNetReply()
	{
		UjLog.LogInfo("Record Upload Reply => " + resData);
		ReplyDataHandler(resData);
	}
	
	public void ReplyDataHandler(String resMsg)
	{
		try
		{
			JSONObject jobj_svrcb = new JSONObject(resMsg);
			// Expects {"SVRCB":{"0":{"downloadKey":...}}}. If any level is missing, a
			// JSONException is thrown, which skips the copy, the key write and the success
			// message.
			JSONObject jobj_0 = jobj_svrcb.getJSONObject("SVRCB").getJSONObject("0");
			String downloadKey = jobj_0.getString(JDKEY_DOWNLOADKEY);
			// Stored on the shared DSSManager before the copy, so it is set even when
			// copyFileToDSS returns early.
			DSSManager.Instance().currentDownloadKey = downloadKey;
			UjLog.LogInfo("Print DownloadKey => " + downloadKey);
			
			//Copy File to DSS
			copyFileToDSS(downloadKey);
			
			//Write DownloadKey to SaveFile
			DSSManager.Instance().WriteDownloadKeyToKeyMap(downloadKey);
			
			//Send downloadKey back through the message callback
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_UPLOAD_SUCCESS, new String[] { downloadKey });
		}
		catch (JSONException jsonEx)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), jsonEx);
		}
	}
	
	@Override
	public void OnNetError(String backMsg)
	{
	}
	
	@Override
	public void OnResponseCodeError(String backMsg, int responseCode)
	{
	}
	
	private void copyFileToDSS(String downloadKey)
	{
		try
		{
			// The source is the recording path currently held by the shared VoiceRecorder.
			File srcFile = new File(VoiceRecorder.Instance().currentVoicePath);
			
			File destDirectory = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
			
			String[] keyParts;
			String delimiter = "/";
			keyParts = downloadKey.split(delimiter);
			// Only keys with exactly three slash-separated parts are copied: for a/b/c.amr the
			// destination is c.amr in DSS. Other shapes return silently and keep the recording,
			// while the caller still writes the key and sends success.
			if (keyParts.length != 3)
			{
				return;
			}
			
			File destFile = new File(destDirectory, keyParts[2]);
			
			DSSManager.Instance().CopyFile(srcFile, destFile); //Copy file!!
			
			// Runs only after CopyFile returns. An IOException from the copy skips the delete and
			// is ignored.
			srcFile.delete();
		}
		catch (IOException ex)
		{
		}
	}
}
