package com.pribevan.mars.net.marsagent;

/**
 * Result codes of the mobile mail account APIs (the "code" field of their replies).
 */
public class MobileMailPlatformCode
{
	/**
	 * Any other value, including null, is handled as an error by MobileMailErrorResolver.
	 */
	public static final String SUCCESS = "0";
}
