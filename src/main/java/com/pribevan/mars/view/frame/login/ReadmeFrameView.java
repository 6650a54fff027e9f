/*
 * Shows the user agreement or privacy policy in a web view and, when either needs fresh consent,
 * makes the user accept it before one-click login goes on. The constructor reads the caller's
 * frame id and the two update flags, then picks the first panel and wires either the agree/decline
 * pair or a lone close button. RequestShowPanel loads a page and arms a countdown that starts once
 * the page finishes. The agree button turns on when the countdown ends or the page is scrolled to
 * the bottom. Agreeing or declining leaves through GoBackLastFrame.
 */
package com.pribevan.mars.view.frame.login;

import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.UJWebViewBase;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.WebviewFrameViewBase;

public class ReadmeFrameView extends WebviewFrameViewBase {
	/**
	 * Which document is loaded; OnClickBtnAskGroup uses it to decide whether agreeing leads to the
	 * next panel or to login.
	 */
	private enum eShowType {
		None,
		Agreement,
		Privacy
	}
	
	private final int README_VIEW_WIDTH = 320;
	private final int README_VIEW_HEIGHT = 480;
	private final int MAX_COUNTDOWN_TIME = 5;
	
	private UJWebViewBase _webview = null;
	private ImageButton _close = null;
	private boolean _isNeedUpdateUserRule = false;
	private boolean _isNeedUpdatePrivacy = false;
	private Button _btnOK = null;
	private Button _btnCancel = null;
	private LinearLayout _btnGroup = null;
	private RelativeLayout _readmeView = null;
	private TextView _textTitle = null;
	/**
	 * Static, but every constructor resets it to -1, and -1 means no caller frame was given, so
	 * GoBackLastFrame messages the view manager instead of switching frames.
	 */
	private static int _lastFrame = -1;
	private eShowType _curShowType = eShowType.None;
	
