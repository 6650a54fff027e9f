package com.pribevan.mars.core;

import android.util.Log;

/**
 * Settings a host may change before any plugin exists; MarsDefine extends it.
 */
public class MarsDefineBase
{
	/** Lowest android.util.Log priority UjLog prints (2 prints everything). */
	public static int           Debug_Threadhold = Log.INFO;
	/** Default switch flags; 0 means the nickname was not sent yet. */
	public static int           SwitchController = 0;
}
