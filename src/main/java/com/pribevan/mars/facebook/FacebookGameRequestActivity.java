/*
 * Opens the game request dialog as soon as the activity is created. Through the callback manager
 * it turns the dialog's outcome into a message for the game and records that outcome in
 * FacebookDefine.PermissionRequestState. The result comes back through onActivityResult, which
 * hands it to the callback manager and then finishes the activity, so each start of this activity
 * serves a single request.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites friends to the game with a game request (extras "title", "message", "repeatInvite") and
 * reports SEND_GAME_REQUEST_API, the request id and the invited ids on agent "4".
 */
public class FacebookGameRequestActivity extends Activity {

	/**
	 * Created in onCreate and used in onActivityResult. It links the dialog's returned result to
	 * the callback registered below.
	 */
	CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		// A missing extra reads as false, so by default the request is offered only to friends who
		// are not app users.
		boolean repeatInvite = intent.getBooleanExtra("repeatInvite", false);
		UjLog.LogInfo("FacebookGameRequestActivity onCreate: " + title + " / " + message + " repeatInvite " + repeatInvite);

		// The SDK is switched to the game app id before the dialog is built, so the request is
		// sent under that app.
		FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
		GameRequestContent.Builder content = new GameRequestContent.Builder().setTitle(title).setMessage(message);
		// Without repeatInvite only friends who do not play yet are offered.
		if (!repeatInvite) {
			content.setFilters(GameRequestContent.Filters.APP_NON_USERS);
		}

		callbackManager = CallbackManager.Factory.create();
		GameRequestDialog requestDialog = new GameRequestDialog(this);
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				UjLog.LogInfo("FacebookGameRequestActivity onSuccess request: " + result.getRequestId() + " to " + result.getRequestRecipients());
				// The success values are the api name, the request id, then one entry per
				// recipient. For example, two recipients give four entries.
				List<String> values = new ArrayList<String>();
				values.add(FacebookPlatform.SEND_GAME_REQUEST_API);
				values.add(result.getRequestId());
				values.addAll(result.getRequestRecipients());
				// The shared state is set before the message goes out, so code handling the
				// message already sees it.
				FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
						FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
						values.toArray(new String[0]));
			}

			@Override
			public void onCancel() {
				UjLog.LogInfo("FacebookGameRequestActivity onCancel");
				FacebookDefine.PermissionRequestState = FacebookDefine.STATE_CANCEL;
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
						FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG,
						new String[] { FacebookPlatform.SEND_GAME_REQUEST_API });
			}

			@Override
			public void onError(FacebookException error) {
				UjLog.LogErr(error.getMessage());
				FacebookDefine.PermissionRequestState = FacebookDefine.STATE_ERROR;
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT,
						FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
						new String[] { FacebookPlatform.SEND_GAME_REQUEST_API, error.getMessage() });
				// An authorization error also logs the player out through FacebookPlugin, after
				// the error message has been sent.
				if (error instanceof FacebookAuthorizationException) {
					FacebookPlugin.Instance().ForceLogOut();
				}
			}
		});
		requestDialog.show(content.build());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The registered callbacks run only when the result is passed to the callback manager
		// here.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// Finishes after every result, whether the callback reported success, cancel or error.
		finish();
	}
}
