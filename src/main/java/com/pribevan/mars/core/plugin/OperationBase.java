/*
 * Base for plugin operation classes. It defines the two plugin kinds, two separator strings, the
 * string IDs of the platform agents and the SendMessage method every concrete operation must
 * implement.
 */
package com.pribevan.mars.core.plugin;

public abstract class OperationBase
{
	public static final int PLUGIN_NATIVE = 1;
	public static final int PLUGIN_UNITY = 2;
	
	/**
	 * Protected and non-final, and not used inside this class.
	 */
	protected static String DELIMITER = "@@@";
	protected static String DELIMITER_V = "###";
	
	public static final String PERMISSIONMANARGER_AGENT = "0";

	/**
	 * Agent IDs are decimal strings, and "5" is not assigned here.
	 */
	public static final String PLATFORM_MARS_AGENT = "1";
	public static final String PLATFORM_GOOGLE_AGENT = "2";
	public static final String PLATFORM_PRIBEVAN_AGENT = "3";
	public static final String PLATFORM_FACEBOOK_AGENT = "4";
	public static final String PLATFORM_TWITTER_AGENT = "6";
	public static final String PLATFORM_TELEPHONE_VERIFY_AGENT = "7";
	public static final String PLATFORM_INSTAGRAM_AGENT = "8";
	public static final String PLATFORM_MOBILEMAIL_AGENT = "9";
	public static final String PLATFORM_REAL_TIME_VOICE_AGENT = "10";
		
	public abstract void SendMessage(String cmd, String funcName, String[] args);
}
