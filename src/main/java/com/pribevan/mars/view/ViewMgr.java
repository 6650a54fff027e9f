/*
 * Builds the SDK's login, mail-account, billing and web frames and runs view messages through the
 * base manager's handler. CreateFrame maps a ViewDefine frame id to a new frame built from the
 * caller's arguments, returning null with a logged error for unknown ids; no surfaces or drawing
 * boards are created here. SendMessageToViewMgr queues a message on the handler, and the
 * constructor puts the close-all processor in slot 0 of the base class's processor table.
 */
package com.pribevan.mars.view;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.view.DrawingBordBase;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.core.view.SurfaceViewBase;
import com.pribevan.mars.core.view.ViewMgrBase;
import com.pribevan.mars.view.frame.UJWebBillingFrameView;
import com.pribevan.mars.view.frame.login.BindFacebookFrameView;
import com.pribevan.mars.view.frame.login.BindMailFrameView;
import com.pribevan.mars.view.frame.login.ChangeAccountFrameView;
import com.pribevan.mars.view.frame.login.ClearInfoAlertFrameView;
import com.pribevan.mars.view.frame.login.CreateMailAccountFrameView;
import com.pribevan.mars.view.frame.login.ForgotMailAccountFrameView;
import com.pribevan.mars.view.frame.login.ForgotMailAccountWebView;
import com.pribevan.mars.view.frame.login.InputFrameView;
import com.pribevan.mars.view.frame.login.LoginMailAccountFrameView;
import com.pribevan.mars.view.frame.login.MainFrameView;
import com.pribevan.mars.view.frame.login.ModifyMailAccountFrameView;
import com.pribevan.mars.view.frame.login.ModifyQuickAccountFrameView;
import com.pribevan.mars.view.frame.login.OpenURLFrameView;
import com.pribevan.mars.view.frame.login.QuickFrameView;
import com.pribevan.mars.view.frame.login.ReadmeFrameView;
import com.pribevan.mars.view.frame.login.SuccessFrameView;

/**
 * The SDK's view manager: builds frames by ViewDefine id; message 0 closes every SDK frame.
 */
public class ViewMgr extends ViewMgrBase
{
	/**
	 * Created by the first Instance() call and kept in this static field from then on.
	 */
	private static ViewMgr _instance = null;

	/**
	 * The first call must come from the UI thread, since the handler binds to the caller's Looper.
	 */
	public static ViewMgr Instance()
	{
		if(null == _instance)
			_instance = new ViewMgr();

		return _instance;
	}

	/**
	 * Private, so Instance() is the only way to get the manager.
	 */
	private ViewMgr()
	{
		super();
		// _closeAllFrames is already set here, because field initializers run after super() and
		// before the rest of the constructor body.
		_msgProcessers[0] = _closeAllFrames;
	}

	public void SendMessageToViewMgr(int msgEvent, String[] msgParams)
	{
		// obtainMessage sets what to msgEvent and obj to the wrapped parameters; sendToTarget only
		// queues it, so the caller returns before it is processed on the handler's thread, in the
		// order sent.
		GetHandler().obtainMessage(msgEvent, new MsgBody(msgParams)).sendToTarget();
	}

	@Override
	public FrameViewBase CreateFrame(int frameID, Object[] args)
	{
		// args is passed unchanged to the chosen frame's constructor.
		switch(frameID)
		{
		case ViewDefine.FRAME_ID_UJ_WEB_BILLING:
			return new UJWebBillingFrameView(args);
		case ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_CREATE:
			return new CreateMailAccountFrameView(args);
		case ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN:
			return new LoginMailAccountFrameView(args);
		case ViewDefine.FRAME_ID_FORGOT_MOBILEMAILACCOUNT_PASSWORD:
			return new ForgotMailAccountFrameView(args);
		case ViewDefine.FRAME_ID_FORGOT_MOBILEMAILACCOUNT_PASSWORD_WEBVIEW:
			return new ForgotMailAccountWebView(args);
		case ViewDefine.FRAME_ID_MODIFY_MOBILEMAILACCOUNT_PASSWORD:
			return new ModifyMailAccountFrameView(args);
		case ViewDefine.FRAME_ID_LOGIN_MAIN:
			return new MainFrameView(args);
		case ViewDefine.FRAME_ID_LOGIN_SUCCESS:
			return new SuccessFrameView(args);
		case ViewDefine.FRAME_ID_LOGIN_QUICK:
			return new QuickFrameView(args);
		case ViewDefine.FRAME_ID_LOGIN_BIND_FACEBOOK:
			return new BindFacebookFrameView(args);
		case ViewDefine.FRAME_ID_LOGIN_CLEARINFO_ALERT:
			return new ClearInfoAlertFrameView(args);
		case ViewDefine.FRAME_ID_LOGIN_INPUT:
			return new InputFrameView(args);
		case ViewDefine.FRAME_ID_README:
			return new ReadmeFrameView(args);
		case ViewDefine.FRAME_ID_LOGIN_CHANGE_ACCOUNT:
			return new ChangeAccountFrameView(args);
		case ViewDefine.FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD:
			return new ModifyQuickAccountFrameView(args);
		case ViewDefine.FRAME_ID_OPEN_URL:
			return new OpenURLFrameView(args);
		case ViewDefine.FRAME_ID_LOGIN_BIND_MAIL:
			return new BindMailFrameView(args);
		default:
			// Unknown ids return null after logging, so callers have to handle a null frame.
			UjLog.LogErr("!!!!! Frame ID[" + frameID + "] is not defined.");
			return null;
		}
	}

	@Override
	public SurfaceViewBase CreateSurface(int surfaceID)
	{
		// No surfaces exist in this manager; every id returns null, as does CreateDrawingBord
		// below.
		return null;
	}

	@Override
	public DrawingBordBase CreateDrawingBord(int bordID)
	{
		return null;
	}

	private MessageProcesser _closeAllFrames = new MessageProcesser()
	{
		@Override
		public void DoProcess(MsgBody msgBody)
		{
			// msgBody is ignored, so parameters sent with message 0 have no effect.
			MarkAllFramesDestry();
		}
	};
}
