/*
 * Shows a web billing page in a WebView frame and passes the page's file-upload requests on to
 * UJFileChooserActivity. The constructor reads its settings from a positional parameter array into
 * mostly static fields. It then wires a WebViewClient and a WebChromeClient, loads the URL and
 * hooks up the close button. Each file-chooser callback parks the page's result callback in a
 * static field and starts the chooser activity on the UI thread; the static getters and clear
 * methods give other code access to those pending callbacks. When the frame is destroyed it may
 * transmit agent command 12, guarded by the inherited SendRequestGold flag.
 */
package com.pribevan.mars.view.frame;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.WebviewFrameViewBase;

public class UJWebBillingFrameView extends WebviewFrameViewBase {
    /**
     * Own private WebView reference, separate from the static one the base class keeps; both are
     * looked up from the same "webview" component.
     */
    private WebView _webview = null;
    private String _webUrl = "";
    private UJWebBillingWebViewClient _webviewClient;
    private ImageButton _close = null;
    /**
     * Frame index to return to on close; -1 means none was passed, and the close button then sends
     * view-manager message 0 instead.
     */
    private static int _lastFrame = -1;
    /**
     * These static fields keep their values across instances, so a later frame built with fewer
     * parameters reuses the previous frame's redirect number and character data rather than
     * resetting them.
     */
    private static String _redirectno = "";
    private static String _setid = "";
    private static String _characterID = "";
    private static String _characterName = "";

    // 檔案選擇的回呼與 Intent
    private static ValueCallback<Uri> uploadMessage;
    /**
     * At most one pending callback per kind; a stored callback is answered with null before a new
     * request of the same kind replaces it, so the page is not left waiting on the older request.
     */
    private static ValueCallback<Uri[]> filePaths;
    private static ValueCallback<String[]> filePathStrings;
    /**
     * Built from the page's chooser parameters in onShowFileChooser and exposed through
     * GetFilePathsIntent.
     */
    private static Intent filePathsIntent;

    /**
     * Parameters by position: [0] URL, [1] redirect number, [2] to [4] set id, character id and
     * name, and [5] an Integer frame index. For example, {url, "3"} sets the redirect number but
     * leaves the three character fields and _lastFrame as they were.
     */
    public UJWebBillingFrameView(Object[] _params) {
        super("ujwebbilling");
        _webUrl = (String) _params[0];
        _webview = (WebView) GetComponent("webview");
        if (null == _webview) {
            UjLog.LogErr("!!!!! webView not found");
            // Leaves the frame unconfigured: no clients, no URL load and no close listener.
            return;
        }

        if (_params.length > 1) {
            _redirectno = _params[1].toString();
        }

        // All five entries must be present before any of [2] to [4] is read, so a four-element
        // array has its character entries ignored.
        if (_params.length > 4) {
            _setid = _params[2].toString();
            _characterID = _params[3].toString();
            _characterName = _params[4].toString();
        }

        if (_params.length > 5)
            _lastFrame = (Integer) _params[5];

        // Its constructor shows the loading progress dialog, which the close button or a final-URL
        // page later dismisses.
        _webviewClient = new UJWebBillingWebViewClient();
        _webview.setWebViewClient(_webviewClient);
        _webview.setWebChromeClient(new WebChromeClient() {
            // Answers any older upload callback with null, stores the new one and opens the
            // chooser on the UI thread; the other chooser variants below follow the same pattern
            // with their own field.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = uploadMsg;

                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(MarsMain.Instance().GetActivity(), UJFileChooserActivity.class);
                        MarsMain.Instance().GetActivity().startActivity(intent);
                    }
                });
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = uploadMsg;

                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(MarsMain.Instance().GetActivity(), UJFileChooserActivity.class);
                        MarsMain.Instance().GetActivity().startActivity(intent);
                    }
                });
            }

            public void showFileChooser(ValueCallback<String[]> filePathCallback, String fileMode, boolean isCapture) {
                UjLog.LogInfo("showFileChooser 4.4.2  --- 1");
                if (filePathStrings != null) {
                    filePathStrings.onReceiveValue(null);
                    filePathStrings = null;
                }
                filePathStrings = filePathCallback;

                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(MarsMain.Instance().GetActivity(), UJFileChooserActivity.class);
                        MarsMain.Instance().GetActivity().startActivity(intent);
                    }
                });
            }

            public void showFileChooser(ValueCallback<String[]> filePathCallback, FileChooserParams fileChooserParams) {
                UjLog.LogInfo("showFileChooser 4.4.2  --- 2");
                if (filePathStrings != null) {
                    filePathStrings.onReceiveValue(null);
                    filePathStrings = null;
                }
                filePathStrings = filePathCallback;

                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(MarsMain.Instance().GetActivity(), UJFileChooserActivity.class);
                        MarsMain.Instance().GetActivity().startActivity(intent);
                    }
                });
            }

            // Returning true tells the WebView that the app has taken filePathCallback and will
            // invoke it later.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                filePaths = filePathCallback;
                filePathsIntent = fileChooserParams.createIntent();

                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(MarsMain.Instance().GetActivity(), UJFileChooserActivity.class);
                        MarsMain.Instance().GetActivity().startActivity(intent);
                    }
                });
                return true;
            }
        });

        _webview.loadUrl(_webUrl);
        SetFlagHide();
        _webview.getSettings().setJavaScriptEnabled(true);

        _close = (ImageButton) GetComponent("close");
        _close.setOnClickListener(_listenBtnExit);

        // Gives the client the close button so pages matching its final-URL markers can hide it.
        _webviewClient.EXitButton = _close;
    }

    public static ValueCallback<Uri> GetUploadMsg() {
        return uploadMessage;
    }

    public static void ClearUploadMsg() {
        uploadMessage = null;
    }

    public static ValueCallback<Uri[]> GetFilePaths() {
        return filePaths;
    }

    public static void ClearFilePaths() {
        filePaths = null;
    }

    public static ValueCallback<String[]> GetFilePathStrings() {
        return filePathStrings;
    }

    public static void ClearFilePathStrings() {
        filePathStrings = null;
    }

    public static Intent GetFilePathsIntent() {
        return filePathsIntent;
    }

    public static void ClearFilePathsIntent() {
        filePathsIntent = null;
    }

    @Override
    protected void DoDestroy() {
        // Only redirect number "3" sends the command. The flag is cleared before transmitting, so
        // a repeated destroy sends it only once. With no character id, three empty strings are
        // sent in place of the stored set id, id and name.
        if (_redirectno.equals("3")) {
            if (SendRequestGold) {
                SendRequestGold = false;

                if (_characterID.equals("")) {
                    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 12, new String[]{"", "", ""});
                } else {
                    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 12, new String[]{_setid, _characterID, _characterName});
                }
            }
        }
    }

    @Override
    protected void DoVisible() {
    }

    @Override
    protected void DoHide() {
    }

    @Override
    public boolean IsProtected() {
        return false;
    }

    View.OnClickListener _listenBtnExit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_lastFrame == -1)
                ViewMgr.Instance().SendMessageToViewMgr(0, null);
            else
                ViewMgr.Instance().SwitchFrame(_lastFrame);

            // Clearing the flag makes closing through this button skip the command in DoDestroy,
            // while confirming the back-key dialog sets it to true again. The progress dialog is
            // dismissed here as well, since it stays up until a final-URL marker is reached.
            SendRequestGold = false;
            WaitProgress.Instance().DismissProgress();
        }
    };
}
