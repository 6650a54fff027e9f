/*
 * Runs a Facebook login with read permissions and reports how it ends. onCreate sets the SDK app
 * ID, reads the "permission" and "platform" extras, starts logInWithReadPermissions and registers
 * a callback on a new CallbackManager. The login result comes back through onActivityResult, which
 * passes it to that manager and then finishes the activity. The callback saves the token, hands it
 * to LoginMgr with the platform code, sets FacebookDefine.PermissionRequestState and sends a
 * message to the Facebook agent for success, cancel or error. The created activity is kept in a
 * static field.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.Arrays;

public class FacebookLoginActivity extends Activity {

	/**
	 * Holds the last created activity; onCreate sets it to this, so Instance() builds a new object
	 * only if no activity has been created yet.
	 */
	private static FacebookLoginActivity _activty;
	/**
	 * Starting platform code; onCreate replaces it with the "platform" extra, and onSuccess passes
	 * it to RequestDispatcherSns.
	 */
	private static int _platform = 16;
	public static FacebookLoginActivity Instance() {
		if (_activty == null) {
			_activty = new FacebookLoginActivity();
		}
		return _activty;
	}
	
	CallbackManager callbackManager;
	//追蹤在 AccessToken 被改變時的訊號，並創建一個廣播接收器來接收相關資訊
	AccessTokenTracker accessTokenTracker;
	//Facebook公開個人資料，包含使用者名字、ID數值、facebook連結...
	ProfileTracker profileTracker;
	AccessToken accessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		_activty = this;
		UjLog.LogInfo("Facebook activity onCreate");

		//設定Facebook SDK的App ID
		Instance().Init_FacebookSDK();

		Bundle bundle = this.getIntent().getExtras();
		String[] permission = bundle.getStringArray("permission");
		// Bundle.getInt returns 0 when the "platform" key is absent.
		_platform = bundle.getInt("platform");
		callbackManager = CallbackManager.Factory.create();

		// With no permissions no login starts, and the activity stays open because finish() is
		// only called in onActivityResult.
		if (permission == null) {
			UjLog.LogErr("Facebook Login Need Permissions");
			return;
		}
		UjLog.LogInfo("permissions : " + Arrays.toString(permission));
		// Log in with the requested read permissions
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permission));
		// Registering after the login call still catches the result, which only arrives later
		// through onActivityResult.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						UjLog.LogInfo("Facebook UserId: " + loginResult.getAccessToken().getUserId());
						UjLog.LogInfo("Used Facebook Permissions: " + loginResult.getAccessToken().getPermissions());
						//存取accessToken於本地端
						if (MarsDefine.USE_PRIBEVAN_FACEBOOK == true) {
							// Saves the token under a key chosen by the same flag Init_FacebookSDK
							// uses to choose the app ID.
							FacebookPrefs.Instance().SetToken(FacebookDefine.FACEBOOK_TOKEN_LOGIN, AccessToken.getCurrentAccessToken());
						}
						else{
							FacebookPrefs.Instance().SetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, AccessToken.getCurrentAccessToken());
						}

						// The token goes to the dispatcher before the state is set and the agent
						// is told of success.
						LoginMgr.Instance().RequestDispatcherSns(_platform,
								loginResult.getAccessToken().getToken());
						FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;
						MarsMain.Instance().SendMessage(
								OperationBase.PLATFORM_FACEBOOK_AGENT,
								FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
								new String[] {FacebookPlatform.LOGIN_API, loginResult.getAccessToken().getUserId()});
					}

					@Override
					public void onCancel() {
						UjLog.LogInfo("FacebookLoginActivity onCancel");
						WaitProgress.Instance().DismissProgress();
						FacebookDefine.PermissionRequestState = FacebookDefine.STATE_CANCEL;
						MarsMain.Instance().SendMessage(
								OperationBase.PLATFORM_FACEBOOK_AGENT,
								FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
								new String[] { FacebookPlatform.LOGIN_API});
					}

					@Override
					public void onError(FacebookException exception) {
						UjLog.LogErr(exception.getMessage());
						FacebookDefine.PermissionRequestState = FacebookDefine.STATE_ERROR;
						MarsMain.Instance().SendMessage(
								OperationBase.PLATFORM_FACEBOOK_AGENT,
								FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
								new String[] { FacebookPlatform.LOGIN_API, exception.getMessage()});
						WaitProgress.Instance().DismissProgress();
						// Only authorization failures also force a logout; other errors are
						// reported and the progress dialog is dismissed.
						if(exception instanceof FacebookAuthorizationException){
							FacebookPlugin.Instance().ForceLogOut();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("FacebookLoginActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the CallbackManager so the callback registered in onCreate runs;
		// the activity then finishes whatever the outcome.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
	設定Facebook SDK的App ID.
	 */
	public void Init_FacebookSDK() {
		try {
			// The flag chooses between the platform's own Facebook app ID and the game's; an
			// exception from setApplicationId is printed, and the log line below still runs.
			if (MarsDefine.USE_PRIBEVAN_FACEBOOK == true) {
				FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_MARS_APP_ID);
			}
			else {
				FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		UjLog.LogInfo("Inited_FacebookSDK");
	}
}
