package com.pribevan.mars.facebook;

/**
 * One game request the player received, as FacebookPlatform.SetFacebookRequestDate reads it.
 */
public class FacebookRequestData {
	public String Request_ID;
	public String To_User_ID;
	public String To_User_Name;
	public String From_User_ID;
	public String From_User_Name;
	/**
	 * Kept as the text read, not parsed to a date.
	 */
	public String Create_Time;
}
