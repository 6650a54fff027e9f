// Stand-in for the Facebook SDK's FacebookCallback (sign-in service that can't be had here).
package com.facebook;

/** Outcome of a login, share or request. */
public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
