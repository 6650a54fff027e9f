// Stand-in for the Facebook SDK's GameRequestDialog (game-request service that can't be had here).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The friend picker for a game request. Nobody here has friends, so the request is sent to no one:
 * it gets an id and an empty recipient list, back through onActivityResult.
 */
public class GameRequestDialog {
	public static final class Result {
		private final String requestId;
		private final List<String> requestRecipients;

		Result(String requestId, List<String> requestRecipients) {
			this.requestId = requestId;
			this.requestRecipients = requestRecipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}

	private static final int REQUEST_CODE = 64210;
	private static final AtomicLong requestCounter = new AtomicLong(1000000000L);
	private final Activity activity;
	private volatile Result pendingResult;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				Result result = pendingResult;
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

	public void show(GameRequestContent content) {
		pendingResult = new Result(Long.toString(requestCounter.incrementAndGet()), Collections.<String>emptyList());
		Log.i("GameRequestDialog", "show \"" + content.getTitle() + "\" filters " + content.getFilters() + " -> " + pendingResult.getRequestId());
		// No picker is shown, while the SDK's dialog lets the user choose recipients or cancel.
		CallbackManager.postActivityResult(activity, REQUEST_CODE, Activity.RESULT_OK, new Intent());
	}
}
