/*
 * Runs one LoginManager login for the permissions passed in the intent. When the result returns
 * through onActivityResult, it saves the game token, sets FacebookDefine.PermissionRequestState
 * and reports to the game, and then the activity finishes. On success it also completes either a
 * login, when isLogin is set, or a bind that LoginMgr's bind mode marks as pending. Cancel and
 * error dismiss the wait dialog; the success path does not.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import java.util.Arrays;

/**
 * Gets the game app's token with the permissions FacebookPlugin.RequestExtendedPermission found
 * missing (extras "type", "permission", "isLogin"), then ends as that method's passing check does.
 */
public class RequestExtendedPermissionActivity extends Activity {

	CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UjLog.LogInfo("RequestExtendedPermissionActivity onCreate");

		Bundle bundle = getIntent().getExtras();
		// A missing "type" reads as 0 and leads to the read branch below. "permission" must be
		// present, because Arrays.asList needs a non-null array.
		int type = bundle.getInt("type");
		String[] permissions = bundle.getStringArray("permission");
		final boolean isLogin = bundle.getBoolean("isLogin", false);

		// Extended permissions always belong to the game app's token.
		FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
		callbackManager = CallbackManager.Factory.create();
		// The callback is registered on the shared LoginManager with this activity's own callback
		// manager, which onActivityResult feeds.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						UjLog.LogInfo("Granted Facebook Permissions: " + loginResult.getAccessToken().getPermissions());
						// Saves the token that is current after the login under the game slot, so
						// FacebookPrefs can restore it later.
						FacebookPrefs.Instance().SetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, AccessToken.getCurrentAccessToken());
						FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;
						// The success values are the api name and the user id of the new token.
						MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
								FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
								new String[] { FacebookPlatform.REQUEST_PERMISSION_API, loginResult.getAccessToken().getUserId() });

						// With isLogin the login is completed. The game gets LoginMgr's access
						// token, session and pass key, a success toast is shown, and ViewMgr is
						// sent message 0 with no parameters.
						if (isLogin) {
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
									MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
									new String[] { LoginMgr.Instance().GetAccessToken(), LoginMgr.Instance().GetLoginSession(), LoginMgr.Instance().GetPassKey() });
							UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
							ViewMgr.Instance().SendMessageToViewMgr(0, null);
						}
						else if (LoginMgr.Instance().GetBindMode() != -1) {
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
									MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS,
									new String[] { LoginMgr.Instance().GetPlayerID(), Integer.toString(16) });
							LoginMgr.Instance().SetBindMode(-1);
						}
					}

					@Override
					public void onCancel() {
						UjLog.LogInfo("RequestExtendedPermissionActivity onCancel");
						// The wait dialog is closed on cancel before the game hears of it.
						WaitProgress.Instance().DismissProgress();
						FacebookDefine.PermissionRequestState = FacebookDefine.STATE_CANCEL;
						MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
								FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
								new String[] { FacebookPlatform.REQUEST_PERMISSION_API });
					}

					@Override
					public void onError(FacebookException exception) {
						UjLog.LogErr(exception.getMessage());
						WaitProgress.Instance().DismissProgress();
						FacebookDefine.PermissionRequestState = FacebookDefine.STATE_ERROR;
						MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
								FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
								new String[] { FacebookPlatform.REQUEST_PERMISSION_API, exception.getMessage() });
						// An authorization error also forces a log out, after the error message
						// has been sent.
						if (exception instanceof FacebookAuthorizationException) {
							FacebookPlugin.Instance().ForceLogOut();
						}
					}
				});

		UjLog.LogInfo("request permissions : " + Arrays.toString(permissions));
		// Any type other than TYPE_PUBLISH, including a missing one, asks for read permissions.
		if (type == FacebookDefine.TYPE_PUBLISH) {
			LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(permissions));
		}
		else {
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permissions));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// Finishes once the login result has reached the callbacks.
		finish();
	}
}
