// Stand-in for Google Play services' GoogleSignInAccount: the signed-in account (named after
// the local user).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

	private final String displayName;

	GoogleSignInAccount(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