	public ReadmeFrameView(Object[] param) {
		super("readme_ask_inline");
		
		SendRequestGold = false;
		_lastFrame = -1;
		
		// Expected params are an int frame id, then whether the user agreement needs consent, then
		// whether the privacy policy does; missing trailing entries leave the flags false.
		if(param != null && param.length > 0) {
			_lastFrame = (int) param[0];
			
			if(param.length > 1) {
				_isNeedUpdateUserRule = (boolean) param[1];
			}
			
			if(param.length > 2) {
				_isNeedUpdatePrivacy = (boolean) param[2];
			}
		}
		
		_webview = (UJWebViewBase) GetComponent("webview");
		
		// Without the web view the constructor stops here, so no buttons are wired and no panel is
		// loaded.
		if(_webview == null) {
			UjLog.LogErr("!!!!! webView not found");
			return;
		}
		
		_btnGroup = (LinearLayout) GetComponent("readme_ask_btn_group");
		_btnOK = (Button) GetComponent("readme_ask_agree");
		_btnCancel = (Button) GetComponent("readme_ask_decline");
		_close = (ImageButton) GetComponent("close");
		_textTitle = (TextView) GetComponent("readmeasktitle");
		_readmeView = (RelativeLayout) GetComponent("readme");
		
		// Consent mode hides the close button, so the only ways out are agree, decline, or the
		// back key, which acts as decline.
		if(_isNeedUpdateUserRule || _isNeedUpdatePrivacy) {
			// show yes and no btn
			_btnGroup.setVisibility(View.VISIBLE);
			_btnOK.setOnClickListener(_btnAgreelistener);
			_btnCancel.setOnClickListener(_btnDeclinelistener);
			_btnOK.setEnabled(false);
			_btnOK.setText(UjTools.GetStringResource("readme_agree"));
			_close.setVisibility(View.INVISIBLE);
			
			// Reaching the bottom enables agreement early, before the countdown ends.
			_webview.setOnBottomReachedListener(_onBottomReachedListener, 10);
			_webview.setOnKeyListener(_keyAskReamdeListener);
		} else {
			// show close btn
			_btnGroup.setVisibility(View.GONE);
			_close.setOnClickListener(_listenBtnExit);
			_close.setVisibility(View.VISIBLE);
			_webview.setOnKeyListener(_keyListener);
		}
		
		UjLog.LogDebug("ReadmeFrameView: " + String.valueOf(_isNeedUpdateUserRule) + ", " + String.valueOf(_isNeedUpdatePrivacy));
		// Agreement takes priority; privacy is shown first only when the agreement needs no
		// update. With neither, the agreement is shown with only the close button.
		if(_isNeedUpdateUserRule) {
			RequestShowPanel(eShowType.Agreement);
		} else if(_isNeedUpdatePrivacy) {
			RequestShowPanel(eShowType.Privacy);
		} else {
			RequestShowPanel(eShowType.Agreement);
		}
		SetFlagHide();
		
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
		// Stops a countdown that is still running so its callbacks no longer change this frame's
		// button.
		_countDowntimer.cancel();
	}
	private void RequestShowPanel(eShowType type)
	{
		UjLog.LogDebug("RequestShowPanel" + type.toString());
		
		_curShowType = type;
		// Every panel switch cancels the old countdown and disables agreement again, so time spent
		// on the user agreement does not carry over to the privacy policy.
		_countDowntimer.cancel();
		_btnOK.setText(UjTools.GetStringResource("readme_agree"));
		_btnOK.setEnabled(false);
		
		if(type == eShowType.Agreement) {
			_webview.loadUrl(UjTools.GetMarsSettingWithSDKLanguage("UserRule"));
			_textTitle.setText(UjTools.GetStringResource("readmetitle_agreement"));
		} else if(type == eShowType.Privacy) {
			_webview.loadUrl(UjTools.GetMarsSettingWithSDKLanguage("PrivacyPolicy"));
			_textTitle.setText(UjTools.GetStringResource("readmetitle_privacy"));
		}
		
		// A new client per request restarts the countdown when this panel's page finishes loading;
		// the timer field already exists here because field initializers run before the
		// constructor body.
		ReadmeWebViewClient  webViewClient = new ReadmeWebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				_countDowntimer.start();
			}
		};
		
        _webview.setWebViewClient(webViewClient);
        _webview.setWebChromeClient(new WebChromeClient());
	}
	private void ClearLastUserRuleUpdateTime() {
		Prefs.Instance().SetValue("UserRuleUpdateTime", Long.valueOf("0"));
	}
	private void ClearLastPrivacyUpdateTime() {
		Prefs.Instance().SetValue("PrivacyUpdateTime", Long.valueOf("0"));
	}
	private void GoBackLastFrame() {
		if(_lastFrame == -1) {
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
		} else {
			ViewMgr.Instance().SwitchFrame(_lastFrame);
		}
	}
	View.OnClickListener _listenBtnExit = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			GoBackLastFrame();
		}
	};
	View.OnKeyListener _keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Consumes every event that is not a key-down, so the back key acts once per press;
			// other keys return false and are handled normally.
			if(event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				
				UjAlertDialog.Event dialogEvent = new UjAlertDialog.Event() {
					
					@Override
					public void OnConfirm() {
						GoBackLastFrame();
					}
					
					@Override
					public void OnCancel() {
						
					}
				};
				
				// Back only asks for confirmation; cancelling leaves the frame open.
				UjAlertDialog.Instance().Create(UjTools.GetStringResource("closeWebview"), dialogEvent);
				return true;
			}
			return false;
		}
		
	};
	View.OnClickListener _btnAgreelistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			OnClickBtnAskGroup(true);
		}
	};
	View.OnClickListener _btnDeclinelistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			OnClickBtnAskGroup(false);
		}
	};
	View.OnKeyListener _keyAskReamdeListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// In consent mode, back does exactly what the decline button does.
				OnClickBtnAskGroup(false);
				return true;
			}
			return false;
		}
	};
	/**
	 * With both flags true, agreeing on Agreement loads Privacy, and agreeing there returns to the
	 * last frame and starts one-click login. Declining on either panel returns and clears only
	 * that panel's stored update time.
	 */
	private void OnClickBtnAskGroup(boolean isAgree) {
		if(_curShowType == eShowType.Agreement) {
			if(isAgree) {
				if(_isNeedUpdatePrivacy) {
					// show privacy
					RequestShowPanel(eShowType.Privacy);
				} else {
					// close and login
					GoBackLastFrame();
					LoginMgr.Instance().InnerLoginByOneClick();
				}
			} else {
				// go back last frame
				GoBackLastFrame();
				ClearLastUserRuleUpdateTime();
			}
		} else if(_curShowType == eShowType.Privacy) {
			if(isAgree) {
				// close and login
				GoBackLastFrame();
				LoginMgr.Instance().InnerLoginByOneClick();
			} else {
				// go back last frame
				GoBackLastFrame();
				ClearLastPrivacyUpdateTime();
			}
		}
	}
	
	// called when the user has reached the bottom of the webview
    UJWebViewBase.OnBottomReachedListener _onBottomReachedListener = new UJWebViewBase.OnBottomReachedListener() {
		@Override
		public void onBottomReached(WebView webview) {
			UjLog.LogDebug("onBottomReached");
			// Stops the countdown so a later tick cannot put a seconds suffix back on the enabled
			// button.
			_countDowntimer.cancel();
			
			_btnOK.setEnabled(true);
			_btnOK.setText(UjTools.GetStringResource("readme_agree"));
		}
    };
	
	/**
	 * Runs 5500 ms with 1000 ms ticks; the extra 500 ms makes the first tick show 5 instead of 4.
	 * The label counts 5s down to 1s before onFinish enables the button.
	 */
	private CountDownTimer _countDowntimer = new CountDownTimer(MAX_COUNTDOWN_TIME * 1000 + 500, 1000) {
		@Override
		public void onTick(long msUntilFinished) {
			_btnOK.setText(UjTools.GetStringResource("readme_agree") + String.format("(%ds)", msUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			_btnOK.setEnabled(true);
			_btnOK.setText(UjTools.GetStringResource("readme_agree"));
		}
	};
	
	@Override
	public boolean IsProtected() {
		return false;
	}
}
