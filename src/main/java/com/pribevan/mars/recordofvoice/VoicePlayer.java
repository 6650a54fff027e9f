/*
 * Plays a voice file with a fresh MediaPlayer per call and reports the outcome to the game through
 * MarsMain messages. A static field tracks the most recently started player so SetVoiceVolume can
 * change it while it plays, and Release clears that field only when the finished player is still
 * the tracked one.
 */
package com.pribevan.mars.recordofvoice;

import android.media.MediaPlayer;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;

/**
 * Plays one voice file and reports completion {key} or error {key, what, extra} to the game.
 */
public class VoicePlayer
{
	/** Playback volume of voice files, 0 to 100 percent of the stream volume. */
	private static int _voiceVolume = 100;
	/**
	 * Only the last started player; older players still playing keep the volume they started with.
	 */
	private static MediaPlayer _currentPlayer = null;

	public static void SetVoiceVolume(int volume)
	{
		_voiceVolume = volume;
		// The percentage is divided by 100 per channel, e.g. 50 gives 0.5; the stored value also
		// applies to players started later.
		MediaPlayer player = _currentPlayer;
		if(player != null)
			player.setVolume(volume / 100f, volume / 100f);
	}

	public void VoicePlayProcess(String path, final String key)
	{
		final MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				Release(mp);
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[] { key });
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				Release(mp);
				SendError(key, what, extra);
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion and only the error message is sent.
				return true;
			}
		});
		try
		{
			player.setDataSource(path);
			player.prepare();
			player.setVolume(_voiceVolume / 100f, _voiceVolume / 100f);
			// Tracked only after prepare succeeds, so a file that fails to load never becomes the
			// current player.
			_currentPlayer = player;
			player.start();
		}
		catch(Exception e)
		{
			UjLog.LogErr("VoicePlayer play " + path + " failed : " + e.toString());
			Release(player);
			// Failures before playback, such as a bad path or unreadable file, are reported as
			// MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO.
			SendError(key, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	private static void SendError(String key, int what, int extra)
	{
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_ERROR,
				new String[] { key, Integer.toString(what), Integer.toString(extra) });
	}

	private static void Release(MediaPlayer mp)
	{
		// Leaves the field alone when a newer player has been started since this one.
		if(_currentPlayer == mp)
			_currentPlayer = null;
		mp.release();
	}
}
