/*
 * Password-change screen for the quick (one-click) account. The constructor takes a previous-frame
 * id and a temporary password from params, pre-fills the old-password field with that password and
 * shows the player id. OK runs the same ordered checks as the mail screen, but the old-password
 * format check applies only when LoginMgr holds a one-click password; it then calls
 * ModifyMarsPassword with the old, new and confirm values. Back switches to the stored frame,
 * passing this frame's id and the temporary password, then clears it. Both values are static and
 * shared by all instances.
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
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class ModifyQuickAccountFrameView extends LoginFrameViewBase {
	private static int _lastFrame = -1;
	/**
	 * Static. It is set from params[1] in the constructor, put into the old-password field, handed
	 * back on a back click and then set to null.
	 */
	private static String _passTemp = null;

	TextView _ujuid = null;
	EditText _editTextPw = null;
	EditText _editTextNewPW = null;
	EditText _editTextConfirm = null;
	
	ImageButton _imgBtnOk = null;
	Button _back = null;
	ImageButton _imgExit = null;
	
	View.OnClickListener _listenBtnOk =
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					// With no one-click password (null or empty), the old-password format check is
					// skipped, so an empty old field passes here; the new-password checks still
					// run.
					if(LoginMgr.Instance().GetOneClickPassword() != null && LoginMgr.Instance().GetOneClickPassword().equals("") == false)
					{
						// 密碼格式錯誤檢查
						if(UjTools.CheckPasswordFormat(_editTextPw.getText().toString()) == false)
						{
							UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
							return;
						}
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
					
					// Unlike the mail screen, the third argument is the confirm text rather than
					// an account name.
					LoginMgr.Instance().ModifyMarsPassword(_editTextPw.getText().toString(), _editTextNewPW.getText().toString(), _editTextConfirm.getText().toString());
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
						// The params array follows the [frame id, password] layout that this
						// constructor reads, so the target receives this frame's id as its return
						// point plus the kept password.
						ViewMgr.Instance().SwitchFrame(_lastFrame, false, true, new Object[]{Integer.valueOf(ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD), _passTemp});
						// Cleared after the handoff so that a later instance built without params
						// finds it null and leaves the old-password field empty.
						_passTemp = null;
					}
				}
                
            };
            
        
    View.OnClickListener _listenBtnExit =
            new View.OnClickListener()
            {
				@Override
				public void onClick(View v) {

					ViewMgr.Instance().SendMessageToViewMgr(0, null);			
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
				}
                
            };
		
	public ModifyQuickAccountFrameView(Object[] params) {
		super("login_input_quick_modifypassword");
		
		// Both statics update only when at least two elements arrive; with one element neither
		// changes. params[0] must be an Integer, and params[1] must be non-null for toString.
		if(params != null && params.length > 1)
		{			
			_lastFrame = (Integer)params[0];
			_passTemp = params[1].toString();
		}
		
		_ujuid =  (TextView)GetComponent("acc_logined_text");
		
		_editTextPw =  (EditText)GetComponent("pwd_value");
		_editTextNewPW =  (EditText)GetComponent("new_pass_input");
		_editTextConfirm =  (EditText)GetComponent("confirm_input");
		
		_imgBtnOk = (ImageButton) GetComponent("uj_btn_send_confirm");
		_back = (Button) GetComponent("btn_back");
		_back.setPaintFlags(_back.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
		_imgExit = (ImageButton) GetComponent("btn_exit");
		
		// 登入密碼輸入欄
    	_editTextPw.setTypeface(Typeface.MONOSPACE); 
    	_editTextPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
    	// Pre-filling the old password is skipped when nothing was passed in or it was cleared by
    	// an earlier back click.
    	if(_passTemp != null)
    	{
    		_editTextPw.setText(_passTemp);
    	}
    	_editTextPw.setOnKeyListener(DefaultEditorTextkeyListener);
    	
    	_editTextNewPW.setTypeface(Typeface.MONOSPACE); 
    	_editTextNewPW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
    	_editTextNewPW.setOnKeyListener(DefaultEditorTextkeyListener);
    	
    	_editTextConfirm.setTypeface(Typeface.MONOSPACE); 
    	_editTextConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
    	_editTextConfirm.setOnKeyListener(DefaultEditorTextkeyListener);
    	
        // 顯示帳號
        if(!LoginMgr.Instance().GetPlayerID().equals(""))
		{
			// Shows the player id rather than a mail account; GetPlayerID() must not return null
			// or the equals call throws.
			_ujuid.setText(LoginMgr.Instance().GetPlayerID());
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
		// 隱藏返回按鈕
		_back.setVisibility(_lastFrame != -1?View.VISIBLE:View.INVISIBLE);
		// 隱藏關閉按鈕
		_imgExit.setVisibility(_lastFrame != -1?View.INVISIBLE:View.VISIBLE);
		
		// Same sizing rule as the mail screen: 18 below 22 characters, else 19 minus length/4 (for
		// example, 26 chars gives 13).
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
