// Stand-in for Google Play services' GoogleSignInOptions: the scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignInOptions {

	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new Scope[] { new Scope("profile") });

	private final Scope[] scopes;

	private GoogleSignInOptions(Scope[] scopes) {
		this.scopes = scopes;
	}

	public Scope[] getScopeArray() {
		return scopes.clone();
	}

	public static final class Builder {

		private final List<Scope> scopes = new ArrayList<Scope>();

		public Builder(GoogleSignInOptions options) {
			for (Scope s : options.scopes)
				scopes.add(s);
		}

		public Builder requestEmail() {
			// Calling this twice adds "email" twice in this stub, unlike Play services, whose
			// builder keeps scopes in a set.
			scopes.add(new Scope("email"));
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(scopes.toArray(new Scope[scopes.size()]));
		}
	}
}
