/*
 * Keeps app-wide status and navigation bar settings in one shared instance, created on first use,
 * and applies the status bar color to an activity's window. Callers set colors and light-bar flags
 * through the setters, then read them back or call changeStatusBarColor for each activity.
 * initInstance drops the instance, so the next getInstance starts again from the default field
 * values. A static character-unmasking helper sits alongside for other classes to call.
 */
package com.priretec.onepass.common.ui;

import android.app.Activity;
import android.view.Window;

public class OPUIDesign {

	private final String tag = "OPUIDesign";
	private static OPUIDesign instance = null;

	private int statusBarColor = 0;
	private int navigationBarColor = 0;
	private boolean lightNavigationBar = false;
	private boolean lightStatusBar = false;

	public final int TRANSPARENT = -1;

	/**
	 * The null check and the creation both run under the class lock, so two threads calling
	 * together get the same object.
	 */
	public static OPUIDesign getInstance() {
		synchronized (OPUIDesign.class)
		{
			if(instance == null)
			{
				instance = new OPUIDesign();
			}
		}
		return instance;
	}
	
	public static void initInstance() {
		instance = null;
	}
	
	public void changeStatusBarColor(Activity activity)
	{
		// statusBarColor is passed to getResources().getColor as a color resource id; at its
		// default of 0 the window is left unchanged.
		if(statusBarColor > 0) {
			Window window = activity.getWindow();
			window.setStatusBarColor(activity.getResources().getColor(statusBarColor));
		}
	}

	public int getNavigationBarColor() {
		return navigationBarColor;
	}

	public boolean getLightStatusBar() {
		return lightStatusBar;
	}

	public boolean isLightNavigationBar() {
		return lightNavigationBar;
	}

	public void setNavigationBarColor(int color, boolean lightNavigationBar) {
		this.navigationBarColor = color;
		this.lightNavigationBar = lightNavigationBar;
	}

	public void setLightStatusBar(boolean lightStatusBar) {
		this.lightStatusBar = lightStatusBar;
	}

	// Decodes a string masked with two alternating XOR keys, working from the end.
	public static String xorDecode(String secure) {
		char modifiedChar[] = new char[secure.length()];
		int xorNum = 0x29;
		int i = secure.length() - 1;
		int j = i - 1;
		// Walks from the last index toward the front in pairs: index i takes 0x29 and j = i - 1
		// takes 0x2e. For length 3, index 2 takes 0x29, index 1 takes 0x2e and index 0 takes 0x29,
		// and then the loop breaks because j is below zero.
		for (; i >= 0; i = j--) {
			modifiedChar[i] = (char) (secure.charAt(i) ^ xorNum);
			if (j < 0) {
				break;
			}
			modifiedChar[j] = (char) (secure.charAt(j) ^ 0x2e);
			j--;
		}
		return new String(modifiedChar);
	}
}
