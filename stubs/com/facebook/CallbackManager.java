// Stand-in for the Facebook SDK's CallbackManager (sign-in service that can't be had here).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes an activity result to the login or dialog that registered for its request code. The SDK's
 * own screens answer through the host activity's onActivityResult; postActivityResult does that here.
 */
public class CallbackManager {
	public interface ResultCallback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, ResultCallback> callbacks = new HashMap<Integer, ResultCallback>();

	public void registerCallback(int requestCode, ResultCallback callback) {
		callbacks.put(requestCode, callback);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ResultCallback callback = callbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}

	/** Hands a result to activity.onActivityResult on the main looper, as a closing SDK screen would. */
	public static void postActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, requestCode, resultCode, data);
				} catch (Exception e) {
					throw new FacebookException("activity result not delivered: " + e);
				}
			}
		});
	}
}
