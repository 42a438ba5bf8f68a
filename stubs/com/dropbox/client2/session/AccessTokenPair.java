// Stand-in for the Dropbox Android SDK's AccessTokenPair: the key and secret that link a session.
package com.dropbox.client2.session;

public final class AccessTokenPair {

	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
