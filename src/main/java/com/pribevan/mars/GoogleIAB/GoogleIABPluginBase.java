package com.pribevan.mars.GoogleIAB;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;

/**
 * Base of the billing plugin: the host activity and the messages on the Google agent ("2").
 */
public class GoogleIABPluginBase
{
    public Activity GetActivity()
    {
        return MarsMain.Instance().GetActivity();
    }

    public void SendMessage(String msgID, String[] args)
    {
        // Every message goes to the Google agent. With AndroidOperation installed, it reaches
        // GooglePlatform.DoMessageProcess.
        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT, msgID, args);
    }
}
