/*
 * Holds public static SDK settings. Several are read from string and integer resources through
 * UjTools when the class is first initialized.
 */
package com.pribevan.mars;

import com.pribevan.mars.core.MarsDefineBase;
import com.pribevan.mars.core.common.utils.UjTools;

public class MarsDefine extends MarsDefineBase
{
	public static int           FLAG_SET_NICKNAME  = 1;
	public static boolean       SendMessages = true;

	public static boolean       USE_SYSTEM_DATA = true; // 使用系統DATA.

	public static String        VERSION = UjTools.GetStringResource("MarsVersion");
	public static int           ENABLE_UJ_ACCOUNT = UjTools.GetIntResource("EnableUJAccount");
	public static int           ENABLE_FB_LOGIN = UjTools.GetIntResource("EnableFBLogin");
	/**
	 * Yields "prod" only when the Mars_Service resource contains the expected service host and
	 * does not contain "test". A value with that host plus "test" gives "dev", as does any other
	 * host.
	 */
	public static String        ENVIRONMENT_TYPE = !UjTools.GetStringResource("Mars_Service").contains("test") && UjTools.GetStringResource("Mars_Service").contains("msdk.sdkvendor.example") ?"prod":"dev";
	public static boolean       USE_PRIBEVAN_FACEBOOK = false;
}
