package com.pribevan.mars.net;

import android.util.Base64;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetworkDefineBase;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Agent ids, service URLs (from string resources, writable at run time) and the request/reply codec.
 */
public class NetworkDefine extends NetworkDefineBase
{
	public enum AgentID
	{
		MarsAgent,
		GameAgent,
		ApiAgent,
		VoiceUploadAgent,
		VoiceDownloadAgent,
		ImagePersonalUploadAgent,
		ImageMessageUploadAgent,
	}

	/**
	 * Read from string resources when the class loads; these are not final, so code can point them
	 * elsewhere at run time.
	 */
	public static String URL_MARS_SERVICE				= UjTools.GetStringResource("Mars_Service");
	public static String URL_WEB_API					= UjTools.GetStringResource("Mars_WebApi");
	public static String URL_VOICE_DOWNLOAD_API			= UjTools.GetStringResource("Mars_Voice_DownloadServer");
	public static String URL_VOICE_UPLOAD_API			= UjTools.GetStringResource("Mars_Voice_UploadServer");
	public static String URL_IMAGE_PERSONAL_UPLOAD_API	= UjTools.GetStringResource("Mars_Image_Personal_UploadServer");
	public static String URL_IMAGE_MESSAGE_UPLOAD_API	= UjTools.GetStringResource("Mars_Image_Message_UploadServer");

	/**
	 * Base64 (no line breaks) of the UTF-8 bytes of the request JSON.
	 */
	public static String En_EncryptString(String json)
	{
		// A null request encodes to "" instead of throwing.
		if(json == null)
			return "";
		return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String En_ProtoString()
	{
		return "1";
	}

	/**
	 * Decodes a Base64 reply to its UTF-8 text; a body that is not Base64 of UTF-8 text comes back
	 * unchanged, null as "".
	 */
	public static String Decrypt_Reply(String body)
	{
		if(body == null)
			return "";
		try
		{
			// Trimming drops surrounding whitespace and newlines; input that Base64 rejects ends
			// in the IllegalArgumentException branch.
			byte[] raw = Base64.decode(body.trim(), Base64.DEFAULT);
			// REPORT makes bytes that are not UTF-8 throw instead of becoming replacement
			// characters, so such a body is returned as received.
			return StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(raw)).toString();
		}
		catch(IllegalArgumentException e)
		{
			return body;
		}
		catch(CharacterCodingException e)
		{
			return body;
		}
	}
}
