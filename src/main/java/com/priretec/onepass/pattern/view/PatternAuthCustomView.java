package com.priretec.onepass.pattern.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own pattern view for authentication and change (every mode but 4), set with PatternDesign.setAuthCustomView.
 */
public class PatternAuthCustomView extends PatternCustomView {
	/**
	 * All constructors only pass on; the screen is set up later by process().
	 */
	public PatternAuthCustomView(Context context) {
		super(context);
	}

	public PatternAuthCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PatternAuthCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
