package com.pribevan.mars.view;

import com.pribevan.mars.core.view.ViewDefineBase;

/**
 * 靜態的窗體定義類
 */
public class ViewDefine extends ViewDefineBase
{
    //************************************************************************************
    //          界限
    //************************************************************************************  
    /** 靜態窗口ID，通常是用於靜態表示固定訊息  */        
    public static final int BORD_ID_TEST_1 = 1;
    /**
     * The ids in each group (BORD, SURFACE, FRAME) repeat values across groups, for example 1. A
     * number only has meaning together with the kind of id it is used as.
     */
    public static final int BORD_ID_TEST_2 = 2;
    
    /**
     * Compared with String.equals in SwitchUILanguage, so they must stay lowercase to match
     * callers.
     */
    public static final String COMPANY_TW = "tw";
    public static final String COMPANY_HK = "hk";
    
    //************************************************************************************
    //          界限
    //************************************************************************************    
    /** 主窗口，通常是指畫面被遮蔽的唯一窗口，千萬不可亂用 &慎用 !!!  */        
    public static final int SURFACE_ID_TOP = 1;    
    
    //************************************************************************************
    //          界限
    //************************************************************************************
    /** 主窗口ID  */        
    public static final int FRAME_ID_MAIN = 1;
    public static final int FRAME_ID_LOGIN = 2;
    public static final int FRAME_ID_WEBVIEW_TEST = 3;    
    /**
     * Each frame id must be unique, because SwitchFrame selects a frame by this number.
     */
    public static final int FRAME_ID_UJ_WEB_BILLING = 4;
    
    public static final int FRAME_ID_MOBILEMAILACCOUNT_CREATE = 101;
    public static final int FRAME_ID_MOBILEMAILACCOUNT_LOGIN = 102;
    public static final int FRAME_ID_FORGOT_MOBILEMAILACCOUNT_PASSWORD = 103;
    public static final int FRAME_ID_FORGOT_MOBILEMAILACCOUNT_PASSWORD_WEBVIEW = 104;
    public static final int FRAME_ID_MODIFY_MOBILEMAILACCOUNT_PASSWORD = 105;
    
    public static final int FRAME_ID_DEVLOGIN = 108;
    /**
     * 107 is listed after 108, and 106 is not used. 1121 further down is also outside the 101–120
     * run. The order of declaration does not matter, only uniqueness.
     */
    public static final int FRAME_ID_MAINVIDEO = 107;
    public static final int FRAME_ID_LOGIN_MAIN = 109;
    public static final int FRAME_ID_LOGIN_SUCCESS = 110;
    public static final int FRAME_ID_LOGIN_QUICK = 111;
    public static final int FRAME_ID_LOGIN_BIND_FACEBOOK = 112;
    public static final int FRAME_ID_LOGIN_CLEARINFO_ALERT = 113;
    public static final int FRAME_ID_LOGIN_INPUT = 114;
    public static final int FRAME_ID_README = 115;
    public static final int FRAME_ID_LOGIN_CHANGE_ACCOUNT = 116;
    public static final int FRAME_ID_DEMO = 117;
    public static final int FRAME_ID_DEMO_VOICE_RECORD = 118;
    public static final int FRAME_ID_MODIFY_QUICKACCOUNT_PASSWORD = 119;
    public static final int FRAME_ID_OPEN_URL = 120;
    public static final int FRAME_ID_LOGIN_BIND_MAIL = 1121;

    //************************************************************************************
    //          窗體架構說明
    //************************************************************************************
    /**
     create an account using email, mobile phone number or "I have account?" button
     */
    public static final String VIEW_MAILACCOUNT_CREATE = "login_input_email_create";

    /**
     login an account using email, mobile phone number or "Forgot Password?" button
     */
    public static final String VIEW_MAILACCOUNT_LOGIN = "login_input_email_login";

    /**
     modify password of account
     */
    public static final String VIEW_MAILACCOUNT_MODIFYPASSWORD = "login_input_email_modifypassword";

    /**
     forgot password of account
     */
    public static final String VIEW_MAILACCOUNT_FORGOT = "login_input_email_forgot";

    /**
     send verified code
     */
    public static final String VIEW_MAILACCOUNT_FORGOTPASSWORD = "login_email_forgotpassword";

    /**
     change password of account, need input old and new password
     */
    public static final String VIEW_QUICKOUNT_MODIFYPASSWORD = "login_input_quick_modifypassword";

    /**
     select the login method after you clicked log-out button
     */
    public static final String VIEW_LOGIN_MAIN = "login_main";

    /**
     monitor the progress of login
     */
    public static final String VIEW_LOGIN_SUCCESS = "login_success";

    /**
     the quick game login and change account button
     */
    public static final String VIEW_LOGIN_QUICK = "login_quick";

    /**
     if user quick login, bind facebook will show first
     */
    public static final String VIEW_LOGIN_BIND_FACEBOOK = "login_bind_facebook";

    /**
     bind mail account
     */
    public static final String VIEW_LOGIN_BIND_MAIL = "login_bind_mail";

    /**
     notice user all clear information = "全部內容與紀錄都會被刪除"
     */
    public static final String VIEW_LOGIN_CLEARINFO_ALERT = "login_clearinfo_alert";

    /**
     input mobile phone or email when needn't enter password immediately
     */
    public static final String VIEW_LOGIN_INPUT = "login_input";

    /**
     change account will always to this frame
     */
    public static final String VIEW_LOGIN_CHANGE_ACCOUNT = "login_change_account";

    /**
     * These view names are used as string keys. If two of them were used as case labels in one
     * switch, they would have to be distinct values.
     */
    public static final String VIEW_WAIT_DIALOG = "uj_wait_dialog";
    /**
     * VIEW_README and VIEW_README_ASK hold the same string, so they cannot both appear as case
     * labels in one switch, and code cannot tell them apart.
     */
    public static final String VIEW_README = "readme_ask";
    public static final String VIEW_README_ASK = "readme_ask";
    public static final String VIEW_README_ASK_INLINE = "readme_ask_inline";



}
