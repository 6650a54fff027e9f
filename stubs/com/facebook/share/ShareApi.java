// Stand-in for the Facebook SDK's ShareApi (sharing service that can't be had here).
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

import java.util.concurrent.atomic.AtomicLong;

/** Posts content without a screen; the post succeeds and its id comes back on the main looper. */
public final class ShareApi {
	private static final AtomicLong postCounter = new AtomicLong();

	public static void share(ShareContent shareContent, final FacebookCallback<Sharer.Result> callback) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		final String postId = (token != null ? token.getUserId() : "0") + "_" + postCounter.incrementAndGet();
		Log.i("ShareApi", "share " + shareContent.getClass().getSimpleName() + " -> " + postId);
		// Always succeeds here, while the SDK's post can fail with an error.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(new Sharer.Result(postId));
			}
		});
	}
}
