// Stand-in for the Facebook SDK's FacebookSdk (sign-in service that can't be had here).
package com.facebook;

import android.content.Context;

/** Holds the application id that new tokens are issued for, and whether the SDK was initialised. */
public final class FacebookSdk {
	private static volatile String applicationId;
	private static volatile boolean initialized;

	public static void setApplicationId(String id) {
		applicationId = id;
	}

	public static String getApplicationId() {
		return applicationId;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Unlike the SDK, reads no app id from the manifest.
	 */
	public static void sdkInitialize(Context applicationContext) {
		initialized = true;
	}
}
