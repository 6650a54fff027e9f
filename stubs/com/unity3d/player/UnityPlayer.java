// Stand-in for the Unity engine's UnityPlayer (the game engine that can't be had here).
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs each message sent to the engine and keeps the last ones in Messages, as {obj, method, msg}.
 */
public class UnityPlayer
{
    public static final int MAX_MESSAGES = 100;
    public static final List<String[]> Messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String obj, String method, String msg)
    {
        // Only logs and records the message, while Unity delivers it to the named object.
        Log.i("UnityPlayer", obj + "." + method + "(" + msg + ")");
        synchronized (Messages)
        {
            Messages.add(new String[]{obj, method, msg});
            if (Messages.size() > MAX_MESSAGES)
                Messages.remove(0);
        }
    }
}
