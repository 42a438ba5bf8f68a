/*
 * Adds no behaviour of its own: each of its three constructors passes its arguments straight to
 * the matching TextView constructor, so layouts can inflate it by class name.
 */
package com.tornero.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the contact name in the list rows.
 */
public class AutoTextView2 extends TextView {

	public AutoTextView2(Context context) {
		super(context);
	}

	public AutoTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoTextView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
