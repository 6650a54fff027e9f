/*
 * Builds a share dialog in onCreate, registers one callback on it and shows whatever Content
 * returns. Subclasses change the shared content and the reported api by overriding Content and
 * Api. Each outcome sets FacebookDefine.PermissionRequestState and sends a message whose first
 * entry is the api name. onActivityResult feeds the dialog's result to the callback manager and
 * then finishes the activity.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

/**
 * Shares the link in extra "appLinkUrl" through the share screen, where the user may edit the
 * post, and reports SHARER_API on agent "4". FacebookSharePhotoActivity shares other content.
 */
public class FacebookSharerActivity extends Activity {

	/**
	 * Created in onCreate and read in onActivityResult, where it routes the dialog's result to the
	 * callback below.
	 */
	CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once into final locals because the anonymous callback needs them. getClass gives
		// the subclass's name, so logs show which share ran.
		final String name = getClass().getSimpleName();
		final String api = Api();
		UjLog.LogInfo(name + " onCreate");

		// The SDK is switched to the game app id before the dialog is built.
		FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
		callbackManager = CallbackManager.Factory.create();
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				UjLog.LogInfo(name + " onSuccess result: " + result.getPostId());
				FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;
				// The success values are the api name and the post id the share returned.
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
						FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
						new String[] { api, result.getPostId() });
			}

			@Override
			public void onCancel() {
				UjLog.LogInfo(name + " onCancel");
				FacebookDefine.PermissionRequestState = FacebookDefine.STATE_CANCEL;
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
						FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
						new String[] { api });
			}

			@Override
			public void onError(FacebookException error) {
				UjLog.LogErr(error.getMessage());
				FacebookDefine.PermissionRequestState = FacebookDefine.STATE_ERROR;
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
						FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
						new String[] { api, error.getMessage() });
				// An authorization error also forces a log out, after the error message has been
				// sent.
				if (error instanceof FacebookAuthorizationException) {
					FacebookPlugin.Instance().ForceLogOut();
				}
			}
		});
		shareDialog.show(Content());
	}

	/**
	 * The returned name is the first entry of every message this activity sends, so the game can
	 * tell which share finished.
	 */
	protected String Api() {
		return FacebookPlatform.SHARER_API;
	}

	protected ShareContent Content() {
		// The intent must carry extras with "appLinkUrl". Content runs inside onCreate, just
		// before the dialog is shown.
		String appLinkUrl = getIntent().getExtras().getString("appLinkUrl");
		UjLog.LogInfo("FacebookSharerActivity share: " + appLinkUrl);
		return new ShareLinkContent.Builder().setContentUrl(Uri.parse(appLinkUrl)).build();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// Finishes after any result, once the callbacks have run.
		finish();
	}
}
