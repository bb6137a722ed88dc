package com.priretec.onepass.pattern.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own pattern view for registration (mode 4), set with PatternDesign.setRegCustomView.
 */
public class PatternRegCustomView extends PatternCustomView {
	/**
	 * All constructors only pass on; the screen is set up later by process().
	 */
	public PatternRegCustomView(Context context) {
		super(context);
	}

	public PatternRegCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PatternRegCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
