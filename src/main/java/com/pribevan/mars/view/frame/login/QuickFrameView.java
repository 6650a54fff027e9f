/*
 * Quick-account home screen that shows the player id and wires start game, bind Facebook, modify
 * password, change account and exit. Each action is on both its image button and its text label.
 * Bind and modify first set an after-login action and then start a one-click login with this
 * frame's id. Change account switches frames, passing this frame's id as the return point. The
 * constructor stores the original layout params of the three action buttons and labels.
 * DoAfterVisible hides the Facebook controls when that login is disabled and, for certain language
 * codes, reassigns those stored params to move the remaining buttons.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class QuickFrameView extends LoginFrameViewBase {

	private ImageButton _startGame = null;
	private ImageButton _bindFB = null;
	private ImageButton _modifyPassword = null;
	private ImageButton _changeAccount = null;
	private TextView _uid = null;
	private ImageButton _exit = null;
	private TextView _bindFBText = null;
	private TextView _modifyPasswordText = null;
	private TextView _changeAccountText = null;
	/**
	 * Slot 0, 1 and 2 hold the params of the Facebook, modify-password and change-account controls
	 * as first laid out, and are reused as target positions when reordering.
	 */
	private ViewGroup.LayoutParams[] _layoutParam_ActBtn = new ViewGroup.LayoutParams[3];
	private ViewGroup.LayoutParams[] _layoutParam_ActText = new ViewGroup.LayoutParams[3];
	
	View.OnClickListener _listenBtnStartGame =
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					// 以快速帳號登入
					LoginMgr.Instance().LoginByOneClickV2();
				}
	        };			
	        
	View.OnClickListener _listenBtnBindFB =
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDFACEBOOK);
					// The after-login action is recorded before the login call, which receives
					// this frame's id; start game calls the overload without an id.
					LoginMgr.Instance().LoginByOneClickV2(ViewDefine.FRAME_ID_LOGIN_QUICK);
				}
	        };
			
			
	View.OnClickListener _listenBtnChangePassword =
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_MODIFY_QUICKACCOUNT_PASSWORD);
					LoginMgr.Instance().LoginByOneClickV2(ViewDefine.FRAME_ID_LOGIN_QUICK);
				}
			};		
	        
	        
	View.OnClickListener _listenBtnChangeAccount =
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Passes this frame's id in params[0], the previous-frame slot that the
					// modify-password frames read to drive their back button.
					ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_CHANGE_ACCOUNT, false, true, new Object[]{Integer.valueOf(ViewDefine.FRAME_ID_LOGIN_QUICK)});
				}
	        };
			
	        
			
	View.OnClickListener _listenBtnExit =
            new View.OnClickListener()
            {
				@Override
				public void onClick(View v) {
					ViewMgr.Instance().SendMessageToViewMgr(0, null);
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
				}
                
            };
	
	public QuickFrameView(Object[] params) {
		super("login_quick");
		
		_startGame = (ImageButton) GetComponent("btn_startgame");
        
        // FaceBook綁定按鈕
        _bindFB = (ImageButton) GetComponent("btn_fb");
        
		_modifyPassword = (ImageButton) GetComponent("btn_modifypwd_quick");
		_changeAccount = (ImageButton) GetComponent("btn_change_acc");
		
		_uid = (TextView) GetComponent("acc_value_text");
		
		_exit = (ImageButton) GetComponent("btn_exit");
		
		_bindFBText = (TextView) GetComponent("fb_btn_text");
		_modifyPasswordText = (TextView) GetComponent("btn_modifypwd_quick_text");
		_changeAccountText = (TextView) GetComponent("change_acc_text");
        
		// The id is read once at construction; DoAfterVisible does not refresh it.
		_uid.setText(LoginMgr.Instance().GetPlayerID());
		
		_startGame.setOnClickListener(_listenBtnStartGame);
		_bindFB.setOnClickListener(_listenBtnBindFB);
		_changeAccount.setOnClickListener(_listenBtnChangeAccount);
		_modifyPassword.setOnClickListener(_listenBtnChangePassword);
		_exit.setOnClickListener(_listenBtnExit);
		// The labels share the button listeners, so tapping either the text or the image has the
		// same effect.
		_bindFBText.setOnClickListener(_listenBtnBindFB);
		_modifyPasswordText.setOnClickListener(_listenBtnChangePassword);
		_changeAccountText.setOnClickListener(_listenBtnChangeAccount);
		
		// 記錄各按鈕原本的版面參數，供重新排列使用
		_layoutParam_ActBtn[0] = _bindFB.getLayoutParams();
		// The params are captured here, before any reorder, so each slot keeps the original
		// position even after controls are moved.
		_layoutParam_ActBtn[1] = _modifyPassword.getLayoutParams();
		_layoutParam_ActBtn[2] = _changeAccount.getLayoutParams();
		_layoutParam_ActText[0] = _bindFBText.getLayoutParams();
		_layoutParam_ActText[1] = _modifyPasswordText.getLayoutParams();
		_layoutParam_ActText[2] = _changeAccountText.getLayoutParams();
		
	}

	@Override
	public void DoDestroy() {
		_startGame = null;
		_bindFB = null;
		_uid = null;
		_bindFB = null;
		_exit = null;
	}
	
	@Override
	public void DoAfterVisible() {
		// Uses INVISIBLE, not GONE; with Facebook login off the other buttons are then reordered.
		_bindFB.setVisibility(MarsDefine.ENABLE_FB_LOGIN == 1? View.VISIBLE:View.INVISIBLE);
		_bindFBText.setVisibility(MarsDefine.ENABLE_FB_LOGIN == 1? View.VISIBLE:View.INVISIBLE);		
		ReorderButtonByLanguage();
	}
	
	// 未啟用FB登入時，依語系重新排列按鈕位置
	private void ReorderButtonByLanguage()
	{
		// Runs only when Facebook login is disabled: language code 10 uses the _en order, codes 6,
		// 40 and 41 use the _zh order, and any other code leaves the positions as they are.
		if (UjTools.GetSDKLanguage() == 10 && MarsDefine.ENABLE_FB_LOGIN != 1)
		{
			ReorderButtonIndex_en();
		}
		else if((UjTools.GetSDKLanguage() == 6 || UjTools.GetSDKLanguage() == 40 || UjTools.GetSDKLanguage() == 41) && MarsDefine.ENABLE_FB_LOGIN != 1)
		{
			ReorderButtonIndex_zh();
		}
	}

	private void ReorderButtonIndex_en()
	{
		// Moves modify password into slot 0 (the hidden Facebook slot) and change account into
		// slot 1, while their labels take slots 1 and 2, so the button and label indices differ by
		// one.
		SetButtonOrder(_modifyPassword, 0);
		SetTextOrder(_modifyPasswordText, 1);
		SetButtonOrder(_changeAccount, 1);
		SetTextOrder(_changeAccountText, 2);
	}
	
	private void ReorderButtonIndex_zh()
	{
		// Gives each control its own original slot back, which undoes an earlier _en reorder on
		// the same instance.
		SetButtonOrder(_modifyPassword, 1);
		SetTextOrder(_modifyPasswordText, 1);
		SetButtonOrder(_changeAccount, 2);
		SetTextOrder(_changeAccountText, 2);
	}
	
	private void SetButtonOrder(View button, int order){
		// An index outside 0..2 is ignored silently and the view keeps its current params.
		if(order >= 0 && order < _layoutParam_ActBtn.length)
		{
			button.setLayoutParams(_layoutParam_ActBtn[order]);
		}
	}
	
	private void SetTextOrder(View text, int order){
		if(order >= 0 && order < _layoutParam_ActText.length)
		{
			text.setLayoutParams(_layoutParam_ActText[order]);
		}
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
