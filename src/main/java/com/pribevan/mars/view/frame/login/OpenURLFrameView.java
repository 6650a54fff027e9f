/*
 * Generic web page frame built on the readme_ask layout. It loads the URL in params[0] into its
 * WebView, hides the layout's button group and wires the close button. The close button returns to
 * the frame id in params[1] or, without one, sends message 0 to ViewMgr.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.WebviewFrameViewBase;

/**
 * 共用 WebView Frame，网址由变数串入
 *
 */
public class OpenURLFrameView extends WebviewFrameViewBase {

	private WebView _webview = null;
	private ImageButton _close = null;
	private LinearLayout _btnGroup = null;
	private static int _lastFrame = -1;

	public OpenURLFrameView(Object[] params) {
		super("readme_ask"); // 直接使用 readme_ask
		this.SendRequestGold = false;
		// Reset on every construction, so a return frame left by an earlier instance is never
		// reused.
		_lastFrame = -1;

		if(params != null && params.length > 1)
		{
			_lastFrame = (Integer)params[1];
		}

		_webview = (WebView)GetComponent("webview");
		// Without a WebView it logs and returns, so the URL is never loaded and the close button
		// gets no listener.
		if ( _webview == null ) {
			UjLog.LogErr("!!!!! webView not found");
			return;
		}

		// 隐藏底下的按钮群组
		_btnGroup = (LinearLayout)GetComponent("readme_ask_btn_group");
		_btnGroup.setVisibility(View.GONE);


		// 用 ReadmeWebViewClient 开启网址
		ReadmeWebViewClient webViewClient = new ReadmeWebViewClient();
		// Read even when params has only one element; params must be non-null and hold a String at
		// index 0.
		String url = (String)params[0]; 
		_webview.setWebViewClient(webViewClient);
		_webview.setWebChromeClient(new WebChromeClient());
		_webview.loadUrl(url);
		SetFlagHide();

		_webview.getSettings().setJavaScriptEnabled(true);

		_close = (ImageButton)GetComponent("close");
		_close.setOnClickListener(_listenBtnExit);

		// 重新套用目前 SDK 的語系
		UjTools.SetSDKLanguage(UjTools.GetSDKLanguage());
	}

	@Override
	protected void DoVisible() {

	}

	@Override
	protected void DoHide() {
	}

	@Override
	protected void DoDestroy() {

	}

	@Override
	public boolean IsProtected() { return false; }

	View.OnClickListener _listenBtnExit =
			new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(_lastFrame == -1)
			{
				ViewMgr.Instance().SendMessageToViewMgr(0, null);
			}
			else
			{
				ViewMgr.Instance().SwitchFrame(_lastFrame);
			}
		}
	};
}
