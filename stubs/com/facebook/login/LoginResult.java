// Stand-in for the Facebook SDK's LoginResult (sign-in service that can't be had here).
package com.facebook.login;

import com.facebook.AccessToken;

/** The token a finished login produced. */
public class LoginResult {
	private final AccessToken accessToken;

	public LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}
