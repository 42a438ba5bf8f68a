/*
 * Behaves exactly like the platform progress bar: its three constructors pass their arguments
 * straight through, and the shared simple name means each import chooses between the two.
 */
package com.tornero.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Progress bar shown while the recordings list loads.
 */
public class ProgressBar extends android.widget.ProgressBar {

	public ProgressBar(Context context) {
		super(context);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
