/*
 * Shows a login frame for an account already tied to a player ID. The constructor looks up the
 * layout's widgets, puts LoginMgr's player ID into the account label and wires the click handlers.
 * Start game runs a one-click login with this frame's ID. Change account switches to the
 * change-account frame and passes this frame's ID, so that frame can offer a way back. Exit closes
 * the login view through both the view manager and the platform agent.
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

public class BindFacebookFrameView extends LoginFrameViewBase 
{
	private ImageButton _startgame = null;
	private ImageButton _changeaccount = null;
	private ImageButton _exit = null;
	
	private TextView _ujuid = null;
	private TextView _changeaccountText = null;

	public BindFacebookFrameView(Object[] params) 
	{
		super("login_bind_facebook");
		
		_startgame = (ImageButton) GetComponent("btn_startgame");
		_changeaccount = (ImageButton) GetComponent("btn_change_acc");
		_exit = (ImageButton) GetComponent("btn_exit");
		
		_ujuid = (TextView) GetComponent("acc_value_text");
		_ujuid.setText(LoginMgr.Instance().GetPlayerID());
		
		_changeaccountText = (TextView) GetComponent("change_btn_text");
		
		_startgame.setOnClickListener(_listenBtnStartGame);
		_changeaccount.setOnClickListener(_listenBtnChangeAccount);
		// The caption beside the change-account icon gets the same listener, so a tap on either
		// the icon or its text switches frames.
		_changeaccountText.setOnClickListener(_listenBtnChangeAccount);
		_exit.setOnClickListener(_listenBtnExit);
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
			// This frame's ID goes to LoginMgr along with the login request.
			LoginMgr.Instance().LoginByOneClickV2(ViewDefine.FRAME_ID_LOGIN_BIND_FACEBOOK);
		}
	};
	
	View.OnClickListener _listenBtnChangeAccount = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			// The params array carries this frame's ID, and ChangeAccountFrameView stores it as
			// the frame its back button returns to.
			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_CHANGE_ACCOUNT, false, true, new Object[]{ViewDefine.FRAME_ID_LOGIN_BIND_FACEBOOK});
		}
	};
	
	View.OnClickListener _listenBtnExit = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			// The view manager is told first. Then the platform agent gets the login-view-close
			// message with an empty argument array.
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[] {});
		}
	};
}
