/*
 * Checks and requests runtime permissions. RequestPermissions stores the callbacks and
 * reportDenied in static fields and starts PermissionActivity with the permission names as an
 * extra. That activity's result handler takes the stored callbacks, clears them and reports one of
 * three outcomes. The state is a single static slot, so a second request before the first answer
 * replaces the first callbacks, which then get no report.
 */
package com.pribevan.mars.core.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks them, and asks through PermissionActivity, which reports to the callbacks.
 */
public class PermissionManager {
    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * The activity makes its request only once, so one fixed code serves; the result handler does
     * not compare it.
     */
    private static final int REQUEST_CODE = 1;

    private static PermissionManager _instance;
    private static PermissionRequestCallbacks _callbacks;
    private static boolean _reportDenied;

    public interface PermissionRequestCallbacks {
        void OnConfirm(String[] permissions);

        void OnCancel(String[] permissions);

        /** Denied for good ("don't ask again"); only the settings page can grant it now. */
        void OnDenied(String[] permissions);
    }

    public static PermissionManager Instance() {
        if (_instance == null) {
            _instance = new PermissionManager();
        }
        return _instance;
    }

    public boolean CheckPermissions(String[] permissions) {
        // Below API 23 permissions are granted at install, so every check passes.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        Context context = MarsMain.Instance().GetContext();
        for (String permission : permissions) {
            // Any single permission that is not granted fails the whole set; an empty array
            // returns true.
            if (context.checkSelfPermission(permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * reportDenied: a refusal the system will not ask again goes to OnDenied; otherwise every refusal is OnCancel.
     */
    public void RequestPermissions(String[] permissions, PermissionRequestCallbacks callbacks, boolean reportDenied) {
        if (Build.VERSION.SDK_INT < 23) {
            callbacks.OnConfirm(permissions);
            return;
        }
        _callbacks = callbacks;
        _reportDenied = reportDenied;

        Activity activity = MarsMain.Instance().GetActivity();
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivity(intent);
    }

    /**
     * Opens this app's system settings page, the remaining way to grant a permission after
     * OnDenied; NEW_TASK lets it start from a non-activity context.
     */
    public void OpenPermissionSetting() {
        Context context = MarsMain.Instance().GetContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks the system for the permissions in its intent, reports the answer, then finishes.
     */
    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The translucent theme is set before super.onCreate so that only the system dialog
            // shows over the caller.
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
            super.onCreate(savedInstanceState);
            // On recreation the system request is still pending, so asking again is skipped.
            if (savedInstanceState == null) {
                requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // The stored callbacks are taken and cleared first, so one answer is reported only
            // once.
            PermissionRequestCallbacks callbacks = _callbacks;
            _callbacks = null;

            List<String> denied = new ArrayList<>();
            boolean deniedForGood = false;
            for (int i = 0; i < permissions.length; i++) {
                // A missing grant result, as when the request is interrupted, counts as a refusal.
                if (i >= grantResults.length || grantResults[i] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                    // No rationale after a refusal means the user chose not to be asked again; one
                    // such permission marks the whole answer.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        deniedForGood = true;
                    }
                }
            }

            if (callbacks == null) {
                UjLog.LogWarn("Permission result without a request callback.");
            } else if (permissions.length > 0 && denied.isEmpty()) {
                callbacks.OnConfirm(permissions);
            } else if (_reportDenied && deniedForGood) {
                callbacks.OnDenied(denied.toArray(new String[0]));
            } else {
                callbacks.OnCancel(denied.toArray(new String[0]));
            }
            finish();
        }
    }
}
