/*
 * Turns each platform message into one delimited string and passes it to the Unity listener object
 * through UnityPlayer.UnitySendMessage.
 */
package com.pribevan.mars.unity;

import android.text.TextUtils;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.unity3d.player.UnityPlayer;

/**
 * Sends each platform message to the Unity listener object as one text "agent@@@msg@@@v1###v2...".
 */
public class UnityOperation extends OperationBase
{
    public static final String LISTENER_OBJECT = "MarsListener";
    public static final String LISTENER_METHOD = "OnMarsMessage";

    @Override
    public void SendMessage(String cmd, String funcName, String[] args)
    {
        StringBuilder text = new StringBuilder();
        // E.g. cmd "8", funcName "1", args {"a","b"} gives "8@@@1@@@a###b"; null or empty args
        // leave the text ending in the second delimiter.
        text.append(cmd).append(DELIMITER).append(funcName).append(DELIMITER);

        if (args != null)
            text.append(TextUtils.join(DELIMITER_V, args));

        UjLog.LogDebug("[UnityOperation] " + text);
        UnityPlayer.UnitySendMessage(LISTENER_OBJECT, LISTENER_METHOD, text.toString());
    }
}
