// Stand-in for the Facebook SDK's FacebookException (sign-in service that can't be had here).
package com.facebook;

/** An error reported by the Facebook service. */
public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
