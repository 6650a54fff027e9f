// Stand-in for the Facebook SDK's LoginManager (sign-in service that can't be had here).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 * Logs the one local user in: the login grants every requested permission for the current
 * application id and answers through the activity's onActivityResult, as the SDK's login screen does.
 */
public class LoginManager {
	/** The user every login signs in; made on first login unless a test sets it. */
	public static volatile String standInUserId;

	private static final int REQUEST_CODE = 64206;
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
	private static LoginManager instance;
	private volatile LoginResult pendingResult;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		if (standInUserId == null) {
			standInUserId = Long.toString(100000000000000L + (long) (new Random().nextDouble() * 900000000000000L));
		}
		// A new token each login, naming its user ("user|random") so the service can tell who it is.
		AccessToken token = new AccessToken(standInUserId + "|" + UUID.randomUUID().toString().replace("-", ""), FacebookSdk.getApplicationId(),
				standInUserId, permissions, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
		pendingResult = new LoginResult(token);
		CallbackManager.postActivityResult(activity, REQUEST_CODE, Activity.RESULT_OK, new Intent());
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				LoginResult result = pendingResult;
				pendingResult = null;
				if (resultCode != Activity.RESULT_OK || result == null) {
					callback.onCancel();
					return true;
				}
				AccessToken.setCurrentAccessToken(result.getAccessToken());
				callback.onSuccess(result);
				return true;
			}
		});
	}

	/**
	 * Only clears the token; the SDK also clears the current profile.
	 */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
