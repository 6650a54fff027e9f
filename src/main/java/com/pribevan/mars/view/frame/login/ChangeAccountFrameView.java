/*
 * Lets the player switch to another login method: Facebook, password input, a fresh one-click
 * account or a mail account. The constructor records the calling frame's ID in a static field,
 * wires the handlers and saves the four login buttons' layout params as position slots. Each time
 * the frame is shown, disabled methods are hidden and the enabled ones are packed into the leading
 * slots. Back appears only when a calling frame is known, and exit only when none is. The Facebook
 * and new one-click choices each ask for confirmation in a dialog and clear the stored login info
 * before logging in.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.pribevan.mars.MarsDefine;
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

import java.util.Vector;

public class ChangeAccountFrameView extends LoginFrameViewBase
{
	/**
	 * The field is static, so all instances share it and it outlives each one. -1 means no calling
	 * frame, and a construction without params leaves the earlier value in place.
	 */
	private static int _lastFrame = -1;
	
	private ImageButton _loginFB = null;
	private ImageButton _loginPwd = null;
	private ImageButton _loginNewOC = null;
	private ImageButton _loginUJ = null;
	private Button _back = null;
	private ImageButton _exit = null;
	
	/**
	 * Position slots in screen order, filled in the constructor from the Facebook, password, new
	 * one-click and mail-account buttons; index 0 is the first position.
	 */
	private ViewGroup.LayoutParams[] _layoutParam = new ViewGroup.LayoutParams[4];

	public ChangeAccountFrameView(Object[] params) 
	{
		super("login_change_account");
		
		// params[0] is cast to Integer and unboxed, so an element of another type or a null
		// element throws.
		if (params != null && params.length > 0)
			_lastFrame = (Integer) params[0];
		
		_loginFB = (ImageButton) GetComponent("btn_login_fb");
		_loginPwd = (ImageButton) GetComponent("btn_login_pwd");
		_loginUJ = (ImageButton) GetComponent("btn_login_uj");	// uj user
		_loginNewOC = (ImageButton) GetComponent("btn_new_quick_login");
		_back = (Button) GetComponent("btn_back");
		
		// Adds the underline flag while keeping the button's other paint flags.
		_back.setPaintFlags(_back.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		_exit = (ImageButton) GetComponent("btn_exit");
		
		_loginFB.setOnClickListener(_listenBtnLoginFB);
		_loginPwd.setOnClickListener(_listenBtnLoginPwd);
		_loginNewOC.setOnClickListener(_listenBtnNewOneClick);
		_loginUJ.setOnClickListener(_listenBtnLoginUJ);
		_back.setOnClickListener(_listenBtnBack);
		_exit.setOnClickListener(_listenBtnExit);
		
		// These are saved before any reordering, so each slot holds the params the layout first
		// gave that button.
		_layoutParam[0] = _loginFB.getLayoutParams();
		_layoutParam[1] = _loginPwd.getLayoutParams();
		_layoutParam[2] = _loginNewOC.getLayoutParams();
		_layoutParam[3] = _loginUJ.getLayoutParams();
	}

	@Override
	public void DoDestroy() 
	{
		_loginFB = null;
		_loginPwd = null;
		_loginUJ = null;
		_back = null;
		_exit = null;
	}

	@Override
	public void DoAfterVisible() 
	{
		// Hidden buttons use INVISIBLE; the shown ones are moved into the first slots so no gap
		// is left.
		_loginUJ.setVisibility((MarsDefine.ENABLE_UJ_ACCOUNT == 1) ? View.VISIBLE : View.INVISIBLE);
		_loginFB.setVisibility((MarsDefine.ENABLE_FB_LOGIN == 1) ? View.VISIBLE : View.INVISIBLE);
		ReorderButtonIndex();
		
		_back.setVisibility((_lastFrame != -1) ? View.VISIBLE : View.INVISIBLE);
		_exit.setVisibility((_lastFrame == -1) ? View.VISIBLE : View.INVISIBLE);
	}
	
	private void ReorderButtonIndex()
	{
		// Collects the enabled buttons in display order; password and new one-click are always
		// added. With Facebook off and the mail account on, the list is password, new one-click,
		// mail, which take slots 0, 1 and 2: the positions first held by Facebook, password and
		// new one-click.
		Vector<View> vec = new Vector<View>();
		if (MarsDefine.ENABLE_FB_LOGIN == 1)
			vec.add(_loginFB);
		vec.add(_loginPwd);
		vec.add(_loginNewOC);
		if (MarsDefine.ENABLE_UJ_ACCOUNT == 1)
			vec.add(_loginUJ);
		
		int index = 0;
		for (int i = 0; i < vec.size(); i++)
		{
			SetButtonOrder(vec.get(i), index++);
		}
	}
	
	private void SetButtonOrder(View view, int index)
	{
		// The list never holds more than four views, so this guard only matters for an index
		// outside the four slots.
		if (index < 0 || index >= _layoutParam.length)
			return;
		
		view.setLayoutParams(_layoutParam[index]);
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
	
	View.OnClickListener _listenBtnLoginFB = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			UjAlertDialog.Event event = new UjAlertDialog.Event()
			{

				@Override
				public void OnConfirm() 
				{
					// Login info is cleared only on confirm; cancel leaves it as it was.
					LoginMgr.Instance().ClearMarsInfoForLogin();
					// The USE_PRIBEVAN_FACEBOOK flag picks which of LoginMgr's two Facebook login
					// calls runs.
					if (MarsDefine.USE_PRIBEVAN_FACEBOOK)
						LoginMgr.Instance().LoginByPribevanFacebook();
					else
						LoginMgr.Instance().LoginByFacebook();
				}

				@Override
				public void OnCancel() 
				{
					
				}
			};
			UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"), event);
		}
	};
	
	View.OnClickListener _listenBtnLoginPwd = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			// This frame's ID is passed so the input frame can return here.
			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_INPUT, false, true, new Object[]{ViewDefine.FRAME_ID_LOGIN_CHANGE_ACCOUNT});
		}
	};
	
	View.OnClickListener _listenBtnNewOneClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			UjAlertDialog.Event oEvent = new UjAlertDialog.Event()
			{
				@Override
				public void OnConfirm() 
				{
					LoginMgr.Instance().ClearMarsInfoForLogin();			
					// The login gets this frame's ID, the same way the bind frames pass theirs.
					LoginMgr.Instance().LoginByOneClickV2(ViewDefine.FRAME_ID_LOGIN_CHANGE_ACCOUNT);
				}
				@Override
				public void OnCancel() 
				{
				}
			};
			UjAlertDialog.Instance().Create(UjTools.GetStringResource("ClearLoginInfoMessage"), oEvent);
		}
	};
	
	View.OnClickListener _listenBtnLoginUJ = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			UjLog.LogErr("BtnLoginUJ Clicked");
			// 跳轉輸入畫面
			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN, false, true, new Object[]{ViewDefine.FRAME_ID_LOGIN_CHANGE_ACCOUNT});
		}
	};
	
	View.OnClickListener _listenBtnBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			// With stored login info, back returns to the recorded calling frame, and does nothing
			// if none is recorded. Without stored info it opens the login account panel, even when
			// a calling frame is known.
			if (LoginMgr.Instance().HasInfoForLogin())
			{
				if (_lastFrame != -1)
					ViewMgr.Instance().SwitchFrame(_lastFrame);
			}
			else
			{
				MarsPlatform.OpenLoginAccountPanel();
			}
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
