package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger;

import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.onepass.oms.api.OMSFingerPrintDesign;

/**
 * The OS fingerprint dialog of FingerMainActivity: shows the design's layout, listens through a
 * FingerprintUiHelper and reports to the activity's FingerPrintInterface.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment implements FingerprintUiHelper.Callback {

	/**
	 * The only stage; onResume starts listening only while the fragment is in it.
	 */
	public enum Stage { FINGERPRINT_AUTH }

	private FingerprintManager mFingerprintManager;
	private FingerprintManager.CryptoObject mCryptoObject;
	private FingerprintUiHelper mFingerprintUiHelper;
	private Stage mStage = Stage.FINGERPRINT_AUTH;
	private String[] mOnScreenList;

	public FingerprintAuthenticationDialogFragment() {
	}

	/**
	 * Set this before the view is created, because the manager goes to the helper in onCreateView.
	 */
	public void setFingerprintManager(FingerprintManager fingerprintManager) {
		mFingerprintManager = fingerprintManager;
	}

	/**
	 * Read on every onResume, so a change takes effect at the next resume.
	 */
	public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
		mCryptoObject = cryptoObject;
	}

	public void setStage(Stage stage) {
		mStage = stage;
	}

	/**
	 * A model that equals Build.MODEL, ignoring case, turns on the helper's on-screen mode. A null
	 * list leaves that mode off.
	 */
	public void setOnScreenList(String[] onScreenList) {
		mOnScreenList = onScreenList;
	}

	public FingerprintUiHelper getFingerprintUiHelper() {
		return mFingerprintUiHelper;
	}

	/**
	 * getIdentifier returns 0 when the name is not found. getActivity must be non-null, so this
	 * works only while the fragment is attached.
	 */
	private int getResourceId(String defType, String name) {
		return getActivity().getResources().getIdentifier(name, defType, getActivity().getPackageName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		OMSFingerPrintDesign design = OMSFingerPrintDesign.getInstance();
		// A positive design layout wins; otherwise the layout is looked up by name in the app's
		// package.
		int layout = design.getFingerPrintView() > 0 ? design.getFingerPrintView()
				: getResourceId(OMSFingerPrintDesign.decodeString(""), OMSFingerPrintDesign.decodeString(""));
		View v = inflater.inflate(layout, container, false);
		ImageView icon = (ImageView) v.findViewById(getResourceId(OMSFingerPrintDesign.decode(""), OMSFingerPrintDesign.decode("")));
		TextView desc = (TextView) v.findViewById(getResourceId(OMSFingerPrintDesign.decode(""), OMSFingerPrintDesign.decode("")));
		TextView error = (TextView) v.findViewById(getResourceId(OMSFingerPrintDesign.decode(""), OMSFingerPrintDesign.decode("")));
		ImageView errorIcon = (ImageView) v.findViewById(getResourceId(OMSFingerPrintDesign.decode(""), OMSFingerPrintDesign.decode("")));
		View cancel = v.findViewById(getResourceId(OMSFingerPrintDesign.decode(""), OMSFingerPrintDesign.decode("")));
		// A custom layout may lack a cancel view, and then no click handler is attached.
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onCancel();
				}
			});
		}
		// Views missing from the layout reach the helper as null.
		mFingerprintUiHelper = new FingerprintUiHelper(mFingerprintManager, icon, desc, error, errorIcon, cancel, this, getActivity());
		if (mOnScreenList != null) {
			for (String model : mOnScreenList) {
				// The loop does not stop at a match; further matches set the same flag.
				if (Build.MODEL.equalsIgnoreCase(model)) {
					mFingerprintUiHelper.setOnScreen(true);
				}
			}
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listening starts on each resume and stops on each pause, so the sensor is not held while
		// the dialog is hidden.
		if (mStage == Stage.FINGERPRINT_AUTH && mFingerprintUiHelper != null) {
			mFingerprintUiHelper.startListening(mCryptoObject);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mFingerprintUiHelper != null) {
			mFingerprintUiHelper.stopListening();
		}
	}

	/**
	 * Null when the host activity does not implement FingerPrintInterface; the callbacks then only
	 * dismiss.
	 */
	private FingerPrintInterface target() {
		return getActivity() instanceof FingerPrintInterface ? (FingerPrintInterface) getActivity() : null;
	}

	@Override
	public void onAuthenticated() {
		if (target() != null) target().onOk();
		// dismissAllowingStateLoss keeps a result that arrives after the activity saved its state
		// from throwing IllegalStateException.
		dismissAllowingStateLoss();
	}

	@Override
	public void onError(int errCode, String msg) {
		if (target() != null) target().passError(errCode, msg);
		dismissAllowingStateLoss();
	}

	@Override
	public void onCancel() {
		// Stops the sensor before the activity hears of the cancel.
		if (mFingerprintUiHelper != null) mFingerprintUiHelper.stopListening();
		if (target() != null) target().onCancel();
		dismissAllowingStateLoss();
	}

	@Override
	public void onLockout() {
		if (target() != null) target().onLockout();
		dismissAllowingStateLoss();
	}
}
