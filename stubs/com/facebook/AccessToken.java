// Stand-in for the Facebook SDK's AccessToken (sign-in service that can't be had here).
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** A sign-in token: token text, issuing application id, user id, granted permissions and expiry. */
public final class AccessToken {
	private static volatile AccessToken currentAccessToken;

	private final String token;
	private final String applicationId;
	private final String userId;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions, Date expirationTime) {
		this.token = accessToken;
		this.applicationId = applicationId;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
		this.expires = expirationTime;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/**
	 * Only stores it; the SDK also caches the token and tells trackers.
	 */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public Date getExpires() {
		return expires;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}
}
