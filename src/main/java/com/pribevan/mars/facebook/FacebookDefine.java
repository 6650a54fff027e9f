/*
 * Holds shared Facebook settings: app IDs and names read from string resources when the class
 * initializes, keys for stored tokens, result codes, agent and permission-type selectors, and
 * callback state values. PermissionRequestState is mutable static state; it starts at STATE_NONE
 * and the login activity sets it to STATE_SUCCESS, STATE_CANCEL or STATE_ERROR from its login
 * callback.
 */
package com.pribevan.mars.facebook;

import com.pribevan.mars.core.common.utils.UjTools;

public class FacebookDefine {
	/**
	 * Facebook APP_ID 設定
	 */
	public static String FACEBOOK_MARS_APP_ID = UjTools.GetStringResource("facebook_app_id_ujplatform");
	public static String FACEBOOK_GAME_APP_ID = UjTools.GetStringResource("facebook_app_id_gameapp");

	public static String FACEBOOK_MARS_APP_NAME = UjTools.GetStringResource("facebook_app_name_ujplatform");
	public static String FACEBOOK_GAME_APP_NAME = UjTools.GetStringResource("facebook_app_name_gameapp");

	/**
	 * Facebook Token
	 */
	public static final String FACEBOOK_TOKEN_LOGIN = "FB_Login_token";
	/**
	 * Storage keys for FacebookPrefs.SetToken; a successful login saves under FACEBOOK_TOKEN_LOGIN
	 * or FACEBOOK_TOKEN_GAME, picked by the same flag that picks the app ID.
	 */
	public static final String FACEBOOK_TOKEN_GAME = "FB_Game_token";
	
	/**
	 * 錯誤碼
	 */
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_ERROR_PERMISSION_MESSAGE = 200;
	// token修改掉的狀態
	public static final int CODE_ERROR_TOKENMODIFY_MESSAGE = 190;
	// 未操作重複申請
	public static final int CODE_ERROR_DUPLICATE_MESSAGE = 506;
	
	/**
	 * 平台自己的FbApp或遊戲自己的FbApp發token
	 */
	public static final int FBAPPID_MARSAGENT = 0;
	public static final int FBAPPID_GAMEAGENT = 1;

	/**
	 * Facebook 權限種類
	 */
	public static final int TYPE_READ = 1;
	public static final int TYPE_PUBLISH = 2;
	
	/**
	 * 這個要看callback,callback一多註冊，跟要看那個Callback
	 * 是對應的 通常不對是onError回去的
	 */
	public static final int STATE_NONE = 0;
	/**
	 * Written by the login callback: onSuccess, onError and onCancel set SUCCESS, ERROR and
	 * CANCEL.
	 */
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_CANCEL = 3;
	
	/**
	 * FB權限申請狀態
	 */
	public static int PermissionRequestState = STATE_NONE;
}
