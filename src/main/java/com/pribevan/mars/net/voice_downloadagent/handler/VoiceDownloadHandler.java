/*
 * Saves a downloaded voice file into the app's external "DSS" directory and then plays it.
 * GetTransmitData keeps args[0] as the sub-URL and sends no body. OnDownloadProcess then takes a
 * file name from the Content-Disposition header, or from the sub-URL, and rejects any name that
 * resolves outside the directory. It then copies the response stream into the file, records the
 * sub-URL through DSSManager and hands the file path to a new VoicePlayer. The reply,
 * network-error and response-code callbacks do nothing.
 */
package com.pribevan.mars.net.voice_downloadagent.handler;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.recordofvoice.VoicePlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class VoiceDownloadHandler extends NetTaskHandlerBase
{
	public VoiceDownloadHandler(int netTaskId)
	{
		super(netTaskId);
	}
	
	@Override
	public String GetTransmitData()
	{
		UjLog.LogInfo("VoiceDownloadHandler arg [0] = " + args[0]);
		// OnDownloadProcess reads subUrl both for its fallback file name and as the key it writes
		// after the copy, so it relies on this having run.
		subUrl = args[0];
		return null;
	}
	
	@Override
	public void OnNetReply()
	{
	}
	
	@Override
	public void OnDownloadProcess(HttpURLConnection conn)
	{
		try
		{
			//Get FileName
			String contentDisposition = conn.getHeaderField("Content-Disposition");
			if(contentDisposition != null)
			{
				int index = contentDisposition.indexOf("filename=");  
				// index > 0 rejects a missing marker (-1), and in that case fileName is left
				// unchanged. For attachment; filename="a.amr" the marker is at 12, so reading
				// starts at 22 and the name is a.amr.
				if(index > 0)
				{
					// skip past filename=" and drop the closing quote
					index+=10;
					fileName = contentDisposition.substring(index, contentDisposition.length()-1); 
				}
			}
			else
			{
				// For voice/abc.amr this takes abc.amr. With no slash, lastIndexOf gives -1 and
				// the whole sub-URL is kept.
				fileName = subUrl.substring(subUrl.lastIndexOf("/")+1, subUrl.length());
			}
			
			//Pre-Writing
			File directory = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
			File file = new File(directory, fileName);
			
			// A name such as ../x ends the download here, before any file is opened.
			if (!isInsideDirectory(directory, file))
			{
				UjLog.LogErr("VoiceDownloadHandler invalid file name => " + fileName);
				return;
			}
			
			UjLog.LogInfo("File download path => " + file.toString());
			
			//Get InputStream; both streams are closed however the copy ends
			try (InputStream input = conn.getInputStream(); FileOutputStream fileOutput = new FileOutputStream(file))
			{
				//Writing
				UjTools.CopyStream(input, fileOutput);
			}
			
			// Reached only when the copy finished without an IOException, so a failed copy writes
			// no key and plays nothing.
			DSSManager.Instance().WriteDownloadKeyToKeyMap(subUrl);
			
			VoicePlayer voicePlayer = new VoicePlayer();
			voicePlayer.VoicePlayProcess(file.toString(), subUrl);
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments are resolved first. The added separator stops
	 * /a/DSS2/x from matching the base /a/DSS, and the length test rejects the directory itself. A
	 * null directory falls back to the current working directory.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException
	{
		String basePath = (directory != null ? directory : new File("")).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return filePath.startsWith(basePath) && filePath.length() > basePath.length();
	}
	
	@Override
	public void OnNetError(String backMsg)
	{
	}
	
	@Override
	public void OnResponseCodeError(String backMsg, int responseCode)
	{
	}
}
