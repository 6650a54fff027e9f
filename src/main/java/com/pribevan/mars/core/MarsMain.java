/*
 * Central singleton that joins a host plugin with an operation object. The plugin supplies the
 * Android Context, Activity, inflater and main layout, and the operation delivers messages to
 * named targets. SetPlugin and SetOperation must run before the accessors and SendMessage, which
 * delegate to those objects without null checks. SetOperation also starts the Facebook app event
 * logger and logs an activation event.
 */
package com.pribevan.mars.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.facebook.FacebookPlugin;

public class MarsMain {
    /**************************************************************************************************
     * Variables
     *************************************************************************************************/

    protected static MarsMain _instance;
    private PluginBase _plugin = null;
    private OperationBase _operation = null;

    /**************************************************************************************************
     * Function
     *************************************************************************************************/

    public static MarsMain Instance() {
        if (_instance == null) {
            _instance = new MarsMain();
        }
        return _instance;
    }

    public void SetPlugin(PluginBase plugin) {
        _plugin = plugin;
    }

    /**
     * Every call re-initializes the event logger and logs "fb_mobile_activate_app" again, so
     * setting the operation twice records two activations.
     */
    public void SetOperation(OperationBase operation) {
        _operation = operation;

        FacebookPlugin.Instance().InitAppEventLogger();
        FacebookPlugin.Instance().LogEvent("fb_mobile_activate_app");
    }

    public OperationBase GetOperation() {
        return _operation;
    }

    public PluginBase GetPlugin() {
        return _plugin;
    }

    /**
     * Delegates to the plugin and throws NullPointerException if SetPlugin has not run yet.
     */
    public Context GetContext() {
        return _plugin.GetContext();
    }

    public Activity GetActivity() {
        return _plugin.GetActivity();
    }

    public LayoutInflater LayoutInflater() {
        return _plugin.GetLayoutInflater();
    }

    public FrameLayout MainLayout() {
        return _plugin.MainLayout();
    }

    /**
     * Defaults to PLUGIN_UNITY. Class equals compares exact classes, so only an AndroidPlugin
     * instance, and not a subclass of it, yields PLUGIN_NATIVE.
     */
    public int GetPluginType() {
        int type = OperationBase.PLUGIN_UNITY;
        if (GetPlugin().getClass().equals(AndroidPlugin.class)) {
            type = OperationBase.PLUGIN_NATIVE;
        }
        return type;
    }

    /**
     * Forwards the arguments unchanged to the current operation.
     */
    public void SendMessage(String target, String method, String[] value) {
        _operation.SendMessage(target, method, value);
    }
}
