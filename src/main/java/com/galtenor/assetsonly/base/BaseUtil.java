package com.galtenor.assetsonly.base;

import android.content.Context;
import android.content.Intent;

import com.galtenor.assetsonly.util.AppLog;

/**
 * Starts a service, logging instead of throwing when the system refuses it.
 */
public class BaseUtil {

    public static void startService(Intent intent, Context context) {
        try {
            // startService can throw, for instance when the app may not start services from the
            // background. The caller never sees the exception.
            context.startService(intent);
        } catch (Exception e) {
            AppLog.log("BaseUtil", "startService failed e=" + e);
        }
    }
}
