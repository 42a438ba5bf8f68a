// Stand-in for Google Play services' SignInButton: a plain "Sign in" button.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends Button {

	public static final int SIZE_STANDARD = 0;

	public SignInButton(Context context) {
		super(context);
		setText("Sign in");
	}

	public SignInButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Sign in");
	}

	/**
	 * Size is ignored here, while Play services restyles the button to match it.
	 */
	public void setSize(int size) {
	}

	public void setScopes(Scope[] scopes) {
	}
}
