/*
 * Asks the player to confirm clearing the saved login info. Confirm clears LoginMgr's stored login
 * data, sends the platform agent the clear-user-info message with a null argument and switches to
 * the main login frame. Cancel opens the login account panel and clears nothing.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.widget.ImageButton;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class ClearInfoAlertFrameView extends LoginFrameViewBase 
{
	private ImageButton _confirm = null;
	private ImageButton _cancel = null;

	public ClearInfoAlertFrameView(Object[] params) 
	{
		super("login_clearinfo_alert");

		_confirm = (ImageButton) GetComponent("btn_confirm");
		
		_confirm.setOnClickListener(_listenBtnAgree);
		
		_cancel = (ImageButton) GetComponent("btn_cancel");
		
		_cancel.setOnClickListener(_listenBtnCancel);
	}

	@Override
	public void DoDestroy() 
	{
		_confirm = null;
		_cancel = null;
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
	
	View.OnClickListener _listenBtnAgree = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			// Local data is cleared first, so it is already gone when the platform message is sent
			// and the main login frame is shown.
			LoginMgr.Instance().ClearMarsInfoForLogin();
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_CLEAR_USERINFO, null);
			// The extra true argument is passed to ViewMgr along with the main login frame ID.
			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_MAIN, true);
		}
	};
	
	View.OnClickListener _listenBtnCancel = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			MarsPlatform.OpenLoginAccountPanel();
		}
	};

}
