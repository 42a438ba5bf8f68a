// Stand-in for Google Play services' GoogleSignInResult: a successful sign-in and its account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult implements Result {

	private final GoogleSignInAccount account;

	GoogleSignInResult(GoogleSignInAccount account) {
		this.account = account;
	}

	/**
	 * Success here only means an account is present, while Play services returns the Status it was
	 * built with.
	 */
	public Status getStatus() {
		return new Status(account != null ? Status.SUCCESS : Status.ERROR);
	}

	public boolean isSuccess() {
		return getStatus().isSuccess();
	}

	public GoogleSignInAccount getSignInAccount() {
		return account;
	}
}
