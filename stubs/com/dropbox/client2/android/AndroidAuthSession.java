// Stand-in for the Dropbox Android SDK's AndroidAuthSession: starting authentication completes
// it at once, and finishing it links the session with a fresh token pair.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

public class AndroidAuthSession {

	private final AppKeyPair appKeyPair;
	private volatile AccessTokenPair accessTokenPair;
	private volatile boolean authenticated;

	public AndroidAuthSession(AppKeyPair appKeyPair) {
		this.appKeyPair = appKeyPair;
	}

	/** The user is taken to have approved the app at once. */
	public void startAuthentication(Context context) {
		authenticated = true;
	}

	/** True while a completed authentication waits for finishAuthentication(). */
	public boolean authenticationSuccessful() {
		return authenticated;
	}

	/** Links the session with a new token pair for this app key. */
	public void finishAuthentication() throws IllegalStateException {
		if (!authenticated)
			throw new IllegalStateException("no authentication to finish");
		authenticated = false;
		accessTokenPair = new AccessTokenPair(appKeyPair.key + "-" + UUID.randomUUID(), UUID.randomUUID().toString());
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}

	public boolean isLinked() {
		return accessTokenPair != null;
	}

	public void unlink() {
		accessTokenPair = null;
	}
}
