/*
 * Sends a mobile mail API result to the mobile mail agent, and on failure also logs it and shows
 * it as a toast.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MobileMailPlatform;

/**
 * Reports a mobile mail API result on agent "9": success {api, code}, otherwise {api, code, message}.
 */
public class MobileMailErrorResolver
{
	public static void DoResolve(String api, String code)
	{
		// Only code "0" counts as success; null or any other code takes the error path. There the
		// code is appended to the resource text, so "12" gives that text followed by "12".
		if(MobileMailPlatformCode.SUCCESS.equals(code))
		{
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MOBILEMAIL_AGENT,
					MobileMailPlatform.MOBILEMAIL_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[] { api, code });
			return;
		}

		String message = UjTools.GetStringResource("UnResolvedError") + code;
		UjLog.LogErr("MobileMail " + api + " fail : " + message);
		UjTools.SafeToast(message);
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MOBILEMAIL_AGENT,
				MobileMailPlatform.MOBILEMAIL_PLATFORM_CALLBACK_ONERROR_MSG, new String[] { api, code, message });
	}
}
