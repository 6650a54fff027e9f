/*
 * Login frame where the user types a player ID and a password. The constructor reads params[0] as
 * the frame to return to and params[1] as an account to prefill; DoAfterVisible then shows either
 * the back button or the exit button, depending on whether a return frame exists. The login button
 * checks both fields' formats. If LoginMgr already holds login info, it asks for confirmation
 * before clearing that info and logging in; otherwise it logs in directly.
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
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class InputFrameView extends LoginFrameViewBase
{
    /**
     * Static, so a later instance built without params keeps the previous return frame; -1 means
     * the frame was opened with none.
     */
    private static int _lastFrame = -1;
    /**
     * Also static: once an account is prefilled, it stays the prefill for later instances until a
     * new params[1] replaces it.
     */
    private static String _tempAcc = "";
    private EditText _acc = null;
    private EditText _pwd = null;
    private ImageButton _login = null;
    private ImageButton _exit = null;
    private Button _back = null;

    public InputFrameView(Object[] params)
    {
        super("login_input");
        _acc = (EditText)GetComponent("acc_input");
        _pwd = (EditText)GetComponent("pwd_input");
        _login = (ImageButton)GetComponent("btn_login");
        _exit = (ImageButton)GetComponent("btn_exit");

        _back = (Button)GetComponent("btn_back");


        if(params!=null && params.length>0)
        {
            _lastFrame = (int) params[0];
        }
        if(params!=null && params.length>1)
        {
            _tempAcc = (String) params[1];
        }
        _acc.setTypeface(Typeface.MONOSPACE);
        // Phone-class input gives the player ID field a digits-and-phone-symbols keyboard.
        _acc.setInputType(InputType.TYPE_CLASS_PHONE);
        _acc.setOnKeyListener(DefaultEditorTextkeyListener);
        // A null or empty stored account leaves the field with the text the layout defines.
        if(_tempAcc!=null && !_tempAcc.equals(""))
            _acc.setText(_tempAcc);
        _pwd.setTypeface(Typeface.MONOSPACE);
        _pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        _pwd.setOnKeyListener(DefaultEditorTextkeyListener);
        _login.setOnClickListener(_listenBtnQuickLogin);
        _back.setOnClickListener(_listenBtnBack);
        _back.setPaintFlags(_back.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
        _exit.setOnClickListener(_listenBtnExit);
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
    public void DoAfterVisible()
    {
        // Exactly one of the two buttons is shown: back when a return frame is known, and exit
        // when _lastFrame is -1.
        _back.setVisibility(_lastFrame!=-1 ? View.VISIBLE : View.INVISIBLE);
        _exit.setVisibility(_lastFrame ==-1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void DoDestroy()
    {
        _acc = null;
        _pwd = null;
        _login = null;
    }

    View.OnClickListener _listenBtnQuickLogin = new View.OnClickListener() {
        @Override
        public void onClick(View arg0)
        {
            // Both values are read once, at click time, and captured. The confirm dialog therefore
            // logs in with what was typed when login was pressed, even if the fields change before
            // the user confirms.
            final String acc = _acc.getText().toString();
            final String pwd = _pwd.getText().toString();
            // The account is checked before the password, so when both are malformed only the
            // account error is toasted.
            if(!UjTools.CheckPlayerIdFormat(acc))
            {
                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
                return;
            }
            if(!UjTools.CheckPasswordFormat(pwd))
            {
                UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
                return;
            }
            // Existing login info triggers a confirmation; the info is cleared and the new login
            // started only on confirm, and cancelling does nothing.
            if(LoginMgr.Instance().HasInfoForLogin()){

                UjAlertDialog.Event confirmEvent = new UjAlertDialog.Event(){
                    @Override
                    public void OnConfirm()
                    {
                        LoginMgr.Instance().ClearMarsInfoForLogin();
                        LoginMgr.Instance().LoginByPlayerIDWithPassword(acc, pwd);
                    }

                    @Override
                    public void OnCancel()
                    { }
                };

                UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"), confirmEvent);
            }else{
                LoginMgr.Instance().LoginByPlayerIDWithPassword(acc, pwd);
            }
        }
    };

    View.OnClickListener _listenBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View arg0)
        {
            // With login info present, the frame returns to _lastFrame and does nothing when that
            // is -1; without login info, the platform's login account panel opens instead.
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
            // Exit notifies both ViewMgr (message 0) and MarsMain, which sends the
            // login-view-close message to the platform agent with an empty argument array.
            ViewMgr.Instance().SendMessageToViewMgr(0, null);
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
        }
    };

}
