/*
 * Login frame for a mail address and password. The constructor reads params[0] as the frame to
 * return to and params[1] as an account to prefill, underlines the three text buttons and wires
 * five click handlers. Each time the frame becomes visible, DoAfterVisible picks back or exit,
 * refills the account from LoginMgr's stored mail account and sets a language-dependent password
 * hint. The OK handler validates both fields, lowercases the address and logs in, asking before it
 * clears any login info LoginMgr already holds. The create and forgot buttons switch to other
 * frames and pass this frame's ID along.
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
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class LoginMailAccountFrameView extends LoginFrameViewBase
{
    /**
     * Static return frame shared by all instances; -1 means none, and an instance built with empty
     * params inherits the last value set.
     */
    private static int _lastFrame = -1;
    /**
     * Static prefill account, kept across instances until a later params[1] replaces it.
     */
    private static String _tempAcc = "";

    private EditText _editTextAcc= null;
    private EditText _editTextPw= null;
    ImageButton _imgBtnOk = null;
    Button _btnCreate = null;
    Button _btnForgot = null;
    Button _back = null;
    ImageButton _imgExit = null;

	public LoginMailAccountFrameView(Object[] params)
	{
		super("login_input_email_login");

        if(params!=null && params.length>0){
            _lastFrame = (int)params[0];
        }
        if(params!=null && params.length>1)
        {
            _tempAcc = (String) params[1];
        }

		_editTextAcc = (EditText)GetComponent("acc_input");
		_editTextPw = (EditText)GetComponent("pwd_input");
		_imgBtnOk = (ImageButton)GetComponent("btn_login");
        _btnCreate = (Button)GetComponent("btn_CreateUJAcc");
        _btnCreate.setPaintFlags(_btnCreate.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        _btnForgot = (Button)GetComponent("btn_ForgetUJAcc");
        _btnForgot.setPaintFlags(_btnForgot.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        _back = (Button)GetComponent("btn_back");
        _back.setPaintFlags(_back.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);

        _imgExit = (ImageButton)GetComponent("btn_exit");

        _editTextAcc.setTypeface(Typeface.MONOSPACE);
        // The email-address variation gives a keyboard suited to typing addresses.
        _editTextAcc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        _editTextAcc.setOnKeyListener(DefaultEditorTextkeyListener);

        // A null or empty value keeps the field's layout text.
        if(_tempAcc!=null && !_tempAcc.equals(""))
            _editTextAcc.setText(_tempAcc);

        _editTextPw.setTypeface(Typeface.MONOSPACE);
        _editTextPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        _editTextPw.setOnKeyListener(DefaultEditorTextkeyListener);
        _imgExit.setOnClickListener(_listenBtnExit);
        _imgBtnOk.setOnClickListener(_listenBtnOk);
        _btnCreate.setOnClickListener(_listenBtnCreate);
        _back.setOnClickListener(_listenBtnBack);
        _btnForgot.setOnClickListener(_listenBtnForgot);
	}

    @Override
    public boolean IsProtected()
    {
        return false;
    }

    @Override
    public void DoHide()
    {

    }

    @Override
    protected void DoAfterVisible()
    {
    	// Back is visible only when a return frame exists, and exit only when it does not, so
    	// exactly one of them shows.
    	_back.setVisibility(_lastFrame!=-1 ? View.VISIBLE : View.INVISIBLE);
        _imgExit.setVisibility(_lastFrame ==-1 ? View.VISIBLE : View.INVISIBLE);

        // fill account string
        if(!LoginMgr.Instance().GetMobileMailAccount().equals("")){
            _editTextAcc.setText(LoginMgr.Instance().GetMobileMailAccount());
        }

        // Only language code 22 gets the "mailpwhintjp" hint; every other code gets "mailpwhint".
        if (UjTools.GetSDKLanguage() ==  22/* japanese */) {
            _editTextPw.setHint(UjTools.GetStringResource("mailpwhintjp"));
        }
        else {
            _editTextPw.setHint(UjTools.GetStringResource("mailpwhint"));
        }
    }

    @Override
    public void DoDestroy()
    {
    }

    View.OnClickListener _listenBtnOk = new View.OnClickListener() {
		@Override
		public void onClick(View arg0)
		{
            // The address is checked first. Its error is both logged and toasted, while a bad
            // password is only toasted.
            if( ! UjTools.IsEmailAddress(_editTextAcc.getText().toString()))
            {
                UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
                UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
                return;
            }
            if( ! UjTools.CheckPasswordFormat(_editTextPw.getText().toString()))
            {
                UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
                return;
            }

            // The lowercased text is written back into the field, so both login paths below send
            // it; for example, a typed "AbC" becomes "abc".
            _editTextAcc.setText(_editTextAcc.getText().toString().toLowerCase());
			if(LoginMgr.Instance().HasInfoForLogin()){

                UjAlertDialog.Event confirmEvent = new UjAlertDialog.Event(){
                    @Override
                    public void OnConfirm()
                    {
                        // The fields are read when confirm is pressed, not when OK was pressed, so
                        // any edits made while the dialog is open are what gets sent.
                        LoginMgr.Instance().ClearMarsInfoForLogin();
                        LoginMgr.Instance().LoginByMobileMailAccount(_editTextAcc.getText().toString(), _editTextPw.getText().toString());
                    }

                    @Override
                    public void OnCancel()
                    {

                    }
                };

				UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"), confirmEvent);
			}else{
                LoginMgr.Instance().LoginByMobileMailAccount(_editTextAcc.getText().toString(), _editTextPw.getText().toString());
			}
		}
    };

    View.OnClickListener _listenBtnCreate = new View.OnClickListener() {
		@Override
		public void onClick(View arg0)
        {
            UjLog.LogInfo("Switch to Create Account");
            // This frame's ID goes in params[0], the slot that the login frames here read as their
            // return frame.
            ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_CREATE, false, true, new Object[]{ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN});
		}
    };

    View.OnClickListener _listenBtnForgot = new View.OnClickListener() {
        @Override
        public void onClick(View arg0)
        {
            UjLog.LogInfo("Switch to Get Forgot Account");
            // As with create, params[0] carries this frame's ID as the return frame.
            ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_FORGOT_MOBILEMAILACCOUNT_PASSWORD, false, true, new Object[]{ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN});
        }
    };

    View.OnClickListener _listenBtnBack = new View.OnClickListener() {
		@Override
		public void onClick(View arg0)
        {
            UjLog.LogInfo("Back to Main");

            // With login info, the frame returns to _lastFrame when one is known and otherwise
            // does nothing. Without login info, it opens the platform login account panel whatever
            // _lastFrame holds.
            if(LoginMgr.Instance().HasInfoForLogin()){
                if (_lastFrame != -1)
                {
                    ViewMgr.Instance().SwitchFrame(_lastFrame);
                }
            }else{
                MarsPlatform.OpenLoginAccountPanel();
            }
		}
    };

    View.OnClickListener _listenBtnExit = new View.OnClickListener() {
        @Override
        public void onClick(View arg0)
        {
            // Closing tells ViewMgr with message 0 and, through MarsMain, sends the
            // login-view-close message to the platform agent.
            ViewMgr.Instance().SendMessageToViewMgr(0, null);
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
        }
    };
}
