// Stand-in for the Facebook SDK's ShareDialog (sharing service that can't be had here).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.concurrent.atomic.AtomicLong;

/** The share screen: the user posts the content as shown, and the post id comes back through onActivityResult. */
public class ShareDialog {
	private static final int REQUEST_CODE = 64207;
	private static final AtomicLong postCounter = new AtomicLong(500000000L);
	private final Activity activity;
	private volatile Sharer.Result pendingResult;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				Sharer.Result result = pendingResult;
				pendingResult = null;
				if (resultCode != Activity.RESULT_OK || result == null) {
					callback.onCancel();
				} else {
					callback.onSuccess(result);
				}
				return true;
			}
		});
	}

	public void show(ShareContent content) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		pendingResult = new Sharer.Result((token != null ? token.getUserId() : "0") + "_" + postCounter.incrementAndGet());
		Log.i("ShareDialog", "show " + content.getClass().getSimpleName() + " -> " + pendingResult.getPostId());
		// Unlike the Facebook SDK's ShareDialog, which opens a share screen that the user can
		// cancel, this stub shows nothing and posts RESULT_OK at once.
		CallbackManager.postActivityResult(activity, REQUEST_CODE, Activity.RESULT_OK, new Intent());
	}
}
