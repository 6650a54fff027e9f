// Stand-in for the Facebook SDK's FacebookAuthorizationException (sign-in service that can't be had here).
package com.facebook;

/** An error of the sign-in itself (the session is no longer usable). */
public class FacebookAuthorizationException extends FacebookException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
