package com.pribevan.mars.core.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pribevan.mars.core.MarsMain;

/**
 * Whether another app is installed, and its store page.
 */
public class PackageManager {
    public static boolean VerificateApp(String packageName) {
        try {
            // Flags 0 only checks that the package exists. NameNotFoundException means it is not
            // installed.
            MarsMain.Instance().GetContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store app on the package's page, or the store's web page when no store app is there.
     */
    public static void InstallAPP(String packageName) {
        Context context = MarsMain.Instance().GetContext();
        try {
            // NEW_TASK is needed because the context may not be an activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // If no app can open the web page either, this ActivityNotFoundException propagates to
            // the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
