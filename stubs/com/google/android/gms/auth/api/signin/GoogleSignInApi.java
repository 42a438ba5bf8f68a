// Stand-in for Google Play services' GoogleSignInApi: the user is always signed in, and
// signing out or revoking access always succeeds.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

	private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

	public GoogleSignInApi() {
	}

	/** An intent no activity needs to answer: any result of it reads as signed in. */
	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(ACTION_SIGN_IN);
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		return new GoogleSignInResult(new GoogleSignInAccount(System.getProperty("user.name")));
	}

	public PendingResult<Status> signOut(GoogleApiClient client) {
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}

	public PendingResult<Status> revokeAccess(GoogleApiClient client) {
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}
}
