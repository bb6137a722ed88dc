/*
 * Hosts a PIN entry screen. onCreate inflates a layout looked up by resource name, finds the
 * custom PIN view inside it, routes that view's result back to the activity, and hands the view
 * the launching intent to process. When the view reports, doFinish wraps the view's "data" bundle
 * and sends it with DIALOG_RESULT to the ResultReceiver taken from the intent, then closes the
 * activity. The cancel button, the back key and onPause all ask the view to cancel rather than
 * finishing directly. The window is marked secure when the shared pin design asks to prevent
 * capture.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.pin;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.oms.api.OMSPinDesign;
import com.priretec.onepass.oms.deregister.DeregisterResponse2;
import com.priretec.onepass.oms.io.ValidationHelper;

public class NewPinActivity extends ASMSuperProcessorActivity{

	private NewPinCustomView mPinView ;
	/**
	 * Receiver supplied by the launching component. It stays null if the intent carries none, and
	 * then doFinish only logs and does not finish.
	 */
	private ResultReceiver mResultReceiver = null ;
	
	// 새로운 방식의 Pin Dialog를 사용한다.
	public static final String PIN_INTENT_KEY_RECEIVER = "receiver";
	public static final String PIN_INTENT_KEY_REQ = "req";
	public static final String PIN_INTENT_KEY_ADDINFO = "addinfo";
	public static final String PIN_INTENT_KEY_TITLE = "title";
	public static final String PIN_INTENT_KEY_AAID = "aaid";
	private static final String CLASS_NAME = "NewPinActivity";
	private OMSPinDesign mPinDesign ;
	
	
	/**
	 * Set on the first successful send, so any later result from the view is ignored instead of
	 * reaching the caller twice.
	 */
	boolean isFinished = false ;	
	@Override
	public void onCreate(Bundle savedInstanceState) {		 

		super.onCreate(savedInstanceState);
		OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), ValidationHelper.unscramble(""));

		View pinView = getLayoutInflater().inflate(
				getResourceId(DeregisterResponse2.decodeText(""),ValidationHelper.unscramble("")),
				null);
		
		setContentView(pinView);		
		
		// Must be read before process() below, so the receiver is already in place if the view
		// reports a result during that call.
		mResultReceiver = getIntent().getParcelableExtra(PIN_INTENT_KEY_RECEIVER);
		
		this.mPinView = (NewPinCustomView) pinView.findViewById(getResourceId(DeregisterResponse2.decodeText(""), ValidationHelper.unscramble("")));

		// The view reports its outcome through resultReceiverFromView, which forwards it to
		// doFinish.
		mPinView.setResultReceiver(this.resultReceiverFromView);
		mPinView.process(getIntent());	
		
		mPinDesign = OMSPinDesign.getInstance();
		if(OMSPinDesign.getInstance().isPreventCapture() == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		
		OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), ValidationHelper.unscramble(""));
	}
	
 
	/**
	 * Built with a null Handler, so onReceiveResult runs on whichever thread the view calls send
	 * from. It unwraps the "data" bundle and passes it on.
	 */
	private ResultReceiver resultReceiverFromView = new ResultReceiver(null){
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			
			// View에서 호출 했을 때의 바인드값을 가져옴 
			Bundle viewResult = resultData.getBundle("data");			
			doFinish(viewResult);		
		}						
	};
	
	
	/**
	 * Leaves producing the outcome to the view instead of finishing here.
	 */
	public void onClickCancel(View v) { 
		OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), ValidationHelper.unscramble(""));
		if(this.mPinView != null) {
			mPinView._doCancel();
		}
		OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), ValidationHelper.unscramble(""));
	}
	
	/**
	 * Does not call super, so the back key does not close the activity by itself; only the view's
	 * cancel runs.
	 */
	@Override
	public void onBackPressed() { 
		OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), ValidationHelper.unscramble(""));
		if(this.mPinView != null) {
			mPinView._doCancel();
		}
		OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), ValidationHelper.unscramble(""));
	}
 
	
	/**
	 * The first call with a receiver sets isFinished, wraps result under "data", sends
	 * DIALOG_RESULT and finishes. Repeat calls, and calls without a receiver, only log a warning.
	 */
	private void doFinish(Bundle result) {
		OnePassLogger.d(CLASS_NAME,DeregisterResponse2.decodeText(""),ValidationHelper.unscramble(""));
		if(isFinished) {
			OnePassLogger.w(CLASS_NAME, DeregisterResponse2.decodeText(""), ValidationHelper.unscramble(""));
		} else if ( mResultReceiver != null ) {
			isFinished = true;
			Bundle callBackData = new Bundle ( ) ;
			callBackData.putBundle("data", result);			
			mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, callBackData);
			finish();
		} else {
			OnePassLogger.w(CLASS_NAME, DeregisterResponse2.decodeText(""), ValidationHelper.unscramble(""));
		}
		OnePassLogger.d(CLASS_NAME,DeregisterResponse2.decodeText(""),ValidationHelper.unscramble(""));
	}
	
	
	/**
	 * Looks up a resource of type kind named name in this app's package; getIdentifier returns 0
	 * when nothing matches.
	 */
	@Override
	public int getResourceId(String kind, String name) {
		return getResources().getIdentifier(name, kind, getPackageName());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		OnePassLogger.d(CLASS_NAME,DeregisterResponse2.decodeText(""),ValidationHelper.unscramble(""));
		
		OnePassLogger.d(CLASS_NAME,DeregisterResponse2.decodeText(""),ValidationHelper.unscramble(""));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * Any pause, such as moving to the background, cancels the PIN entry through the view.
	 */
	@Override
	protected void onPause() {
		super.onPause();
 
		OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), ValidationHelper.unscramble(""));
		if(this.mPinView != null) {
			mPinView._doCancel();
		}
		OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), ValidationHelper.unscramble(""));
	}
	
	/**
	 * Adds logging around the default accessibility dispatch and returns its flag unchanged.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), ValidationHelper.unscramble(""));
		boolean dispatched = super.dispatchPopulateAccessibilityEvent(event);
		OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), ValidationHelper.unscramble(""));
		return dispatched;
	}
}
