/*
 * Password-change screen for the mobile mail account. The constructor reads an optional
 * previous-frame id from params, looks up the layout widgets, masks the three password fields and
 * shows the stored mail account. The OK listener runs its checks in order and hands the account,
 * the old password and the new password to LoginMgr. Back returns to the recorded frame and exit
 * closes the whole login view. DoAfterVisible uses that same recorded id to show either the back
 * link or the exit button, never both, and shrinks long account text.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class ModifyMailAccountFrameView extends LoginFrameViewBase {
	/**
	 * Static, so it is shared by every instance, with -1 meaning there is no previous frame. Only
	 * a constructor call with a non-empty params array overwrites it, so an instance built without
	 * params keeps whatever value an earlier instance stored.
	 */
	private static int _lastFrame = -1;
	
	TextView _ujuid = null;
	EditText _editTextPw = null;
	EditText _editTextNewPW = null;
	EditText _editTextConfirm = null;
	
	ImageButton _imgBtnOk = null;
	Button _back = null;
	ImageButton _imgExit = null;
	
	View.OnClickListener _listenBtnOk =
			new View.OnClickListener(){
				// Each check returns on its first failure, so a click shows at most one toast, and
				// LoginMgr is called only when all four checks pass.
				@Override
				public void onClick(View v) {
					
					// 密碼格式錯誤檢查
					if(UjTools.CheckPasswordFormat(_editTextPw.getText().toString()) == false)
					{
						UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
						return;
					}
					
					// 密碼格式錯誤檢查
					if(UjTools.CheckPasswordFormat(_editTextNewPW.getText().toString()) == false)
					{
						UjTools.SafeToast(UjTools.GetStringResource("NewPasswordFormatError"));
						return;
					}
					
					// 新密碼不能與舊密碼相同
					if(_editTextNewPW.getText().toString().equals(_editTextPw.getText().toString()))
					{
						// The same-password and confirm-mismatch cases are also written to the
						// error log, while the two format checks only toast.
						UjLog.LogErr(UjTools.GetStringResource("SamePasswordError"));
						UjTools.SafeToast(UjTools.GetStringResource("SamePasswordError"));
						return;
					}
					
					// 新密碼與確認密碼不相同
					if(!_editTextNewPW.getText().toString().equals(_editTextConfirm.getText().toString()))
					{
						UjLog.LogErr(UjTools.GetStringResource("PasswordConfirmError"));
						UjTools.SafeToast(UjTools.GetStringResource("PasswordConfirmError"));
						return;
					}
					
					// The account comes from the label text, which the constructor fills only when
					// LoginMgr holds a non-empty mail account; otherwise whatever text the layout
					// gave the label is sent.
					LoginMgr.Instance().ModifyMobileMailAccountPassword(_ujuid.getText().toString(), _editTextPw.getText().toString(), _editTextNewPW.getText().toString());
				}
	        };
	        
	        
	View.OnClickListener _listenBtnBack =
            new View.OnClickListener()
            {
				@Override
				public void onClick(View v) {	
					// 退回上一頁
					if(_lastFrame != -1)
					{
						// When no previous frame was recorded, the click does nothing;
						// DoAfterVisible keeps the back link invisible in that case.
						ViewMgr.Instance().SwitchFrame(_lastFrame);
					}
				}
                
            };
            
        
    View.OnClickListener _listenBtnExit =
            new View.OnClickListener()
            {
				@Override
				public void onClick(View v) {

					// Message 0 goes to ViewMgr first, then the platform agent is told that the
					// login view closed, with an empty argument array.
					ViewMgr.Instance().SendMessageToViewMgr(0, null);				
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
				}
                
            };
		
	public ModifyMailAccountFrameView(Object[] params) {
		super("login_input_email_modifypassword");
		
		if(params != null && params.length > 0)
		{			
			// params[0] must be an Integer; any other type throws ClassCastException from the
			// cast.
			_lastFrame = (Integer)params[0];			
		}
		
		_ujuid =  (TextView)GetComponent("acc_logined_text");
		
		_editTextPw =  (EditText)GetComponent("pwd_input");
		_editTextNewPW =  (EditText)GetComponent("new_pass_input");
		_editTextConfirm =  (EditText)GetComponent("confirm_input");
		
		_imgBtnOk = (ImageButton) GetComponent("uj_btn_send_confirm");
		_back = (Button) GetComponent("btn_back");
		// ORs the underline flag onto the existing paint flags so that the other flags are kept.
		_back.setPaintFlags(_back.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
		_imgExit = (ImageButton) GetComponent("btn_exit");
		
		// 登入密碼輸入欄
    	_editTextPw.setTypeface(Typeface.MONOSPACE); 
    	_editTextPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
    	// All three fields share the base class key listener after being set to masked, monospace
    	// text input.
    	_editTextPw.setOnKeyListener(DefaultEditorTextkeyListener);
    	
    	_editTextNewPW.setTypeface(Typeface.MONOSPACE); 
    	_editTextNewPW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
    	_editTextNewPW.setOnKeyListener(DefaultEditorTextkeyListener);
    	
    	_editTextConfirm.setTypeface(Typeface.MONOSPACE); 
    	_editTextConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
    	_editTextConfirm.setOnKeyListener(DefaultEditorTextkeyListener);
    	
        // 顯示帳號
        if(!LoginMgr.Instance().GetMobileMailAccount().equals(""))
		{
			// Calls GetMobileMailAccount().equals, so a null account would throw here; an empty
			// one leaves the label unchanged.
			_ujuid.setText(LoginMgr.Instance().GetMobileMailAccount());
		}   
        
        // 關閉視窗按鈕
        _imgExit.setOnClickListener(_listenBtnExit);
        
        // OK on click
        _imgBtnOk.setOnClickListener(_listenBtnOk);
        
        // back on click
        _back.setOnClickListener(_listenBtnBack);
        
		
	}

	@Override
	protected void DoAfterVisible() {
		// 帳號過長會破版，超過門檻時依長度縮小文字
		// 隱藏返回按鈕
		_back.setVisibility(_lastFrame != -1?View.VISIBLE:View.INVISIBLE);
		// 隱藏關閉按鈕
		_imgExit.setVisibility(_lastFrame != -1?View.INVISIBLE:View.VISIBLE);
		
		// TextView.length() is the text length. Below 22 characters the size is fixed at 18;
		// otherwise it is 19 minus length/4, e.g. 22 chars gives 19-5=14, 24 gives 13 and 30 gives
		// 12.
		if(_ujuid.length() < 22)
		{
			 _ujuid.setTextSize(18);
		}
		else
		{
			int size = 19;
			size = size - (_ujuid.getText().length()/4);
			 _ujuid.setTextSize(size);
		}
	}

	@Override
	public void DoDestroy() {
		
	}
	
	@Override
	public void DoHide() {
		
	}

	@Override
	public boolean IsProtected() {
		// Returns false, the same as the other frames in this package.
		return false;
	}

}
