package com.fennenix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, inflated from its layouts.
 */
public class NKLTButton extends Button {

	public NKLTButton(Context context) {
		super(context);
	}

	public NKLTButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NKLTButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
