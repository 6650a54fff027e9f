/*
 * Routes each outgoing SDK message to one platform singleton. SendMessage compares the agent id in
 * cmd against the agent constants inherited from OperationBase, in a fixed order, and passes
 * funcName and args unchanged to the first match's DoMessageProcess. An id that matches none of
 * them is only logged as a warning, so that message is dropped.
 */
package com.pribevan.mars.AndroidJava;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.InstagramPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.RealTimeVoicePlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;

/**
 * Delivers a platform message to the DoMessageProcess of the platform named by its agent id.
 */
public class AndroidOperation extends OperationBase
{
	/**
	 * AndroidPlugin's constructor installs an instance of this class through
	 * MarsMain.SetOperation.
	 */
	@Override
	public void SendMessage(String cmd, String funcName, String[] args)
	{
		// The chain stops at the first constant equal to cmd, so later branches are never tried
		// once one matches.
		if (PLATFORM_MARS_AGENT.equals(cmd))
			MarsPlatform.Instance().DoMessageProcess(funcName, args);
		else if (PLATFORM_GOOGLE_AGENT.equals(cmd))
			GooglePlatform.Instance().DoMessageProcess(funcName, args);
		else if (PLATFORM_FACEBOOK_AGENT.equals(cmd))
			FacebookPlatform.Instance().DoMessageProcess(funcName, args);
		else if (PLATFORM_TWITTER_AGENT.equals(cmd))
			TwitterPlatform.Instance().DoMessageProcess(funcName, args);
		else if (PLATFORM_TELEPHONE_VERIFY_AGENT.equals(cmd))
			TelephoneVerifyPlatform.Instance().DoMessageProcess(funcName, args);
		else if (PLATFORM_INSTAGRAM_AGENT.equals(cmd))
			InstagramPlatform.Instance().DoMessageProcess(funcName, args);
		else if (PLATFORM_MOBILEMAIL_AGENT.equals(cmd))
			MobileMailPlatform.Instance().DoMessageProcess(funcName, args);
		else if (PLATFORM_REAL_TIME_VOICE_AGENT.equals(cmd))
			RealTimeVoicePlatform.Instance().DoMessageProcess(funcName, args);
		else
			UjLog.LogWarn("[AndroidOperation] no platform for agent " + cmd + ", message " + funcName);
	}
}
