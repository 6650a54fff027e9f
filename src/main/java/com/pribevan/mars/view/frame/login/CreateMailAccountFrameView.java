/*
 * Collects a mail address, a password and its confirmation to create a mail-based account. The
 * constructor sets up the three text fields as monospace email or password inputs that share the
 * base class key listener, and records the calling frame's ID in a static field. The OK handler
 * checks the fields in order and only then asks LoginMgr to create the account. Back returns to
 * the recorded frame, and exit closes the login view. On each show, back is visible only when a
 * calling frame is known and exit only when none is.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class CreateMailAccountFrameView extends LoginFrameViewBase 
{
	/**
	 * The field is static and shared by all instances. -1 means no calling frame, and a
	 * construction without params keeps whatever an earlier instance stored.
	 */
	private static int _lastFrame = -1;
	
    EditText _editTextAcc = null;
    EditText _editTextPw = null;
    EditText _editTextComfirm = null;
    ImageButton _imgBtnOk = null;
    Button _back = null;
    ImageButton _imgExit = null;
	
	public CreateMailAccountFrameView(Object[] params) 
	{
		super("login_input_email_create");
		
		// params[0] is cast to Integer and unboxed, so an element of another type or a null
		// element throws.
		if (params != null && params.length > 0)
			_lastFrame = (Integer) params[0];
		
		_editTextAcc = (EditText) GetComponent("acc_input");
	    _editTextPw = (EditText) GetComponent("pwd_input");
	    _editTextComfirm = (EditText) GetComponent("confirm_input");
	    _imgBtnOk = (ImageButton) GetComponent("uj_btn_send_confirm");
	    _back = (Button) GetComponent("btn_back");
	    _imgExit = (ImageButton) GetComponent("btn_exit");
	    
	    _editTextAcc.setTypeface(Typeface.MONOSPACE);
	    _editTextAcc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	    _editTextAcc.setOnKeyListener(DefaultEditorTextkeyListener);
	    
	    _editTextPw.setTypeface(Typeface.MONOSPACE);
	    // TYPE_TEXT_VARIATION_PASSWORD makes both password fields mask their characters.
	    _editTextPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    _editTextPw.setOnKeyListener(DefaultEditorTextkeyListener);
	    
	    _editTextComfirm.setTypeface(Typeface.MONOSPACE);
	    _editTextComfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    _editTextComfirm.setOnKeyListener(DefaultEditorTextkeyListener);
	    
	    _back.setPaintFlags(_back.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	    
	    _imgExit.setOnClickListener(_listenBtnExit);	
	    _imgBtnOk.setOnClickListener(_listenBtnOk);
	    _back.setOnClickListener(_listenBtnBack);
	}
	
	@Override
	protected void DoAfterVisible() 
	{
		// These two are run on every show, so they follow the current static value, not only the
		// one from construction.
		_back.setVisibility((_lastFrame != -1) ? View.VISIBLE : View.INVISIBLE);
		_imgExit.setVisibility((_lastFrame == -1) ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	public void DoHide() 
	{
		
	}

	@Override
	public void DoDestroy() 
	{
		
	}

	@Override
	public boolean IsProtected() 
	{
		return false;
	}
	
	View.OnClickListener _listenBtnOk = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Checks stop at the first failure, each showing a toast from a string resource:
			// address format, then password format, then an exact match of confirmation and
			// password. A valid address whose two passwords differ in one letter passes the first
			// two checks and stops at the third.
			if (!UjTools.IsEmailAddress(_editTextAcc.getText().toString()))
			{
				UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
				UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
				return;
			}
		
			if (!UjTools.CheckPasswordFormat(_editTextPw.getText().toString()))
			{						
				UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
				return;
			}
			
			if (!_editTextComfirm.getText().toString().equals(_editTextPw.getText().toString()))
			{
				UjLog.LogErr(UjTools.GetStringResource("PasswordConfirmError"));
				UjTools.SafeToast(UjTools.GetStringResource("PasswordConfirmError"));
				return;
			}
			
			// The lowercased address is written back into the field, so the player sees the form
			// that is sent, and the next getText reads it.
			_editTextAcc.setText(_editTextAcc.getText().toString().toLowerCase());			
			LoginMgr.Instance().CreateMobileMailAccount(_editTextAcc.getText().toString(), _editTextPw.getText().toString());
		}
	};
	
	View.OnClickListener _listenBtnBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			UjLog.LogInfo("Back to Main");
			// With no calling frame recorded this does nothing; DoAfterVisible hides the button in
			// that case.
			if (_lastFrame != -1)
				ViewMgr.Instance().SwitchFrame(_lastFrame);
		}
	};
	
	View.OnClickListener _listenBtnExit = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			// Same two-step close as the other login frames: the view manager first, then the
			// platform agent.
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[] {});
		}
	};
}
