package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import java.util.ArrayList;

/**
 * Samsung Pass screen settings read by SPassActivity and SPassFingerDialog. The app sets none;
 * SPassFingerDialog resets the animation type.
 */
public class SpassDesign {

	public enum AnimationType { NONE, UP_DOWN, DOWN_UP }

	private static SpassDesign mInstance;

	private boolean mIsSystemUI = false;
	/**
	 * -1 until set, and nothing in this class sets either version.
	 */
	private int mSamsungPassMajorVer = -1;
	private int mSamsungPassMinorVer = -1;
	/**
	 * Null unless set; callers get null, not an empty list.
	 */
	private ArrayList<String> mOnUIModelList;
	private AnimationType mSpassAnimationType = AnimationType.NONE;

	private SpassDesign() {
	}

	public static synchronized SpassDesign getInstance() {
		if (mInstance == null) {
			mInstance = new SpassDesign();
		}
		return mInstance;
	}

	public boolean getIsSystemUI() { return mIsSystemUI; }
	public int getSamsungPassMajorVer() { return mSamsungPassMajorVer; }
	public int getSamsungPassMinorVer() { return mSamsungPassMinorVer; }

	/** The layout for the certificate-info screen: nothing sets one, so 0 (SPassActivity then takes its own). */
	public int getViewCertficateInfoView(String type) {
		return 0;
	}

	public ArrayList<String> getOnUIModelList() { return mOnUIModelList; }
	public AnimationType getSpassAnimationType() { return mSpassAnimationType; }
	/**
	 * The only setter here; SPassFingerDialog uses it.
	 */
	public void setSpassAnimationType(AnimationType type) { mSpassAnimationType = type; }
}
