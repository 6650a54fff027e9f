/*
 * Restyles login layouts that are already inflated by swapping drawables on their child views,
 * depending on the company code. LanguageSwitcher dispatches on the layout name and the company
 * code to one of eight SwitchLogin*ViewToUP methods. Each of those methods resolves view ids and
 * drawable names by string at runtime through UjTools.GetResourceId, then sets a logo image and
 * one or more button backgrounds. The Change_*_to_TW methods work the same way on a different set
 * of ids (login_layout, ujtitle and per-screen buttons), and LanguageSwitcher never reaches them.
 * Instance() creates one shared instance the first time it is called.
 */
package com.pribevan.mars.view;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

/**
 * SwitchUILanguage<br>
 * for dynamic change the layout to difference image
 */
public class SwitchUILanguage {
    /**
     * Filled by Instance() on its first call and never cleared afterwards, so every later call
     * returns the same object.
     */
    private static SwitchUILanguage _switchUILanguage = null;

    public static SwitchUILanguage Instance()
    {
        if (_switchUILanguage == null)
            _switchUILanguage = new SwitchUILanguage();

        return _switchUILanguage;
    }

    // only the HK company switches views; TW keeps the default images
    public void LanguageSwitcher(FrameLayout view, String country, String viewName) {
        // Matching is exact and case-sensitive on both arguments. A viewName outside the eight
        // cases, including other ViewDefine names such as readme_ask, falls to default and is only
        // logged. A country other than "hk" (for example "HK" or "jp") leaves the view unchanged.
        // A null viewName makes the String switch throw NullPointerException, and a null country
        // throws inside whichever case matched.
        switch (viewName) {

            // Example: LanguageSwitcher(view, "hk", "login_input_quick_modifypassword") lands here
            // and calls SwitchLoginQuickModifyPwdViewToUP; with "tw" the empty branch runs and the
            // view keeps its default images.
            case ViewDefine.VIEW_QUICKOUNT_MODIFYPASSWORD:
                if (country.equals(ViewDefine.COMPANY_TW)) {
                }
                else if (country.equals(ViewDefine.COMPANY_HK))
                    SwitchLoginQuickModifyPwdViewToUP(view);
                break;

            case ViewDefine.VIEW_LOGIN_BIND_FACEBOOK:
                if (country.equals(ViewDefine.COMPANY_TW)) {
                }
                else if (country.equals(ViewDefine.COMPANY_HK))
                    SwitchLoginBindViewToUP(view);
                break;

            case ViewDefine.VIEW_LOGIN_CHANGE_ACCOUNT:
                if (country.equals(ViewDefine.COMPANY_TW)) {
                }
                else if (country.equals(ViewDefine.COMPANY_HK))
                    SwitchLoginChangeAccountViewToUP(view);
                break;

            case ViewDefine.VIEW_LOGIN_CLEARINFO_ALERT:
                if (country.equals(ViewDefine.COMPANY_TW)) {
                }
                else if (country.equals(ViewDefine.COMPANY_HK))
                    SwitchLoginClearInfoAlertViewToUP(view);
                break;

            case ViewDefine.VIEW_LOGIN_INPUT:
                if (country.equals(ViewDefine.COMPANY_TW)) {
                }
                else if (country.equals(ViewDefine.COMPANY_HK))
                    SwitchLoginInputViewToUP(view);
                break;

            case ViewDefine.VIEW_LOGIN_MAIN:
                if (country.equals(ViewDefine.COMPANY_TW)) {
                }
                else if (country.equals(ViewDefine.COMPANY_HK))
                    SwitchLoginMainViewToUP(view);
                break;

            case ViewDefine.VIEW_LOGIN_QUICK:
                if (country.equals(ViewDefine.COMPANY_TW)) {
                }
                else if (country.equals(ViewDefine.COMPANY_HK))
                    SwitchLoginQuickViewToUP(view);
                break;

            case ViewDefine.VIEW_LOGIN_SUCCESS:
                if (country.equals(ViewDefine.COMPANY_TW)) {
                }
                else if (country.equals(ViewDefine.COMPANY_HK))
                    SwitchLoginSuccessViewToUP(view);
                break;

            default:
                // An unknown name is logged and then ignored, not thrown, so the caller continues
                // with the view unchanged.
                UjLog.LogInfo("layout name:" + viewName + " , not define for Switch UI Language");
                break;
        }
    }

