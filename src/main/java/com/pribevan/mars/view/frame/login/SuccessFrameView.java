/*
 * Shows the account id and password after one-click login and offers to start the game or change
 * the password. The password shown is the one passed in by the caller if given, otherwise the
 * login manager's one-click password. Starting the game sends the access token, session and pass
 * key to the platform agent and messages the view manager. Changing the password switches frames,
 * passing this frame's id and the shown password.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class SuccessFrameView extends LoginFrameViewBase {
	private TextView _acc = null;
	private TextView _pwd = null;		
	private ImageButton _startGame = null;
	private Button _modifyPass = null; 
	private ScrollView _scroll = null;
	int _lastFrame = -1;
	String _modifiedPassword = null;
	
	public SuccessFrameView(Object[] param) {
		super("login_success");	
		// Both entries are needed; with fewer than two params the one-click password is shown.
		if ( param != null && param.length > 1 ) {
			_lastFrame = (int) param[0];
			_modifiedPassword = param[1].toString();
		}
		_acc = (TextView) GetComponent("acc_value_text");
		_pwd = (TextView) GetComponent("pwd_value_text");
		_modifyPass = (Button)GetComponent("modify_password");
		_startGame = (ImageButton) GetComponent("btn_startgame");
		_scroll = (ScrollView) GetComponent("success_msg_scroll");
		
		_acc.setText(LoginMgr.Instance().GetPlayerID());
		if ( _modifiedPassword != null ) {
			_pwd.setText(_modifiedPassword);
			_modifiedPassword = ""; 
		}
		else {
			_pwd.setText(LoginMgr.Instance().GetOneClickPassword());
		}
		_modifyPass.setPaintFlags(_modifyPass.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		_startGame.setOnClickListener(_listenBtnStartGame);
		_modifyPass.setOnClickListener(_listenBtnModifyPassword);

		_scroll.setSmoothScrollingEnabled(true);
	}
	@Override
	public void DoDestroy() {
		_acc = null;
		_pwd = null;		
		_startGame = null;
		_modifiedPassword = null;
	}
	@Override
	public void DoAfterVisible() {
		// Shrinks the font for longer passwords: under 10 characters gets 20dip, 10 to 12 gets
		// 18dip, 13 or more gets 15dip. A 12-character password gets 18dip.
		if ( _pwd.length() < 10 )
			_pwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		else if ( _pwd.length() < 13 && _pwd.length() >= 10)
			_pwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		else
			_pwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		
		// The flag is cleared right after the capture, so showing this frame again does not take
		// another screenshot.
		if (LoginMgr.DoScreenshot) {
			UjTools.Screenshot("", false);
			LoginMgr.DoScreenshot = false;
		}
		// Cleared once this frame is visible; the modify-password button sets it again just before
		// switching away.
		LoginMgr.ShowSuccessFrame = false;
	}
	
	@Override
	public void DoHide() {
		
	}
	@Override
	public boolean IsProtected() {
		return false;
	}
	
	
	View.OnClickListener _listenBtnStartGame = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, 
					new String[]{
							LoginMgr.Instance().GetAccessToken(),
							LoginMgr.Instance().GetLoginSession(), 
							LoginMgr.Instance().GetPassKey()});
			
			UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
		}
	};
	
	View.OnClickListener _listenBtnModifyPassword = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Hands the modify-password frame this frame's id and the password now on screen as
			// its params.
			ViewMgr.Instance().SwitchFrame(
					ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD, 
					false, true, 
					new Object[]{ViewDefine.FRAME_ID_LOGIN_SUCCESS, _pwd.getText()});
			LoginMgr.ShowSuccessFrame = true;
		}
	};
	
}
