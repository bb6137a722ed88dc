package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Samsung Pass screen settings set by the app; read by SPassActivity and SPassFingerDialog.
 */
public class SpassDesign {

	public enum AnimationType { NONE, UP_DOWN, DOWN_UP }

	private static SpassDesign mInstance;

	private boolean mIsSystemUI = false;
	private int mSamsungPassMajorVer = -1;
	private int mSamsungPassMinorVer = -1;
	private final HashMap<String, Integer> mCertificateInfoViews = new HashMap<String, Integer>();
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
	public void setIsSystemUI(boolean isSystemUI) { mIsSystemUI = isSystemUI; }
	public int getSamsungPassMajorVer() { return mSamsungPassMajorVer; }
	public void setSamsungPassMajorVer(int version) { mSamsungPassMajorVer = version; }
	public int getSamsungPassMinorVer() { return mSamsungPassMinorVer; }
	public void setSamsungPassMinorVer(int version) { mSamsungPassMinorVer = version; }

	/** The layout set for the certificate-info screen of the given authenticator ("" or "finger"); 0 if none. */
	public int getViewCertficateInfoView(String type) {
		Integer id = mCertificateInfoViews.get(type);
		return id == null ? 0 : id;
	}

	public void setViewCertficateInfoView(String type, int layoutId) { mCertificateInfoViews.put(type, layoutId); }
	public ArrayList<String> getOnUIModelList() { return mOnUIModelList; }
	public void setOnUIModelList(ArrayList<String> models) { mOnUIModelList = models; }
	public AnimationType getSpassAnimationType() { return mSpassAnimationType; }
	public void setSpassAnimationType(AnimationType type) { mSpassAnimationType = type; }
}
