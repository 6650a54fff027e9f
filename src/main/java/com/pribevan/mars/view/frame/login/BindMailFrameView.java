/*
 * Shows the login frame for an account bound to a mail address, displaying LoginMgr's stored mail
 * account. From here the player can start, change the password, switch accounts or exit. Start and
 * modify-password both run the same one-click login with this frame's ID; modify-password first
 * sets an action on LoginMgr for after that login. Change account passes this frame's ID to the
 * change-account frame so it can come back here. Each time the frame becomes visible, the address
 * label's font size is set from the address length.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class BindMailFrameView  extends LoginFrameViewBase  
{
	private ImageButton _startgame = null;
	private ImageButton _modifypassword = null;
	private ImageButton _changeaccount = null;
	private ImageButton _exit = null;
	
	private TextView _ujuid = null;
	private TextView _modifypasswordText = null;
	private TextView _changeaccountText = null;

	public BindMailFrameView(Object[] params) 
	{
		super("login_bind_mail");
		
		_startgame = (ImageButton) GetComponent("btn_startgame");
		_modifypassword = (ImageButton) GetComponent("uj_btn_modifypwd_email");
		_changeaccount = (ImageButton) GetComponent("btn_change_acc");
		_exit = (ImageButton) GetComponent("btn_exit");
		
		_ujuid = (TextView) GetComponent("acc_value_text");
		_modifypasswordText = (TextView) GetComponent("modifypwd_btn_text");
		_changeaccountText = (TextView) GetComponent("change_btn_text");
		
		_ujuid.setText(LoginMgr.Instance().GetMobileMailAccount());
		
		_startgame.setOnClickListener(_listenBtnStartGame);
		_modifypassword.setOnClickListener(_listenBtnModifyPassword);
		_changeaccount.setOnClickListener(_listenBtnChangeAccount);
		_exit.setOnClickListener(_listenBtnExit);
		
		// Each icon that has a caption also takes taps on the caption text, through the same
		// listener.
		_modifypasswordText.setOnClickListener(_listenBtnModifyPassword);
		_changeaccountText.setOnClickListener(_listenBtnChangeAccount);
	}

	@Override
	public void DoDestroy() 
	{
		_startgame = null;
		_changeaccount = null;
		_exit = null;
	}

	@Override
	public void DoAfterVisible() 
	{
		// shrink the font for long mail addresses
		if (_ujuid.length() < 22)
		{
			_ujuid.setTextSize(18);
		}
		else
		{
			int textSize = 20 - (_ujuid.getText().length() / 4);
			_ujuid.setTextSize(textSize);
		}
	}
	
	@Override
	public void DoHide() 
	{
		
	}

	@Override
	public boolean IsProtected() 
	{
		return false;
	}
	
	View.OnClickListener _listenBtnStartGame = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			LoginMgr.Instance().LoginByOneClickV2(ViewDefine.FRAME_ID_LOGIN_BIND_MAIL);
		}
	};
	
	View.OnClickListener _listenBtnModifyPassword = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			// The action is set before the login call, so it is already pending on LoginMgr when
			// the login runs.
			LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_MODIFY_MOBILEMAIL_PASSWORD);
			LoginMgr.Instance().LoginByOneClickV2(ViewDefine.FRAME_ID_LOGIN_BIND_MAIL);
		}
	};
	
	View.OnClickListener _listenBtnChangeAccount = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			// This frame's ID is passed so the change-account frame's back button returns here.
			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_CHANGE_ACCOUNT, false, true, new Object[]{ViewDefine.FRAME_ID_LOGIN_BIND_MAIL});
		}
	};
	
	View.OnClickListener _listenBtnExit = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
			// Same two-step close as the other login frames: the view manager first, then the
			// platform agent.
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[] {});
		}
	};
}
