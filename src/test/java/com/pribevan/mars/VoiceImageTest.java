/*
 * Checks voice recording, upload and playback, image uploads, volume and host-info jobs through
 * MarsPlatform and RealTimeVoicePlatform. Each platform's Callback is wrapped in a proxy that
 * records every callback as its method name plus its String[] values in Arrays.toString form, such
 * as "doMsgProcessVoicePlayComplete[key]". MarsPlatform's calls are then passed on to the host's
 * callback; RealTimeVoicePlatform's stop at the proxy. Tests wait on those texts and compare the
 * service's stored files, the copies kept in the app's DSS folder and the log. Robolectric shadows
 * answer the microphone permission request and play media.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;

import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.RealTimeVoicePlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Issue 9: voice, image and host-info jobs, logged in as a guest on the service stand-in. */
public class VoiceImageTest extends ProgramTestBase
{
	/**
	 * Used both as the recording and as another player's upload, so each path can be compared byte
	 * for byte with what the service and the device keep.
	 */
	private static final byte[] VOICE = "#!AMR\n voice of a player".getBytes(StandardCharsets.UTF_8);
	private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());

	@Before
	public void listen()
	{
		// Kept so the proxy can forward each call and the host still handles every message.
		MarsPlatform.MessageProcess host = MarsPlatform.Callback;
		MarsPlatform.Callback = (MarsPlatform.MessageProcess) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{MarsPlatform.MessageProcess.class}, (proxy, method, args) -> {
					// Every callback's first argument is a String[]; for example, values {"k",
					// "1"} are recorded as "name[k, 1]".
					messages.add(method.getName() + Arrays.toString((String[]) args[0]));
					return method.invoke(host, args);
				});
		RealTimeVoicePlatform.Callback = (RealTimeVoicePlatform.MessageProcess) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{RealTimeVoicePlatform.MessageProcess.class}, (proxy, method, args) -> {
					messages.add(method.getName() + Arrays.toString((String[]) args[0]));
					return null;
				});
		// Each media player the program creates adds its shadow here, so a test can read the
		// volume the player was given.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private void await(String message)
	{
		waitFor(message, () -> messages.contains(message));
	}

	private String last()
	{
		return messages.get(messages.size() - 1);
	}

	/** Waits for the first message whose text starts so, and gives its values. */
	private String valuesOf(String start)
	{
		// Takes the first message with this start and drops both the start and the closing
		// bracket. For example, "doMsgProcessVoiceUploadSuccess[v/a.amr]" with that start gives
		// "v/a.amr".
		waitFor(start, () -> messages.stream().anyMatch(m -> m.startsWith(start)));
		String m = messages.stream().filter(t -> t.startsWith(start)).findFirst().get();
		return m.substring(start.length(), m.length() - 1);
	}

	/** Answers the SDK's permission request as the user would; a refusal that may be asked again is a cancel. */
	private static void answerRecordPermission(boolean grant, boolean askAgain)
	{
		// The request must be for RECORD_AUDIO alone.
		PermissionManager.PermissionActivity asking = startNext(PermissionManager.PermissionActivity.class);
		ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
		if (grant)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Set before the result is delivered, because the program tells a cancel from a deny by
		// whether the system would ask again.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, askAgain);
		asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
		idle();
		// The activity finishes itself once it has its answer.
		assertTrue(asking.isFinishing());
	}

	/** The device's recorder writes no file here: put what the microphone heard where the recorder writes. */
	private static String recorded() throws Exception
	{
		// Read after recording has started, once the recorder has chosen its file.
		String path = VoiceRecorder.Instance().currentVoicePath;
		Files.write(new File(path).toPath(), VOICE);
		return path;
	}

	private static File kept(String key)
	{
		// The local copy is named after the key's last path segment and kept in the external files
		// folder "DSS".
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DSS"), key.substring(key.lastIndexOf('/') + 1));
	}

	private static void playable(File file)
	{
		// Gives ShadowMediaPlayer media info for the file, with zero duration and zero preparation
		// delay, so playback of it completes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.toString()), new ShadowMediaPlayer.MediaInfo(0, 0));
	}

	/** A voice message another player sent: posted to the voice upload service as that player's device would. */
	private String uploadedByAnotherPlayer() throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(service.url("/voice/upload")).openConnection();
		c.setDoOutput(true);
		// A one-part multipart body with boundary "b". The service answers with JSON whose
		// SVRCB."0".downloadKey names the stored file.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		try (OutputStream out = c.getOutputStream())
		{
			out.write("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"v.amr\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			out.write(VOICE);
			out.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new JSONObject(reply).getJSONObject("SVRCB").getJSONObject("0").getString("downloadKey");
	}

	@Test
	public void recordAndSendVoiceMessage() throws Exception
	{
		loginAsGuest();
		MarsPlatform.RecordStart_SyncLock(10);
		answerRecordPermission(true, false);
		String path = recorded();
		MarsPlatform.RecordStop_SyncLock();
		// The upload result carries the key. The service holds the same bytes, a copy is kept
		// locally and the recorded file is removed.
		String key = valuesOf("doMsgProcessVoiceUploadSuccess[");
		assertArrayEquals(VOICE, service.storedFile(key));
		assertArrayEquals(VOICE, Files.readAllBytes(kept(key).toPath()));
		assertFalse(new File(path).exists());
		playable(kept(key));
		MarsPlatform.DownloadAndPlayFile(key);
		await("doMsgProcessVoicePlayComplete[" + key + "]");
		// The file was already kept, so playing it logs no download request.
		assertFalse(logged("send cmd = 1 => " + service.url("/voice/download/")));
	}

	@Test
	public void refusedMicrophoneOrCancelledRecordingSendsNothing() throws Exception
	{
		loginAsGuest();
		MarsPlatform.RecordStart_SyncLock(10);
		// A refusal the system may ask about again reports a cancel, while a final refusal reports
		// a deny; neither starts the recorder.
		answerRecordPermission(false, true);
		assertTrue(messages.contains("doMsgProcessUserCancelVoicePermission[]"));
		MarsPlatform.RecordStart_SyncLock(10);
		answerRecordPermission(false, false);
		assertTrue(messages.contains("doMsgProcessVoicePermissionDeny[]"));
		assertFalse(logged("VoiceRecorder start"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		MarsPlatform.RecordStart_SyncLock(10);
		String path = recorded();
		// Cancelling deletes the recording, and a stop after the cancel uploads nothing.
		MarsPlatform.RecordCancel_SyncLock();
		assertFalse(new File(path).exists());
		MarsPlatform.RecordStop_SyncLock();
		idle();
		assertFalse(logged("VoiceUploadHandler"));
	}

	@Test
	public void playVoiceMessageOfAnotherPlayer() throws Exception
	{
		loginAsGuest();
		String key = uploadedByAnotherPlayer();
		playable(kept(key));
		// Volume 40 gives the player 0.4 (40 / 100), checked on the left channel.
		MarsPlatform.SetVoiceVolume(40);
		MarsPlatform.DownloadAndPlayFile(key);
		await("doMsgProcessVoicePlayComplete[" + key + "]");
		assertArrayEquals(VOICE, Files.readAllBytes(kept(key).toPath()));
		assertEquals(0.4f, players.get(0).getLeftVolume(), 0.001f);
		MarsPlatform.DownloadAndPlayFile(key);
		waitFor("second play", () -> Collections.frequency(messages, "doMsgProcessVoicePlayComplete[" + key + "]") == 2);
		// The first play downloaded and kept the file, so the second play uses the local copy.
		assertTrue(logged("DSSManager play local file"));
	}

	@Test
	public void playerErrorIsReported() throws Exception
	{
		loginAsGuest();
		String key = uploadedByAnotherPlayer();
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
		// The player reports error what 1, extra -1004 at 10 ms into playback, and these values
		// arrive as the callback's last two.
		info.scheduleErrorAtOffset(10, 1, -1004);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept(key).toString()), info);
		MarsPlatform.DownloadAndPlayFile(key);
		String error = "doMsgProcessVoicePlayError[" + key + ", 1, -1004]";
		waitFor("play error", () -> {
			// Advancing the main looper 10 ms on each poll lets the scheduled error fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return messages.contains(error);
		});
		assertFalse(messages.contains("doMsgProcessVoicePlayComplete[" + key + "]"));
	}

	@Test
	public void volume()
	{
		loginAsGuest();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Volume reads and writes go to the music stream.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), MarsPlatform.GetMAXVolume());
		MarsPlatform.SetVolume(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(3, MarsPlatform.GetVolume());
		MarsPlatform.AdjustVolumeShowUI();
	}

	@Test
	public void uploadImages()
	{
		loginAsGuest();
		// 300 * 1024 = 307200 bytes is accepted; the next test shows that one byte more is
		// refused. image[0] = 7 keeps the array from being all zeros.
		byte[] image = new byte[300 * 1024];
		image[0] = 7;
		MarsPlatform.UploadPersonalImage("char1", "server1", "png", image);
		assertArrayEquals(image, service.storedFile(valuesOf("doMsgProcessImagePersonalUploadSuccess[1, " + service.url("/image/"))));
		MarsPlatform.UploadMessageImage(image, new byte[]{1, 2});
		assertArrayEquals(image, service.storedFile(valuesOf("doMsgProcessImageMessageUploadSuccess[1, " + service.url("/image/"))));
	}

	@Test
	public void imageWithoutSessionKeyOrTooLargeIsNotSent()
	{
		// Before login there is no upload session key, so each upload fails at once with [0, 7].
		waitFor("login main frame", () -> isOpen(109));
		MarsPlatform.UploadPersonalImage("char1", "server1", "png", new byte[10]);
		assertEquals("doMsgProcessImagePersonalUploadFail[0, 7]", last());
		MarsPlatform.UploadMessageImage(new byte[10], new byte[10]);
		assertEquals("doMsgProcessImageMessageUploadFail[0, 7]", last());
		loginAsGuest();
		// Waiting for the key means the next failures come from size alone: 307201 bytes fail with
		// [0, 10], for the personal image and for the message image's second array alike.
		waitFor("upload session key", () -> !com.pribevan.mars.DSS.DSSManager.Instance().GetSessionKey().isEmpty());
		MarsPlatform.UploadPersonalImage("char1", "server1", "png", new byte[300 * 1024 + 1]);
		assertEquals("doMsgProcessImagePersonalUploadFail[0, 10]", last());
		MarsPlatform.UploadMessageImage(new byte[10], new byte[300 * 1024 + 1]);
		assertEquals("doMsgProcessImageMessageUploadFail[0, 10]", last());
		idle();
		assertFalse(logged("send cmd = 1 => " + service.url("/image/")));
	}

	@Test
	public void hostInfoRequestCommitAndDeleteRecentImage() throws Exception
	{
		loginAsGuest();
		waitFor("upload session key", () -> !com.pribevan.mars.DSS.DSSManager.Instance().GetSessionKey().isEmpty());
		// A host with nothing kept answers with status 0 and no other values.
		RealTimeVoicePlatform.RequestHostInfo("host1", 0);
		await("doRealTimeVoiceSendHostInfo[host1, 0]");
		MarsPlatform.UploadRecentImage("host1", "server1", new byte[]{1, 2, 3});
		// The recent image's name is the last segment of the returned URL, and the host info lists
		// it after the upload.
		String url = valuesOf("doMsgProcessImagePersonalUploadSuccess[1, ");
		String image = url.substring(url.lastIndexOf('/') + 1);
		RealTimeVoicePlatform.RequestHostInfo("host1", 0);
		await("doRealTimeVoiceSendHostInfo[host1, 1, , " + image + "]");
		RealTimeVoicePlatform.CommitHostInfo("host1", "my room");
		await("doRealTimeVoiceCommitInfoResult[1]");
		assertEquals("my room", hostInfo("host1").getString("information"));
		RealTimeVoicePlatform.DeleteRecentImage("host1", image);
		await("doRealTimeVoiceDeleteRecentImageResult[1]");
		assertEquals("", hostInfo("host1").getString("recentImage"));
		// Deleting the same image a second time reports 0.
		RealTimeVoicePlatform.DeleteRecentImage("host1", image);
		await("doRealTimeVoiceDeleteRecentImageResult[0]");
		// Asked with 1, the reply gives status 3, the committed text and an empty image.
		RealTimeVoicePlatform.RequestHostInfo("host1", 1);
		await("doRealTimeVoiceSendHostInfo[host1, 3, my room, ]");
	}

	private static JSONObject hostInfo(String hostID) throws Exception
	{
		// Host info is kept in Prefs under "AllHostInfo", as a JSON object keyed by host id.
		JSONObject host = new JSONObject(Prefs.Instance().GetValue("AllHostInfo", "{}")).optJSONObject(hostID);
		assertNotNull("host info kept for " + hostID, host);
		return host;
	}
}
