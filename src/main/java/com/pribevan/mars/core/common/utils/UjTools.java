/*
 * Static helpers that mostly read from the context of the current plugin, found through MarsMain.
 * Without a plugin, resource lookups give 0 or "", toasts are skipped and the network check
 * reports false. GetSDKLanguage reads a stored language code and falls back to the "Language"
 * string resource. SetSDKLanguage stores a code and switches the resources' locale, and
 * GetMarsSettingWithSDKLanguage uses the code to pick a suffixed string resource. The other
 * helpers check input formats, copy streams and save a PNG of the current view frame.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.pribevan.mars.CommonDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.view.ViewMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Static helpers: resources by name, SDK language, input format rules, toast, screenshot, network state.
 */
public class UjTools
{
	/**
	 * Language codes as stored in Prefs and passed by callers; only these five get their own
	 * locale, code or suffix, and any other value is treated as English.
	 */
	private static final int LANGUAGE_CHINESE				= 6;
	private static final int LANGUAGE_ENGLISH				= 10;
	private static final int LANGUAGE_JAPANESE				= 22;
	private static final int LANGUAGE_CHINESE_SIMPLIFIED		= 40;
	private static final int LANGUAGE_CHINESE_TRADITIONAL	= 41;

	/**
	 * Null until a plugin with an activity is set; resource lookups run in static initialisers.
	 */
	private static Context GetContext()
	{
		PluginBase plugin = MarsMain.Instance().GetPlugin();
		return plugin == null ? null : plugin.GetContext();
	}

