package com.pribevan.mars.DSS;

import android.os.Build;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.recordofvoice.VoiceRecorder;
import com.pribevan.mars.recordofvoice.VoicePlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data storage service state: the upload session key, the image buffers to upload, and the map of
 * download keys to voice files already in the app's "DSS" directory.
 */
public class DSSManager
{
	private static final String KEY_MAP_PREFS = "DSSDownloadKeyMap";

	/**
	 * Only requested below API 33.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"
	};

	private static DSSManager _instance = null;
	/**
	 * Created on the first call. Every later call returns the same instance.
	 */
	public static DSSManager Instance()
	{
		if(_instance == null)
			_instance = new DSSManager();
		return _instance;
	}

	private String _sessionKey = "";
	private byte[] _buffer = null;
	private byte[] _buffer2 = null;

	public String currentDownloadKey = "";

	public String GetSessionKey()
	{
		return _sessionKey;
	}

	public void SetSessionKey(String sessionKey)
	{
		_sessionKey = sessionKey;
	}

	public void RequestUploadSessionKey()
	{
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetMgr.CMD_UPLOAD_SESSION_KEY, new String[0]);
	}

	public void SetBuffer(byte[] buffer)
	{
		_buffer = buffer;
	}

	public void SetBuffer2(byte[] buffer)
	{
		_buffer2 = buffer;
	}

	public byte[] GetBuffer()
	{
		return _buffer;
	}

	public byte[] GetBuffer2()
	{
		return _buffer2;
	}

	/**
	 * Records that the file of a download key ("a/b/c.amr") is stored locally as its last part.
	 */
	public void WriteDownloadKeyToKeyMap(String key)
	{
		JSONObject keyMap = ReadKeyMap();
		try
		{
			// The value is the text after the last slash: "a/b/c.amr" maps to "c.amr". A key
			// without a slash gives -1 + 1 = 0, so the whole key is used. An existing entry for
			// the key is overwritten.
			keyMap.put(key, key.substring(key.lastIndexOf("/") + 1));
		}
		catch (JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		// The whole map is written back, even when put failed.
		Prefs.Instance().SetValue(KEY_MAP_PREFS, keyMap.toString());
	}

	private JSONObject ReadKeyMap()
	{
		try
		{
			// A missing value reads as "{}". Unparsable text gives an empty map, and the next
			// write then replaces the stored text.
			return new JSONObject(Prefs.Instance().GetValue(KEY_MAP_PREFS, "{}"));
		}
		catch (JSONException e)
		{
			return new JSONObject();
		}
	}

	/**
	 * Both streams are always closed, dst before src. If dst cannot be opened, src is still closed
	 * and the exception propagates.
	 */
	public void CopyFile(File src, File dst) throws IOException
	{
		InputStream in = new FileInputStream(src);
		try
		{
			OutputStream out = new FileOutputStream(dst);
			try
			{
				UjTools.CopyStream(in, out);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Plays the voice of a download key once storage access is granted (from API 33 these storage
	 * permissions no longer exist and none is asked): the local copy when the key map has one,
	 * otherwise it is downloaded (and played by the download handler).
	 */
	public void CheckPermissionAndPlay(final String key)
	{
		if(Build.VERSION.SDK_INT >= 33)
		{
			Play(key);
			return;
		}
		// Play runs from the permission callback once access is granted.
		VoiceRecorder.RunWithVoicePermission(PERMISSIONS_STORAGE, new Runnable()
		{
			@Override
			public void run()
			{
				Play(key);
			}
		});
	}

	private void Play(String key)
	{
		JSONObject keyMap = ReadKeyMap();
		// A key that is in the map but whose file is missing falls through to a download.
		if(keyMap.has(key))
		{
			File file = new File(MarsMain.Instance().GetContext().getExternalFilesDir("DSS"), keyMap.optString(key));
			if(file.exists())
			{
				UjLog.LogInfo("DSSManager play local file => " + file.toString());
				new VoicePlayer().VoicePlayProcess(file.toString(), key);
				return;
			}
		}
		// The key is the only argument. The download handler plays the file after it arrives.
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.VoiceDownloadAgent, NetMgr.CMD_TRANSFER, new String[] { key });
	}
}
