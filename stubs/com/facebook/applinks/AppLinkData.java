// Stand-in for the Facebook SDK's AppLinkData (sign-in and app-link service that can't be had here).
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

/** A deferred app link; an app installed here never came through one, so the fetch answers null. */
public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private final Uri targetUri;

	private AppLinkData(Uri targetUri) {
		this.targetUri = targetUri;
	}

	public Uri getTargetUri() {
		return targetUri;
	}

	/**
	 * Answers on the calling thread, unlike the SDK.
	 */
	public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
		completionHandler.onDeferredAppLinkDataFetched(null);
	}
}
