/*
 * Entry login frame offering one-click, Facebook, player-ID password and mail-account login, plus
 * a readme link, an exit button and a provision checkbox. Each login handler first requires the
 * checkbox to be ticked, unless UjTools.IsAskUserRuleEnabled() is true, which is also exactly when
 * the agreement group is hidden. Each time the frame is shown, DoAfterVisible hides buttons turned
 * off by MarsDefine flags and calls ReorderButtonIndex, which reassigns the layout params captured
 * in the constructor so the enabled buttons fill the leading positions. Password and mail login
 * switch frames and pass FRAME_ID_LOGIN_MAIN; one-click and Facebook call LoginMgr directly.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewDefine;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

import java.util.Vector;

public class MainFrameView extends LoginFrameViewBase
{
	private ImageButton _loginOC = null;
	private ImageButton _loginFB = null;
	private ImageButton _loginPWD = null;
	private ImageButton _loginUJ = null;
	private ImageButton _exit = null;
	private CheckBox _checkBox = null;
	private Button _readme = null;
    /**
     * One layout per slot, in the button order OC, FB, PWD, UJ.
     */
    private ViewGroup.LayoutParams[] _layoutParam = new ViewGroup.LayoutParams[4];
    private LinearLayout _layoutGroupAgreement = null;

    public MainFrameView(Object[] params)
    {
        super("login_main");
        _loginOC = (ImageButton)GetComponent("btn_login_oc");
        _loginFB = (ImageButton)GetComponent("btn_login_fb");
        _loginPWD = (ImageButton)GetComponent("btn_login_pwd");
        _loginUJ = (ImageButton)GetComponent("btn_login_uj");

        _exit = (ImageButton)GetComponent("btn_exit");
        _checkBox = (CheckBox)GetComponent("checkbox");
        _readme = (Button)GetComponent("readme");
        _readme.setPaintFlags(_readme.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);

        _layoutGroupAgreement = (LinearLayout)GetComponent("group_agreement");

        _loginOC.setOnClickListener(_listenBtnOneClick);
        _loginFB.setOnClickListener(_listenBtnLoginFB);
        _loginPWD.setOnClickListener(_listenBtnLoginPWD);
        _loginUJ.setOnClickListener(_listenBtnLoginUJ);
        _readme.setOnClickListener(_listenBtnReadme);
        _exit.setOnClickListener(_listenBtnExit);

        // Captured in the constructor, before any call to ReorderButtonIndex, so each slot holds
        // the layout its button has in "login_main".
        _layoutParam[0] = _loginOC.getLayoutParams();
        _layoutParam[1] = _loginFB.getLayoutParams();
        _layoutParam[2] = _loginPWD.getLayoutParams();
        _layoutParam[3] = _loginUJ.getLayoutParams();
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
		// Hidden buttons use INVISIBLE, not GONE; the shown ones are moved into the first slots.
		_loginUJ.setVisibility(( MarsDefine.ENABLE_UJ_ACCOUNT==1 )  ? View.VISIBLE : View.INVISIBLE);
		_loginFB.setVisibility((MarsDefine.ENABLE_FB_LOGIN==1)  ? View.VISIBLE : View.INVISIBLE);
		ReorderButtonIndex();
        // The agreement group is hidden exactly when the click handlers skip the checkbox test, so
        // a tick is demanded only while the checkbox can be seen.
        _layoutGroupAgreement.setVisibility( UjTools.IsAskUserRuleEnabled() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void DoDestroy()
    {
        _loginOC = null;
        _loginFB = null;
        _loginPWD = null;
        _checkBox = null;
        _readme = null;
    }


    View.OnClickListener _listenBtnOneClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0)
		{
			// The check passes when the box is ticked or the rule prompt is enabled; otherwise a
			// toast is shown and nothing else happens.
			if(!_checkBox.isChecked() && !UjTools.IsAskUserRuleEnabled())
			{
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}

			// The progress message is set before the login starts, and FRAME_ID_LOGIN_MAIN is
			// handed to LoginByOneClickV2.
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
			LoginMgr.Instance().LoginByOneClickV2(ViewDefine.FRAME_ID_LOGIN_MAIN);
		}
    };

    View.OnClickListener _listenBtnLoginFB = new View.OnClickListener() {
		@Override
		public void onClick(View arg0)
		{
			if(!_checkBox.isChecked() && !UjTools.IsAskUserRuleEnabled())
			{
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}

			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
			// A MarsDefine flag picks which of the two LoginMgr Facebook login methods runs.
			if(MarsDefine.USE_PRIBEVAN_FACEBOOK)
		        LoginMgr.Instance().LoginByPribevanFacebook();
			else
				LoginMgr.Instance().LoginByFacebook();
		}
    };

    View.OnClickListener _listenBtnLoginPWD = new View.OnClickListener() {
		@Override
		public void onClick(View arg0)
		{
            if(!_checkBox.isChecked() && !UjTools.IsAskUserRuleEnabled())
            {
                UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
                return;
            }
			// FRAME_ID_LOGIN_MAIN is passed as params[0], the return-frame slot.
			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_LOGIN_INPUT, false, true, new Object[]{ViewDefine.FRAME_ID_LOGIN_MAIN});
		}
    };

    View.OnClickListener _listenBtnLoginUJ = new View.OnClickListener() {
		@Override
		public void onClick(View arg0)
        {
            UjLog.LogErr("BtnLoginUJ Clicked");
			if(!_checkBox.isChecked() && !UjTools.IsAskUserRuleEnabled())
			{
				UjTools.SafeToast(UjTools.GetStringResource("NotCheckProvision"));
				return;
			}
			// As with password login, FRAME_ID_LOGIN_MAIN is passed as params[0].
			ViewMgr.Instance().SwitchFrame(ViewDefine.FRAME_ID_MOBILEMAILACCOUNT_LOGIN, false, true, new Object[]{ViewDefine.FRAME_ID_LOGIN_MAIN});
		}
    };

    View.OnClickListener _listenBtnReadme = new View.OnClickListener() {
		@Override
		public void onClick(View arg0)
        {
            MarsPlatform.OpenReadmePanel();
		}
    };

    View.OnClickListener _listenBtnExit= new View.OnClickListener() {
        @Override
        public void onClick(View arg0)
        {
            ViewMgr.Instance().SendMessageToViewMgr(0, null);
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
        }
    };


    /**
     * Builds the list of enabled buttons in a fixed order and gives the i-th one slot i's layout.
     * For example, with FB off and UJ on, OC gets slot 0, PWD slot 1 and UJ slot 2, leaving slot 3
     * unused; FB is not in the list and keeps whatever layout it already has.
     */
    private void ReorderButtonIndex()
    {
        Vector<View> btnList = new Vector<View>();
        btnList.add(_loginOC);
        if(MarsDefine.ENABLE_FB_LOGIN==1)
            btnList.add(_loginFB);
        btnList.add(_loginPWD);
        if(MarsDefine.ENABLE_UJ_ACCOUNT==1)
            btnList.add(_loginUJ);

        // index always equals i.
        int index = 0;
        for(int i=0; i<btnList.size(); i++){
            SetButtonOrder(btnList.get(i), index);
            index++;
        }
    }

    private void SetButtonOrder(View view, int index)
    {
        // Indices outside 0 to 3 are ignored; ReorderButtonIndex lists at most four buttons, so
        // every index it passes is in range.
        if(index<0 || index>=_layoutParam.length){
            return;
        }
        view.setLayoutParams(_layoutParam[index]);
    }
}
