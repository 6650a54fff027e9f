package com.pribevan.mars.AndroidJava;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.platform.MarsPlatform;

/**
 * Plugin for a native Android host; platform messages go to the platform classes' callbacks.
 */
public class AndroidPlugin extends PluginBase
{
    public AndroidPlugin(Activity activity)
    {
        super(activity);

        // Replaces MarsMain's operation, so from here on platform messages reach the platform
        // classes' DoMessageProcess.
        MarsMain.Instance().SetOperation(new AndroidOperation());
    }

    public void OpenDemo()
    {
        MarsPlatform.OpenLoginAccountPanel();
    }
}