    /**
     * Each id is looked up by name at runtime, so the layout passed in must contain views named
     * logo, btn_startgame and btn_change_acc. If findViewById finds no match it returns null, and
     * the setter on the next line throws NullPointerException after any earlier views have already
     * been changed.
     */
    public void SwitchLoginBindViewToUP(FrameLayout view) {
        //  change logo image
        ImageView imageView = view.findViewById(UjTools.GetResourceId("id", "logo"));
        // The logo is changed with setImageResource, which replaces its image content. Every
        // button below is changed with setBackgroundResource, so any src drawable on those buttons
        // stays as it was.
        imageView.setImageResource(UjTools.GetResourceId("drawable", "uj_logo"));

        //  change button image
        ImageView image_btn_startgame = view.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        image_btn_startgame.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));

        //  change button image
        ImageView image_btn_change_acc = view.findViewById(UjTools.GetResourceId("id", "btn_change_acc"));
        image_btn_change_acc.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_change_acc"));
    }

    /**
     * Expects logo, btn_login_fb, btn_login_pwd, btn_new_quick_login and btn_login_uj in the
     * layout. The views are changed in that order, so a missing id leaves the earlier ones
     * restyled and the later ones untouched.
     */
    public void SwitchLoginChangeAccountViewToUP(FrameLayout view) {

        //  change logo image
        ImageView imageView_logo = view.findViewById(UjTools.GetResourceId("id", "logo"));
        imageView_logo.setImageResource(UjTools.GetResourceId("drawable", "uj_logo"));

        //  change button image
        ImageView image_btn_login_fb = view.findViewById(UjTools.GetResourceId("id", "btn_login_fb"));
        image_btn_login_fb.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_fb"));

        //  change button image
        ImageView image_btn_login_pwd = view.findViewById(UjTools.GetResourceId("id", "btn_login_pwd"));
        image_btn_login_pwd.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_pwd"));

        //  change button image
        ImageView image_btn_new_quick_login = view.findViewById(UjTools.GetResourceId("id", "btn_new_quick_login"));
        image_btn_new_quick_login.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_new_quick_login"));

        // The view id is btn_login_uj but the drawable is up_btn_login_email.
        // SwitchLoginMainViewToUP pairs the same id with the same drawable, so renaming either
        // resource means updating both methods.
        ImageView image_btn_login_uj = view.findViewById(UjTools.GetResourceId("id", "btn_login_uj"));
        image_btn_login_uj.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_email"));
    }

    /**
     * Restyles the logo plus the btn_confirm and btn_cancel buttons of the clear-info alert
     * layout.
     */
    public void SwitchLoginClearInfoAlertViewToUP(FrameLayout view) {

        //  change logo image
        ImageView imageView = view.findViewById(UjTools.GetResourceId("id", "logo"));
        imageView.setImageResource(UjTools.GetResourceId("drawable", "uj_logo"));

        //  change button image
        ImageView image_btn_confirm = view.findViewById(UjTools.GetResourceId("id", "btn_confirm"));
        image_btn_confirm.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_confirm"));

        //  change button image
        ImageView image_btn_cancel = view.findViewById(UjTools.GetResourceId("id", "btn_cancel"));
        image_btn_cancel.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_cancel"));
    }

    /**
     * Only two views change here: the logo and btn_login.
     */
    public void SwitchLoginInputViewToUP(FrameLayout view) {

        //  change logo image
        ImageView imageView = view.findViewById(UjTools.GetResourceId("id", "logo"));
        imageView.setImageResource(UjTools.GetResourceId("drawable", "uj_logo"));

        //  change button image
        ImageView image_btn_login = view.findViewById(UjTools.GetResourceId("id", "btn_login"));
        image_btn_login.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login"));
    }

    /**
     * Main login screen: the logo and four buttons. Each button's drawable is its view id with an
     * up_ prefix (btn_login_oc becomes up_btn_login_oc), except btn_login_uj, which maps to
     * up_btn_login_email.
     */
    public void SwitchLoginMainViewToUP(FrameLayout view) {

        //  change logo image
        ImageView imageView = view.findViewById(UjTools.GetResourceId("id", "logo"));
        imageView.setImageResource(UjTools.GetResourceId("drawable", "uj_logo"));

        //  change button image
        ImageView image_btn_login_oc = view.findViewById(UjTools.GetResourceId("id", "btn_login_oc"));
        image_btn_login_oc.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_oc"));

        //  change button image
        ImageView image_btn_login_fb = view.findViewById(UjTools.GetResourceId("id", "btn_login_fb"));
        image_btn_login_fb.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_fb"));

        //  change button image
        ImageView image_btn_login_pwd = view.findViewById(UjTools.GetResourceId("id", "btn_login_pwd"));
        image_btn_login_pwd.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_pwd"));

        //  change button image
        ImageView image_btn_login_uj = view.findViewById(UjTools.GetResourceId("id", "btn_login_uj"));
        image_btn_login_uj.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_login_email"));
    }

    /**
     * Performs the same logo, btn_startgame and btn_change_acc updates as SwitchLoginBindViewToUP,
     * then also sets btn_modifypwd_quick.
     */
    public void SwitchLoginQuickViewToUP(FrameLayout view) {

        //  change logo image
        ImageView imageView = view.findViewById(UjTools.GetResourceId("id", "logo"));
        imageView.setImageResource(UjTools.GetResourceId("drawable", "uj_logo"));

        //  change button image
        ImageView image_btn_startgame = view.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        image_btn_startgame.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));

        //  change button image
        ImageView image_btn_change_acc = view.findViewById(UjTools.GetResourceId("id", "btn_change_acc"));
        image_btn_change_acc.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_change_acc"));

        //  change button image
        ImageView image_btn_modifypwd_quick = view.findViewById(UjTools.GetResourceId("id", "btn_modifypwd_quick"));
        image_btn_modifypwd_quick.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_modifypwd_quick"));
    }

    /**
     * Smallest case: only the logo and btn_startgame change.
     */
    public void SwitchLoginSuccessViewToUP(FrameLayout view) {

        //  change logo image
        ImageView imageView = view.findViewById(UjTools.GetResourceId("id", "logo"));
        imageView.setImageResource(UjTools.GetResourceId("drawable", "uj_logo"));

        //  change button image
        ImageView image_btn_startgame = view.findViewById(UjTools.GetResourceId("id", "btn_startgame"));
        image_btn_startgame.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_startgame"));
    }

    /**
     * Here the button id carries a uj_ prefix (uj_btn_send_confirm) while its drawable is
     * up_btn_send_confirm. The usual rule of adding up_ to the id to get the drawable name does
     * not apply, so both names must be kept in step by hand.
     */
    public void SwitchLoginQuickModifyPwdViewToUP(FrameLayout view) {

        //  change logo image
        ImageView imageView = view.findViewById(UjTools.GetResourceId("id", "logo"));
        imageView.setImageResource(UjTools.GetResourceId("drawable", "uj_logo"));

        //  change button image
        ImageView image_btn_send_confirm = view.findViewById(UjTools.GetResourceId("id", "uj_btn_send_confirm"));
        image_btn_send_confirm.setBackgroundResource(UjTools.GetResourceId("drawable", "up_btn_send_confirm"));
    }

    /**
     * Each Change_*_to_TW method first gives login_layout the bg_1 background and ujtitle the bg_2
     * image. The generic findViewById result is assigned straight to RelativeLayout or ImageView,
     * so a view of another class under that id throws ClassCastException. This method then sets
     * three login buttons: login_quick to btn_01, login_fb to btn_03 and login_quickinput to
     * btn_04.
     */
    public void Change_login_to_TW(FrameLayout mainFramelayout) {
        //  change background image
        RelativeLayout relativeLayout = mainFramelayout.findViewById(UjTools.GetResourceId("id", "login_layout"));
        relativeLayout.setBackgroundResource(UjTools.GetResourceId("drawable", "bg_1"));

        //	change ujtitle
        ImageView uj_img = mainFramelayout.findViewById(UjTools.GetResourceId("id", "ujtitle"));
        uj_img.setImageResource(UjTools.GetResourceId("drawable", "bg_2"));

        //	change quickStart_btn
        ImageView quickLogin_btn = mainFramelayout.findViewById(UjTools.GetResourceId("id", "login_quick"));
        quickLogin_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_01"));

        //	change fb_btn
        ImageView fbLoginBtn = mainFramelayout.findViewById(UjTools.GetResourceId("id", "login_fb"));
        fbLoginBtn.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_03"));

        //	change loginByOC_btn
        ImageView loginByOC_btn = mainFramelayout.findViewById(UjTools.GetResourceId("id", "login_quickinput"));
        loginByOC_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_04"));
    }

    /**
     * Targets ids agree and cancel rather than btn_confirm and btn_cancel, so the layout it
     * receives must define those two names for the button steps to succeed.
     */
    public void Change_clearinfo_alertFrameView_to_TW(FrameLayout mainFramelayout) {

        //  change background image
        RelativeLayout relativeLayout = mainFramelayout.findViewById(UjTools.GetResourceId("id", "login_layout"));
        relativeLayout.setBackgroundResource(UjTools.GetResourceId("drawable", "bg_1"));

        //	change ujtitle
        ImageView uj_img = mainFramelayout.findViewById(UjTools.GetResourceId("id", "ujtitle"));
        uj_img.setImageResource(UjTools.GetResourceId("drawable", "bg_2"));

        //	change agree button
        ImageView quickLogin_btn = mainFramelayout.findViewById(UjTools.GetResourceId("id", "agree"));
        quickLogin_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_13"));

        //	change cancel button
        ImageView fbLoginBtn = mainFramelayout.findViewById(UjTools.GetResourceId("id", "cancel"));
        fbLoginBtn.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_14"));

    }

    /**
     * Produces the same result as Change_logined_quickFrameView_to_TW: login_quick gets btn_09 and
     * loginOther gets btn_15.
     */
    public void Change_logined_bindFrameView_to_TW(FrameLayout mainFramelayout) {

        //  change background image
        RelativeLayout relativeLayout = mainFramelayout.findViewById(UjTools.GetResourceId("id", "login_layout"));
        relativeLayout.setBackgroundResource(UjTools.GetResourceId("drawable", "bg_1"));

        //	change ujtitle
        ImageView uj_img = mainFramelayout.findViewById(UjTools.GetResourceId("id", "ujtitle"));
        uj_img.setImageResource(UjTools.GetResourceId("drawable", "bg_2"));

        //	change quickStart_btn
        ImageView quickLogin_btn = mainFramelayout.findViewById(UjTools.GetResourceId("id", "login_quick"));
        quickLogin_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_09"));

        //	change loginOther button
        ImageView fbLoginBtn = mainFramelayout.findViewById(UjTools.GetResourceId("id", "loginOther"));
        fbLoginBtn.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_15"));

    }

    /**
     * Performs the same steps as Change_logined_bindFrameView_to_TW. Changing one screen's TW look
     * means editing only the method for that screen.
     */
    public void Change_logined_quickFrameView_to_TW(FrameLayout mainFramelayout) {

        //  change background image
        RelativeLayout relativeLayout = mainFramelayout.findViewById(UjTools.GetResourceId("id", "login_layout"));
        relativeLayout.setBackgroundResource(UjTools.GetResourceId("drawable", "bg_1"));

        //	change ujtitle
        ImageView uj_img = mainFramelayout.findViewById(UjTools.GetResourceId("id", "ujtitle"));
        uj_img.setImageResource(UjTools.GetResourceId("drawable", "bg_2"));

        //	change quickStart_btn
        ImageView quickLogin_btn = mainFramelayout.findViewById(UjTools.GetResourceId("id", "login_quick"));
        quickLogin_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_09"));

        //	change loginOther button
        ImageView fbLoginBtn = mainFramelayout.findViewById(UjTools.GetResourceId("id", "loginOther"));
        fbLoginBtn.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_15"));

    }

    /**
     * The only TW method that changes just one button, startGame. The local name quickLogin_btn is
     * carried over from the other methods and does not refer to a quick-login button here.
     */
    public void Change_loginokFrameView_to_TW(FrameLayout mainFramelayout) {

        //  change background image
        RelativeLayout relativeLayout = mainFramelayout.findViewById(UjTools.GetResourceId("id", "login_layout"));
        relativeLayout.setBackgroundResource(UjTools.GetResourceId("drawable", "bg_1"));

        //	change ujtitle
        ImageView uj_img = mainFramelayout.findViewById(UjTools.GetResourceId("id", "ujtitle"));
        uj_img.setImageResource(UjTools.GetResourceId("drawable", "bg_2"));

        //	change startGame button
        ImageView quickLogin_btn = mainFramelayout.findViewById(UjTools.GetResourceId("id", "startGame"));
        quickLogin_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_07"));
    }

    /**
     * Matches the two logined TW methods step for step, except that loginOther receives btn_05
     * instead of btn_15.
     */
    public void Change_quicklogin_inputFrameView_to_TW(FrameLayout mainFramelayout) {

        //  change background image
        RelativeLayout relativeLayout = mainFramelayout.findViewById(UjTools.GetResourceId("id", "login_layout"));
        relativeLayout.setBackgroundResource(UjTools.GetResourceId("drawable", "bg_1"));

        //	change ujtitle
        ImageView uj_img = mainFramelayout.findViewById(UjTools.GetResourceId("id", "ujtitle"));
        uj_img.setImageResource(UjTools.GetResourceId("drawable", "bg_2"));

        //	change quickStart_btn
        ImageView quickLogin_btn = mainFramelayout.findViewById(UjTools.GetResourceId("id", "login_quick"));
        quickLogin_btn.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_09"));

        //	change loginOther button
        ImageView fbLoginBtn = mainFramelayout.findViewById(UjTools.GetResourceId("id", "loginOther"));
        fbLoginBtn.setBackgroundResource(UjTools.GetResourceId("drawable", "btn_05"));

    }
}
