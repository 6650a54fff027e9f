/*
 * Base for login frames, giving them a back-key policy, keyboard dismissal on touch and language
 * switching. The constructor finds the root FrameLayout by the layout name and attaches a key
 * listener and a touch listener to the frame's view. Each time the frame becomes visible, the
 * language switcher is applied to that root before the subclass's DoAfterVisible hook runs.
 * Pressing back asks for confirmation; confirming closes the view and tells the platform agent
 * that the login view was closed.
 */
package com.pribevan.mars.view.frame.base;

import android.app.Service;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.SwitchUILanguage;
import com.pribevan.mars.view.ViewMgr;

public abstract class LoginFrameViewBase extends FrameViewBase {
    String _layoutName;
    /**
     * The root of this login frame, which the language switch is applied to.
     */
    FrameLayout RootView;

    public LoginFrameViewBase(String layoutName) {
        super(layoutName);
        // The root component is looked up under the same name as the layout.
        RootView = (FrameLayout) GetComponent(layoutName);
        _layoutName = layoutName;
        // _keyListener and _touchListener are already assigned here because instance field
        // initializers run right after super(...) returns.
        SetOnKeyListener(_keyListener);
        SetOnTouchListener(_touchListener);
    }

    @Override
    protected void DoDestroy() {
    }

    @Override
    protected void DoHide() {
    }

    @Override
    protected void DoVisible() {
        // Language switching runs first so DoAfterVisible sees the switched views.
        SwitchUILanguage.Instance().LanguageSwitcher(RootView, UjTools.GetSDKCompany(), _layoutName);
        DoAfterVisible();
    }

    @Override
    public boolean IsProtected() {
        return false;
    }

    protected abstract void DoAfterVisible();

    View.OnKeyListener _keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Non-down events return true and are consumed. A back-key down opens the dialog but
            // still returns false, so the event is not marked as handled.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return true;
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                UjAlertDialog.Event dialogEvent = new UjAlertDialog.Event() {
                    @Override
                    public void OnConfirm() {
                        ViewMgr.Instance().SendMessageToViewMgr(0, null);
                        // The close notice is sent with an empty string array as its payload.
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
                    }

                    @Override
                    public void OnCancel() {
                    }
                };

                UjAlertDialog.Instance().Create(UjTools.GetStringResource("closeLoginFrame"), dialogEvent);
            }
            return false;
        }
    };

    View.OnTouchListener _touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching anywhere in the frame hides the soft keyboard; returning false lets the
            // touch continue to the normal handlers.
            HideSoftKeyboard(v);
            return false;
        }
    };

    /**
     * Meant for text fields: back moves focus to the root view without consuming the key, and
     * every key event is logged, key-up included.
     */
    public static View.OnKeyListener DefaultEditorTextkeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            UjLog.LogErr("Key down:" + keyCode);
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return true;

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                v.getRootView().requestFocus();
                return false;
            }
            return false;
        }

    };

    /**
     * A null listener is ignored rather than clearing an existing one.
     */
    public void SetOnKeyListener(View.OnKeyListener listener) {
        if (listener == null)
            return;
        _view.setOnKeyListener(listener);
    }

    public void HideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) MarsMain.Instance().GetActivity()
                .getSystemService(Service.INPUT_METHOD_SERVICE);
        // Hides the keyboard with no flags; requestFocus then moves focus to the touched view,
        // away from the edited field.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        v.requestFocus();
    }

    public void SetOnTouchListener(View.OnTouchListener listener) {
        if (listener == null)
            return;
        _view.setOnTouchListener(listener);
    }
}
