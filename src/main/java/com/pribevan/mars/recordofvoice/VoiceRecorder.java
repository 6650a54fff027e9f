/*
 * Records microphone audio as AMR-NB into a time-named file, then either uploads it through NetMgr
 * or deletes it, and also reads and sets the media stream volume. Recording starts only after the
 * record permission is granted. RecordStart, RecordStop_SyncLock and RecordCancel_SyncLock are
 * synchronized on the singleton and share _recorder, currentVoicePath and _fileName. A start while
 * recording drops the previous recorder without upload, and stop or cancel with no active recorder
 * does nothing.
 */
package com.pribevan.mars.recordofvoice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;

import java.io.File;

/**
 * Records a voice message (AMR) into the app's files, uploads it on stop, and sets the media volume.
 */
public class VoiceRecorder
{
	private static String[] PERMISSIONS_RECORD = { "android.permission.RECORD_AUDIO" };

	private static VoiceRecorder _instance = null;
	public static VoiceRecorder Instance()
	{
		if(_instance == null)
			_instance = new VoiceRecorder();
		return _instance;
	}

	/** Path of the last recording; the upload handler moves this file after the upload. */
	public String currentVoicePath = "";
	/**
	 * Bare file name sent alongside the full path on upload; currentVoicePath is the same file
	 * with its directory.
	 */
	private String _fileName = "";
	/**
	 * Non-null only from a successful start until the next stop, cancel or start.
	 */
	private MediaRecorder _recorder = null;

	/**
	 * timeoutSec > 0 stops (and uploads) the recording after that many seconds; 0 records until
	 * stopped.
	 */
	public void CheckPermissionAndRecordStart(final int timeoutSec)
	{
		// RecordStart runs right away when the permission is already held, otherwise only after
		// the user confirms the request.
		RunWithVoicePermission(PERMISSIONS_RECORD, new Runnable()
		{
			@Override
			public void run()
			{
				RecordStart(timeoutSec);
			}
		});
	}

	/**
	 * Runs the action once the permissions are granted (at once when they already are); a refusal
	 * sends MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, a refusal for good ..._VOICE_PERMISSION_DENY.
	 */
	public static void RunWithVoicePermission(String[] permissions, final Runnable action)
	{
		// Already granted: the action runs synchronously on the caller's thread, with no prompt.
		if(PermissionManager.Instance().CheckPermissions(permissions))
		{
			action.run();
			return;
		}
		PermissionManager.Instance().RequestPermissions(permissions, new PermissionManager.PermissionRequestCallbacks()
		{
			@Override
			public void OnConfirm(String[] permissions)
			{
				action.run();
			}

			@Override
			public void OnCancel(String[] permissions)
			{
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[0]);
			}

			@Override
			public void OnDenied(String[] permissions)
			{
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, new String[0]);
			}
		}, true);
	}

	private synchronized void RecordStart(int timeoutSec)
	{
		// Stops the old recorder while currentVoicePath still names its file, so a failed stop
		// deletes the old file, not the new one; that recording is never uploaded.
		if(_recorder != null)
			ReleaseRecorder();

		Context context = MarsMain.Instance().GetContext();
		File directory = context.getExternalFilesDir("Record");
		// getExternalFilesDir returns null when external storage is unavailable, so the private
		// cache directory is used instead.
		if(directory == null)
			directory = context.getCacheDir();
		// Named by the current time in milliseconds plus .amr, so recordings started in different
		// milliseconds get distinct names.
		_fileName = System.currentTimeMillis() + ".amr";
		currentVoicePath = new File(directory, _fileName).toString();

		MediaRecorder recorder = new MediaRecorder();
		try
		{
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// A resource value of 0 or less keeps the encoder's default bit rate; the sample rate
			// check below works the same way.
			if(UjTools.GetIntResource("bitrate") > 0)
				recorder.setAudioEncodingBitRate(UjTools.GetIntResource("bitrate"));
			if(UjTools.GetIntResource("samplerate") > 0)
				recorder.setAudioSamplingRate(UjTools.GetIntResource("samplerate"));
			recorder.setOutputFile(currentVoicePath);
			if(timeoutSec > 0)
			{
				// Seconds to milliseconds, e.g. 30 gives 30000; when it is reached the info
				// listener stops and uploads exactly as a manual stop does.
				recorder.setMaxDuration(timeoutSec * 1000);
				recorder.setOnInfoListener(new MediaRecorder.OnInfoListener()
				{
					@Override
					public void onInfo(MediaRecorder mr, int what, int extra)
					{
						if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
							RecordStop_SyncLock();
					}
				});
			}
			recorder.prepare();
			recorder.start();
			// Set only after start succeeds; on failure _recorder stays null, so stop and cancel
			// return at once.
			_recorder = recorder;
			UjLog.LogInfo("VoiceRecorder start => " + currentVoicePath);
		}
		catch(Exception e)
		{
			UjLog.LogErr("VoiceRecorder start failed : " + e.toString());
			recorder.release();
		}
	}

	/**
	 * Stops the recording and uploads the file when there is one.
	 */
	public synchronized void RecordStop_SyncLock()
	{
		if(_recorder == null)
			return;
		ReleaseRecorder();

		// Checked after ReleaseRecorder, which deletes the file when stop failed; the upload
		// carries the full path and the bare name.
		if(new File(currentVoicePath).exists())
			NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.VoiceUploadAgent, NetMgr.CMD_TRANSFER, new String[] { currentVoicePath, _fileName });
		else
			UjLog.LogErr("VoiceRecorder no file => " + currentVoicePath);
	}

	/**
	 * Stops the recording and throws the file away.
	 */
	public synchronized void RecordCancel_SyncLock()
	{
		if(_recorder == null)
			return;
		ReleaseRecorder();
		// The delete result is ignored, so a file already removed by ReleaseRecorder causes no
		// error.
		new File(currentVoicePath).delete();
	}

	/**
	 * Callers must check _recorder is non-null first; release still runs when stop threw.
	 */
	private void ReleaseRecorder()
	{
		try
		{
			_recorder.stop();
		}
		catch(RuntimeException e)
		{
			// stop() throws when nothing was recorded yet; the output file is then unusable
			UjLog.LogWarn("VoiceRecorder stop : " + e.toString());
			new File(currentVoicePath).delete();
		}
		_recorder.release();
		_recorder = null;
	}

	private AudioManager GetAudioManager()
	{
		return (AudioManager)MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
	}

	public void AdjustVolumeShowUI()
	{
		// ADJUST_SAME leaves the level unchanged; FLAG_SHOW_UI only shows the system volume panel.
		GetAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
	}

	public int GetMAXVolume()
	{
		// Upper bound for SetVolume; levels are device steps from 0 to this value, not
		// percentages.
		return GetAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public int GetVolume()
	{
		return GetAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void SetVolume(int volume)
	{
		// Flags 0 sets the level without showing the volume panel.
		GetAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}
}
