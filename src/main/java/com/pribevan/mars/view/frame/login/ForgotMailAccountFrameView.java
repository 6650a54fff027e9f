/*
 * Collects a mail address and asks LoginMgr to start password recovery for it. The calling frame's
 * ID is kept in a static field, and on each show it decides whether back or exit is visible. OK
 * checks the address format, lowercases the address in the field and passes it on. Back returns to
 * the recorded frame if there is one.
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
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class ForgotMailAccountFrameView extends LoginFrameViewBase 
{
	/**
	 * The field is static and shared by all instances. -1 means no calling frame, and a
	 * construction without params keeps the last value stored.
	 */
	private static int _lastFrame = -1;
	
    EditText _editTextAcc = null;
    ImageButton _imgBtnOk = null;
    Button _back = null;
    ImageButton _exit = null;
	
	public ForgotMailAccountFrameView(Object[] params) 
	{
		super("login_input_email_forgot");
		
		// params[0] is cast to Integer and unboxed, so an element of another type or a null
		// element throws.
		if (params != null && params.length > 0)
			_lastFrame = (Integer) params[0];
		
		_editTextAcc = (EditText) GetComponent("acc_input");
	    _editTextAcc.setTypeface(Typeface.MONOSPACE);
	    _editTextAcc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	    _editTextAcc.setOnKeyListener(DefaultEditorTextkeyListener);
	    
	    _imgBtnOk = (ImageButton) GetComponent("uj_btn_send_confirm");
	    _back = (Button) GetComponent("btn_back");
	    _exit = (ImageButton) GetComponent("btn_exit");
	    
	    _imgBtnOk.setOnClickListener(_listenBtnOk);
	    _back.setOnClickListener(_listenBtnBack);
	    
	    _back.setPaintFlags(_back.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	    
	    _exit.setOnClickListener(_listenBtnExit);
	}
	
	@Override
	protected void DoAfterVisible() 
	{
		_back.setVisibility((_lastFrame != -1) ? View.VISIBLE : View.INVISIBLE);
		_exit.setVisibility((_lastFrame == -1) ? View.VISIBLE : View.INVISIBLE);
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
			// An invalid address stops here with a logged error and a toast, and nothing is sent.
			if (!UjTools.IsEmailAddress(_editTextAcc.getText().toString()))
			{
				UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
				UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
				return;
			}
			
			// The lowercased text is written back into the field, and the next getText reads it,
			// so mixed-case input is sent in lower case.
			_editTextAcc.setText(_editTextAcc.getText().toString().toLowerCase());	
			LoginMgr.Instance().ForgotMobileMailAccountPassword(_editTextAcc.getText().toString());
		}
	};
	
	View.OnClickListener _listenBtnBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			UjLog.LogInfo("Back to Login");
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
			// Only the view manager is notified; unlike the other login frames' exit handlers, no
			// close message goes to the platform agent.
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
		}
	};
}
