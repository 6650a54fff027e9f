/*
 * Bridges the billing page's file input to the system chooser. It starts a chooser for a result,
 * then hands the picked Uri to whichever of the three ValueCallback kinds UJWebBillingFrameView
 * holds, clears each one it used and the stored intent, and finishes.
 */
package com.pribevan.mars.view.frame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

/**
 * Opens a content chooser for the billing page's file input, hands the chosen file (null on
 * cancel) to the callbacks UJWebBillingFrameView stored, then finishes.
 */
public class UJFileChooserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity was recreated with the chooser already started, so
        // starting another would open a second one.
        if (savedInstanceState != null)
            return;

        // The page's own chooser intent keeps its accepted types; older hooks give none.
        Intent intent = UJWebBillingFrameView.GetFilePathsIntent();
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        }
        // A null title leaves the chooser with the system's default title.
        startActivityForResult(Intent.createChooser(intent, null), UJWebBillingWebViewClient.REQUEST_SELECT_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored and do not finish the activity.
        if (requestCode != UJWebBillingWebViewClient.REQUEST_SELECT_FILE)
            return;

        // A cancel, or OK without data, gives null; only data.getData() is read, so at most one
        // Uri is passed on.
        Uri result = (resultCode == RESULT_OK && data != null) ? data.getData() : null;

        ValueCallback<Uri> uploadMsg = UJWebBillingFrameView.GetUploadMsg();
        if (uploadMsg != null) {
            uploadMsg.onReceiveValue(result);
            // Cleared once delivered, so each stored callback receives exactly one value.
            UJWebBillingFrameView.ClearUploadMsg();
        }

        ValueCallback<Uri[]> filePaths = UJWebBillingFrameView.GetFilePaths();
        if (filePaths != null) {
            // A cancel passes null rather than an empty array.
            filePaths.onReceiveValue(result == null ? null : new Uri[]{result});
            UJWebBillingFrameView.ClearFilePaths();
        }

        ValueCallback<String[]> filePathStrings = UJWebBillingFrameView.GetFilePathStrings();
        if (filePathStrings != null) {
            filePathStrings.onReceiveValue(result == null ? null : new String[]{result.toString()});
            UJWebBillingFrameView.ClearFilePathStrings();
        }

        UJWebBillingFrameView.ClearFilePathsIntent();
        finish();
    }
}
