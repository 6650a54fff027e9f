/*
 * Writes SDK log lines with Log.println and drops any priority below
 * MarsDefineBase.Debug_Threadhold. Each public method picks a priority and a tag and goes through
 * Print. One LogErr overload also sends the message and a stack trace to the server.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Log;

import com.pribevan.mars.core.MarsDefineBase;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;

/**
 * SDK log: prints through android.util.Log at or above MarsDefine.Debug_Threadhold.
 */
public class UjLog
{
	private static final String TAG = "MarsSDK";

	public static void LogDebug(String msg)
	{
		Print(Log.DEBUG, TAG, msg, null);
	}

	public static void LogInfo(String msg)
	{
		Print(Log.INFO, TAG, msg, null);
	}

	public static void LogWarn(String msg)
	{
		Print(Log.WARN, TAG, msg, null);
	}

	public static void LogErr(String msg)
	{
		Print(Log.ERROR, TAG, msg, null);
	}

	public static void LogErr(String tag, Throwable e)
	{
		// A null tag falls back to MarsSDK, and a null throwable is logged as the text "null".
		Print(Log.ERROR, tag == null ? TAG : tag, e == null ? "null" : e.toString(), e);
	}

	/**
	 * With sendToServer, the text also goes to the service (send-log command) once a plugin is set.
	 */
	public static void LogErr(String msg, boolean sendToServer)
	{
		LogErr(msg);
		if(!sendToServer || MarsMain.Instance().GetPlugin() == null)
			return;

		try
		{
			// A new Throwable captures the caller's stack, since there is no exception to report.
			String stackTrace = Log.getStackTraceString(new Throwable());
			NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetMgr.CMD_SEND_LOG,
					new String[]{String.valueOf(msg), stackTrace, String.valueOf(Log.ERROR)});
		}
		catch (Exception e)
		{
			Print(Log.ERROR, TAG, "Send log failed: " + e, null);
		}
	}

	private static void Print(int priority, String tag, String msg, Throwable e)
	{
		// Example: with the default INFO (4), LogDebug (3) is dropped and LogWarn (5) is printed.
		if(priority < MarsDefineBase.Debug_Threadhold)
			return;

		String text = String.valueOf(msg);
		if(e != null)
			text = text + "\n" + Log.getStackTraceString(e);
		Log.println(priority, tag, text);
	}
}
