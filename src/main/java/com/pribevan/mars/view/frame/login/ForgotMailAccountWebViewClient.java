package com.pribevan.mars.view.frame.login;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client for the forgot-password page of a mail account; links open in the same webview.
 */
public class ForgotMailAccountWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading here and returning true keeps every link inside this webview.
        view.loadUrl(url);
        return true;
    }
}
