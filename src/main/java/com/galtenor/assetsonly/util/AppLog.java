package com.galtenor.assetsonly.util;

import android.util.Log;

/**
 * Log lines of the background receiver and service.
 */
public class AppLog {

    public static void log(String tag, String msg) {
        // Always at info priority with the caller's tag. UjLog's threshold does not apply.
        Log.i(tag, msg);
    }
}