	public static int GetResourceId(String type, String name)
	{
		Context context = GetContext();
		if(context == null || name == null)
			return 0;
		// getIdentifier returns 0 when no resource of that type and name exists in this package,
		// and callers read 0 as missing.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String GetStringResource(String name)
	{
		int id = GetResourceId("string", name);
		return id == 0 ? "" : GetContext().getResources().getString(id);
	}

	public static int GetIntResource(String name)
	{
		int id = GetResourceId("integer", name);
		return id == 0 ? 0 : GetContext().getResources().getInteger(id);
	}

	public static void SafeToast(final String text)
	{
		final Context context = GetContext();
		if(context == null)
			return;
		// Posting to the main looper lets this be called from any thread, since Toast needs a
		// looper thread.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Stored language code (Unity SystemLanguage numbers); the default is the string "Language".
	 */
	public static int GetSDKLanguage()
	{
		int defaultLanguage = LANGUAGE_ENGLISH;
		String language = GetStringResource("Language").trim();
		// Only 1 to 9 digits are parsed, so the value always fits in an int; " 22 " gives 22 after
		// trim, while "ja" or "" keeps 10.
		if(language.matches("[0-9]{1,9}"))
			defaultLanguage = Integer.parseInt(language);
		if(GetContext() == null)
			return defaultLanguage;
		return Prefs.Instance().GetValue(CommonDefine.PREFS_MARS_SDK_LANGUAGE, defaultLanguage);
	}

	/**
	 * Stores the language and applies its Locale to the context's resources.
	 */
	public static void SetSDKLanguage(int language)
	{
		Context context = GetContext();
		if(context == null)
			return;
		Prefs.Instance().SetValue(CommonDefine.PREFS_MARS_SDK_LANGUAGE, language);

		Locale locale;
		switch (language)
		{
			// Plain Chinese (6) is treated like Traditional (41) here, in LanguageCodeConverter
			// and in the suffix choice.
			case LANGUAGE_CHINESE:
			case LANGUAGE_CHINESE_TRADITIONAL:
				locale = Locale.TRADITIONAL_CHINESE;
				break;
			case LANGUAGE_CHINESE_SIMPLIFIED:
				locale = Locale.SIMPLIFIED_CHINESE;
				break;
			case LANGUAGE_JAPANESE:
				locale = Locale.JAPANESE;
				break;
			default:
				locale = Locale.ENGLISH;
				break;
		}
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		// Later string lookups through these resources use the new locale.
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static String LanguageCodeConverter(int language)
	{
		switch (language)
		{
			case LANGUAGE_CHINESE:
			case LANGUAGE_CHINESE_TRADITIONAL:
				return "zh-TW";
			case LANGUAGE_CHINESE_SIMPLIFIED:
				return "zh-CN";
			case LANGUAGE_JAPANESE:
				return "ja";
			default:
				return "en";
		}
	}

	public static String GetSDKCompany()
	{
		return GetStringResource("Company").toLowerCase(Locale.ROOT);
	}

	/**
	 * The string prefix + TW/HK/JP/EN: Chinese gives the company's TW or HK, Japanese JP, others EN.
	 */
	public static String GetMarsSettingWithSDKLanguage(String prefix)
	{
		String suffix;
		switch (GetSDKLanguage())
		{
			case LANGUAGE_CHINESE:
			case LANGUAGE_CHINESE_SIMPLIFIED:
			case LANGUAGE_CHINESE_TRADITIONAL:
				// Example: language 40 with Company "HK" gives prefix + "HK"; any other company,
				// including "", gives "TW".
				suffix = GetSDKCompany().equals("hk") ? "HK" : "TW";
				break;
			case LANGUAGE_JAPANESE:
				suffix = "JP";
				break;
			default:
				suffix = "EN";
				break;
		}
		return GetStringResource(prefix + suffix);
	}

	public static boolean IsAskUserRuleEnabled()
	{
		// Only the integer resource value 1 enables it; a missing resource reads as 0.
		return GetIntResource("EnableAskUserRule") == 1;
	}

	public static boolean IsAskPrivacyEnabled()
	{
		return GetIntResource("EnableAskPrivacy") == 1;
	}

	/** 6 to 20 letters or digits. */
	public static boolean CheckPasswordFormat(String password)
	{
		return password != null && password.matches("[A-Za-z0-9]{6,20}");
	}

	/** 4 to 20 letters or digits. */
	public static boolean CheckPlayerIdFormat(String playerId)
	{
		return playerId != null && playerId.matches("[A-Za-z0-9]{4,20}");
	}

	/** local@domain.tld */
	public static boolean IsEmailAddress(String address)
	{
		// Needs at least one dot after the @ and a final label of two or more letters, so a host
		// name without a dot fails.
		return address != null && address.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}

	/**
	 * Draws the current frame's dialog window to a PNG at path ("" = the public Pictures folder);
	 * addToGallery also hands the file to the media scanner. Only logs on failure.
	 */
	public static void Screenshot(String path, boolean addToGallery)
	{
		try
		{
			Dialog frame = ViewMgr.Instance().GetCurrentFrame();
			if(frame == null || frame.getWindow() == null)
			{
				UjLog.LogWarn("Screenshot: no frame is shown.");
				return;
			}
			View decor = frame.getWindow().getDecorView();
			// A window that has not been measured has size 0, and createBitmap would throw on it.
			if(decor.getWidth() <= 0 || decor.getHeight() <= 0)
			{
				UjLog.LogWarn("Screenshot: frame is not laid out.");
				return;
			}

			File file;
			// The default name carries the current time in milliseconds to keep files apart.
			if(path == null || path.equals(""))
			{
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				file = new File(dir, "Mars_" + System.currentTimeMillis() + ".png");
			}
			else
			{
				file = new File(path);
			}
			// The result of mkdirs is not checked; if the folder is still missing, opening the
			// file throws and the error is logged below.
			if(file.getParentFile() != null)
				file.getParentFile().mkdirs();

			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			finally
			{
				// The stream is closed and the bitmap's pixels are freed even when compress
				// throws.
				out.close();
				bitmap.recycle();
			}
			UjLog.LogInfo("Screenshot saved => " + file.getAbsolutePath());

			if(addToGallery)
				MediaScannerConnection.scanFile(GetContext(), new String[]{file.getAbsolutePath()}, null, null);
		}
		catch (Exception e)
		{
			UjLog.LogErr("Screenshot", e);
		}
	}

	/** Copies the rest of in to out; neither is closed. */
	public static void CopyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int len;
		// read returns -1 only at the end of the stream; len can be less than 8192, so only that
		// many bytes are written.
		while((len = in.read(buffer)) != -1)
			out.write(buffer, 0, len);
	}

	public static boolean CheckNetworkConnection()
	{
		Context context = GetContext();
		if(context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports connected only when an active network exists and is connected; a missing
		// ConnectivityManager counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
