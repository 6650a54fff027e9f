/*
 * Base for frames that host a WebView, giving them a back-key policy and the SendRequestGold flag.
 * The constructor sets the flag to true and looks up the "webview" component into a static field
 * shared by all such frames. It then makes the frame's root view non-focusable and attaches the
 * key listener to that WebView. Back first dismisses an open alert dialog; otherwise it asks for
 * confirmation, and confirming sets the flag again and sends view-manager message 0.
 */
package com.pribevan.mars.view.frame.base;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.view.ViewMgr;

public abstract class WebviewFrameViewBase extends FrameViewBase {
    /**
     * Static, so each newly constructed frame replaces the WebView seen by every instance.
     */
    static WebView _webview;
    String _layoutName;
    /**
     * True from construction; subclasses such as UJWebBillingFrameView read and clear it in
     * DoDestroy.
     */
    public boolean SendRequestGold = false;

    public WebviewFrameViewBase(String layoutName) {
        super(layoutName);

        SendRequestGold = true;

        _layoutName = layoutName;
        _webview = (WebView) GetComponent("webview");
        if (null == _webview) {
            UjLog.LogErr("!!!!! webView not found");
        }
        // An unfocusable root leaves key events to the WebView, where the listener is attached.
        _view.setFocusable(false);
        _view.setFocusableInTouchMode(false);

        SetOnKeyListener(_keyListener);
    }

    @Override
    protected void DoDestroy() {
    }

    @Override
    protected void DoHide() {
    }

    @Override
    protected void DoVisible() {
    }

    @Override
    public boolean IsProtected() {
        return false;
    }

    View.OnKeyListener _keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Every non-down event is consumed, so each key press is acted on only once.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return true;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                /** 若已有對話框顯示，先關閉它，避免按返回直接關閉頁面 **/
                if (UjAlertDialog.Instance().IsShowing()) {
                    UjAlertDialog.Instance().DoDismiss();
                    return true;
                } else {
                    UjAlertDialog.Event dialogEvent = new UjAlertDialog.Event() {
                        @Override
                        public void OnConfirm() {
                            // Sets the flag again after any clear by a subclass's close button, so
                            // a subclass's DoDestroy can still act on it after this confirm.
                            SendRequestGold = true;
                            ViewMgr.Instance().SendMessageToViewMgr(0, null);
                        }

                        @Override
                        public void OnCancel() {
                        }
                    };

                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("closeWebview"), dialogEvent);
                    return true;
                }
            }
            return false;
        }
    };

    public void SetOnKeyListener(View.OnKeyListener listener) {
        if (listener == null)
            return;
        // If no WebView was found, nothing receives key events and only an error is logged.
        if (_webview != null)
            _webview.setOnKeyListener(listener);
        else
            UjLog.LogErr("Couldn't set key listener to a null webview");
    }
}
