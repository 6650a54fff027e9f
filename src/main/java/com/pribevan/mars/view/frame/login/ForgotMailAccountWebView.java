/*
 * Shows a web page inside the frame, loading the address held in the "ForgotMailPassword" string
 * resource. The user leaves through the close button or the back key, and both exits end the same
 * way: they return to the frame ID given as params[0], or send message 0 to ViewMgr when no frame
 * was given. The back key first asks for confirmation through UjAlertDialog, and cancelling keeps
 * the page open.
 */
package com.pribevan.mars.view.frame.login;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.WebviewFrameViewBase;

public class ForgotMailAccountWebView extends WebviewFrameViewBase
{
	/**
	 * Frame ID to return to; -1 means none was given. Because the field is static, an instance
	 * built with empty params inherits the value an earlier instance set.
	 */
	private static int _lastFrame = -1;

	WebView _webview = null;
	ImageButton _imgbtn = null;


    View.OnClickListener _listenBtnExit = new View.OnClickListener() {
		@Override
		public void onClick(View arg0)
		{
            if (_lastFrame == -1)
            {
                ViewMgr.Instance().SendMessageToViewMgr(0, null);
            }
            else
            {
            	ViewMgr.Instance().SwitchFrame(_lastFrame);
            }
		}
    };

    View.OnKeyListener _keyListener = new View.OnKeyListener()
    {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
    		// Every non-down event, including the back key's up event, is consumed here so the
    		// WebView never receives it; only down events go on to the checks below.
    		if(event.getAction() != KeyEvent.ACTION_DOWN)
    			return true;

    		// Back opens a confirmation dialog instead of stepping through the page's own history;
    		// the empty OnCancel leaves the page as it is.
    		if(keyCode == KeyEvent.KEYCODE_BACK)
    		{
				UjAlertDialog.Event confirmEvent = new UjAlertDialog.Event()
				{
					@Override
					public void OnConfirm()
					{
						if (_lastFrame == -1)
			            {
			                ViewMgr.Instance().SendMessageToViewMgr(0, null);
			            }
			            else
			            {
			            	ViewMgr.Instance().SwitchFrame(_lastFrame);
			            }
					}

					@Override
					public void OnCancel()
					{
						
					}
				};

				UjAlertDialog.Instance().Create(UjTools.GetStringResource("closeWebview"), confirmEvent);
    			return true;
    		}

    		// Other keys are not consumed, so the WebView handles them itself.
    		return false;
		}
    };


    public ForgotMailAccountWebView(Object[] params)
    {
        super("login_email_forgotpassword");
        if(params!=null && params.length>0){
        	_lastFrame = (int)params[0];
        }

        _webview = (WebView)GetComponent("webview");
        // When the layout has no WebView the constructor stops here, so the close button is never
        // wired up.
        if(_webview==null){
        	UjLog.LogErr("!!!!! webView not found");
        	return;
        }
    	ForgotMailAccountWebViewClient  webviewclient = new ForgotMailAccountWebViewClient();
    	_webview.setWebViewClient(webviewclient);
    	_webview.setOnKeyListener(_keyListener);
    	_webview.loadUrl(UjTools.GetStringResource("ForgotMailPassword"));
		SetFlagHide();

    	_webview.getSettings().setJavaScriptEnabled(true);

		_imgbtn = (ImageButton)GetComponent("close");
        _imgbtn.setOnClickListener(_listenBtnExit);
    }

    @Override
    public boolean IsProtected()
    {
        return false;
    }

    @Override
    public void DoVisible()
    {
    }

    @Override
    public void DoHide()
    {

    }

    @Override
    public void DoDestroy()
    {

    }


}
