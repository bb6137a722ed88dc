/*
 * Bridges pattern-lock dialog requests from the authenticator layer to a pattern screen, and turns
 * each outcome into a message on m_handler. Each entry method first hands its request bundle and
 * key id to the shared LockManager. It then either starts PatternAuthActivity (or a configured
 * custom view) with an operation code, or answers at once: 4 is setup, 5 is authentication and 7
 * is authentication after a lock-status check. Results come back through patternResult, which this
 * object registers with LockManager, and are posted as a Bundle whose PATTERNHELPER_RESULT key
 * holds the code. startAuthWithLockStatus writes into authBundle, which only innerAsyncChangeDlg
 * assigns, so that call must come first.
 */
package com.priretec.onepass.pattern;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.onepass.oms.asm.context.LockStatusContext;
import com.priretec.onepass.pattern.api.PatternDesign;
import com.priretec.onepass.pattern.core.LockManager;
import com.priretec.onepass.pattern.core.PatternResultListener;
import com.priretec.onepass.pattern.core.PatternProcessor;
import com.priretec.onepass.pattern.patternlock.PatternLockStrings;
import com.priretec.onepass.pattern.view.PatternCustomView;

/**
 * Acts as the dialog helper and as its own PatternResultListener, so the results the pattern
 * screen reports end in patternResult below.
 */
public class PatternDlgHelper extends ASMAccessDlgSDKHelper implements PatternResultListener {
	public static final String BIO_PATTERN_AAID = "";
	public static final int DIALOG_RESULT_CANCEL = 1;
	public static final int DIALOG_RESULT_SUCCESS = 0;
	public static final String PATTERNHELPER_AAID = "aaid";
	public static final String PATTERNHELPER_BIODATA = "pattern_biodata";
	public static final String PATTERNHELPER_BIOKEYID = "key_id";
	public static final short PATTERNHELPER_CANCEL = 1;
	public static final String PATTERNHELPER_DEVICEID = "device_id";
	public static final String PATTERNHELPER_ERRORCODE = "resultCode";
	public static final short PATTERNHELPER_FAIL = 2;
	public static final short PATTERNHELPER_FAIL_DBUPDATE = 257;
	public static final String PATTERNHELPER_LOCKSTATUSINFO = "lockstatusinfo";
	public static final short PATTERNHELPER_NOTFOUNDKEYID = 256;
	public static final String PATTERNHELPER_RES = "result";
	public static final String PATTERNHELPER_RESULT = "res";
	public static final String PATTERNHELPER_SITEID = "siteId";
	public static final short PATTERNHELPER_SUCCESS = 0;
	public static final String PATTERNHELPER_SVCID = "";
	public static final String PATTERNHELPER_TRANSACTIONID = "transaction_id";

    private static final String LOG_TAG = "PatternDlgHelper";

	/**
	 * Obtained through LockManager.getInstance, so the key id, add-info bundle, biodata and mode
	 * set here are shared with whatever else uses that instance.
	 */
	LockManager lockManager;

	/**
	 * Passed to LockManager.init in innerAsyncSetupDlg; only the three-argument constructor
	 * replaces this default of 2 and also pushes it to LockManager.
	 */
	int mode = 2;

	private PatternDesign patternDesign;
	
	/**
	 * Always this object after construction; innerAsnycAuthDlg resets it to this if it is ever
	 * null before delivering cached biodata.
	 */
	private PatternResultListener authenPattern;
	
	/**
	 * Holds the bundle from the latest innerAsyncChangeDlg call; startAuthWithLockStatus adds the
	 * wrong-count values to it and sends it to the auth screen.
	 */
	private Bundle authBundle = null;

	/**
	 * Handed to PatternProcessor and to LockManager so their asynchronous outcomes reach this
	 * helper again through PatternResultHandler.
	 */
	private OPHandler authHandler = new PatternResultHandler(this);


	/**
	 * Registers this helper as LockManager's result listener but keeps mode at its default and
	 * does not call LockManager.setMode.
	 */
	public PatternDlgHelper(Context context, Handler handler) {
		super(context, handler);
		OnePassLogger.d(LOG_TAG, "PatternDlgHelper", PatternProcessor.decode(""));
		OnePassLogger.i(LOG_TAG, "PatternDlgHelper", PatternLockStrings.decode(""));
		
		lockManager = LockManager.getInstance(m_context);
		patternDesign = PatternDesign.getInstance(m_context);

		authenPattern = this;
		lockManager.setAuthenPattern(authenPattern);
		OnePassLogger.d(LOG_TAG, "PatternDlgHelper", PatternProcessor.decode(""));
	}

	/**
	 * Same setup as the two-argument constructor, and also stores mode both here and in
	 * LockManager so later setup calls use it.
	 */
	public PatternDlgHelper(Context context, Handler handler, int mode) {
		super(context, handler);
		OnePassLogger.d(LOG_TAG, "PatternDlgHelper", PatternProcessor.decode(""));
		OnePassLogger.i(LOG_TAG, "PatternDlgHelper", PatternLockStrings.decode("") + mode);
		OnePassLogger.i(LOG_TAG, "PatternDlgHelper", PatternProcessor.decode(""));
		
		lockManager = LockManager.getInstance(m_context);
		patternDesign = PatternDesign.getInstance(m_context);

		authenPattern = this;
		lockManager.setAuthenPattern(authenPattern);

		this.mode = mode;
		lockManager.setMode(mode);
		OnePassLogger.d(LOG_TAG, "PatternDlgHelper", PatternLockStrings.decode(""));
	}

	/**
	 * Shows the pattern screen for the request in outterIntent. When custom views are enabled and
	 * one exists for the mode, the view is driven directly and no activity starts; otherwise the
	 * intent is started as an activity.
	 */
	private void launchActivity(Intent outterIntent){
		OnePassLogger.i(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));

		PatternDesign patternDesign = PatternDesign.getInstance(m_context);
		if (patternDesign.isEnableCustomView()){
			OnePassLogger.i(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));

			// A missing mode extra reads as -1, which falls to the authentication view below.
			int mode = outterIntent.getIntExtra(PatternLockStrings.decode(""), -1);
			PatternCustomView customView;
			// mode 4 uses the registration view, every other mode the authentication view
			if (mode==4)
			{
				customView = patternDesign.getRegCustomView();
			}
			else
			{
				customView=patternDesign.getAuthCustomView();
			}

			if (customView!=null)
			{
				OnePassLogger.i(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
				// Stays null when the intent lacks the expected extra, and process still runs with
				// that null bundle.
				Bundle imBundle=null;
				if (outterIntent.hasExtra(PatternProcessor.decode(""))){
					imBundle = outterIntent.getBundleExtra(PatternLockStrings.decode(""));
				}
				else{
					OnePassLogger.e(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
				}

				customView.process(mode, imBundle, m_context);

				OnePassLogger.i(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
				// Signals the view's status listener that the authenticator has started, passing
				// the view's own cancel callback; the early return keeps the activity from also
				// being launched.
				customView.getAuthnrStatusListener().onAuthnrStart(customView, 128, customView.getCancelCallback(), null);
				OnePassLogger.i(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
				return;
			}
			OnePassLogger.e(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
		}
		OnePassLogger.i(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));

		// no custom view in use: start the activity itself
		m_context.startActivity(outterIntent);

		OnePassLogger.i(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
	}


	/**
	 * Decides, from the lock status JSON in inParam, whether the user may try the pattern. Status
	 * 0 opens the auth screen in mode 7. Any other status, or no status info at all (status stays
	 * -1), reports result 200243 through patternResult's default branch.
	 */
	void startAuthWithLockStatus(Bundle inParam){
		OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
		OnePassLogger.i(LOG_TAG, PatternLockStrings.decode(""), new StringBuilder().append(PatternProcessor.decode(""))
				.append(inParam)
				.toString());

		// The -1 values remain only when inParam has no lock status string; they are then passed
		// on to patternDesign unchanged.
		int maxWrongCnt=-1;
		int currentWrongCnt = -1;
		int status = -1;

		OnePassLogger.i(LOG_TAG, PatternLockStrings.decode(""), new StringBuilder().append(PatternProcessor.decode(""))
				.append(maxWrongCnt)
				.append(PatternLockStrings.decode(""))
				.append(currentWrongCnt)
				.append(PatternProcessor.decode(""))
				.append(status)
				.toString());

		String lockStatusInfo = inParam.getString(PatternLockStrings.decode(""));

		if (lockStatusInfo != null) {
			LockStatusContext lockStatusVO = LockStatusContext.fromJSON(lockStatusInfo);
			// The allowed-failure count plus one gives the total tries, e.g. an allowance of 4
			// yields a maximum of 5.
			maxWrongCnt=1+lockStatusVO.getAuthFailAllowCnt();
			currentWrongCnt = lockStatusVO.getAuthFailCnt();
			status = lockStatusVO.getLockStatus();
		}


		patternDesign.setMaxWrongCnt(maxWrongCnt);

		if (status == 0) {

			// Writes into authBundle, so a bundle stored by innerAsyncChangeDlg must already be
			// present; the same bundle then travels inside the intent.
			authBundle.putInt(PatternProcessor.decode(""), maxWrongCnt);
			authBundle.putInt(PatternLockStrings.decode(""), currentWrongCnt);

			Intent intent = new Intent(m_context, PatternAuthActivity.class);
			intent.putExtra(PatternProcessor.decode(""), 7);
			intent.putExtra(PatternLockStrings.decode(""), authBundle);
			launchActivity(intent);

		} else {
			OnePassLogger.i(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
			patternResult(99, null, 200243, inParam);
		}
		OnePassLogger.d(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
	}

	/**
	 * Posts a single short result code to m_handler under PATTERNHELPER_RESULT, with no other data
	 * in the message.
	 */
	void sendResult(short res) {
		OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
		OnePassLogger.i(LOG_TAG, PatternLockStrings.decode(""), new StringBuilder().append(PatternProcessor.decode(""))
				.append(res)
				.toString());
		Message msg = m_handler.obtainMessage();
		Bundle bun = new Bundle();
		bun.putShort(PATTERNHELPER_RESULT, res);
		msg.setData(bun);
		m_handler.sendMessage(msg);
		OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
	}

	/**
	 * Looks up a resource in this app's package by type and name; Resources.getIdentifier returns
	 * 0 when nothing matches.
	 */
	public int getResourceId(String type, String name) {
		int resId = m_context.getResources().getIdentifier(name, type, m_context.getPackageName());

		return resId;
	}

	@Override
	public void innerAsnycAuthDlg(Bundle bundle, int failAllowCnt) {
		OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
		OnePassLogger.i(LOG_TAG, PatternLockStrings.decode(""), new StringBuilder().append(PatternProcessor.decode(""))
				.append(bundle)
				.toString());
		OnePassLogger.i(LOG_TAG, PatternLockStrings.decode(""), new StringBuilder().append(PatternProcessor.decode(""))
				.append(failAllowCnt)
				.toString());

		lockManager.setAddInfo(bundle);

		String keyId = bundle.getString(PATTERNHELPER_BIOKEYID);
		lockManager.setKeyID(keyId);

		if (failAllowCnt < 0) {
			OnePassLogger.w(LOG_TAG, PatternLockStrings.decode(""), new StringBuilder().append(PatternProcessor.decode(""))
					.append(failAllowCnt)
					.toString());
		} else {
			// With no biodata held by LockManager the user is asked for the pattern in mode 5.
			if (lockManager.getBiodata() == null) {
				OnePassLogger.i(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
				Intent intent = new Intent(m_context, PatternAuthActivity.class);
				intent.putExtra(PatternLockStrings.decode(""), bundle);
				intent.putExtra(PatternProcessor.decode(""), 5);
				launchActivity(intent);
			} else {
				// biometric data is already present: report it without showing the dialog
				OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
				if (authenPattern == null)
					authenPattern = this;
				// Delivers the stored biodata as a type-5 result, which posts a success message
				// with the bytes. Clearing it afterwards makes the next call show the dialog
				// again.
				authenPattern.patternResult(5, lockManager.getBiodata(), -1, null);
				lockManager.setBiodata(null);
			}
		}
		OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
	}

	/**
	 * Starts a lock check for the key, site, service and device in bundle with request code 1005.
	 * The bundle is kept in authBundle and this helper is registered with LockManager before the
	 * check, because the answer arrives later on authHandler.
	 */
	public void innerAsyncChangeDlg(Bundle bundle, Context context) {
		OnePassLogger.d(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));

		lockManager.setAddInfo(bundle);

		authBundle=bundle;

		lockManager.setPatternDlgSDKHelper(this);

		String keyId = bundle.getString(PATTERNHELPER_BIOKEYID);
		lockManager.setKeyID(keyId);

		PatternProcessor processor = new PatternProcessor(context);
		processor.setResultHandler(authHandler);
		processor.checkLock(

				bundle.getString(PATTERNHELPER_BIOKEYID),
				bundle.getString(PATTERNHELPER_SITEID),
				bundle.getString(PATTERNHELPER_SVCID),
				bundle.getString(PATTERNHELPER_DEVICEID),
				1005
		);

		OnePassLogger.d(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
	}

	@Override
	public void innerAsyncResetEnrollment(Bundle bundle) {
		OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
		OnePassLogger.i(LOG_TAG, PatternLockStrings.decode(""), new StringBuilder().append(PatternProcessor.decode(""))
				.append(bundle)
				.toString());

		lockManager.setAddInfo(bundle);

		// Only a request whose aaid equals BIO_PATTERN_AAID takes the deregistration path; any
		// other value, including a missing aaid, takes the init path.
		if (BIO_PATTERN_AAID.equals(bundle.getString(PATTERNHELPER_AAID))) {
			OnePassLogger.i(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
			lockManager.setAuthenPatternHandler(authHandler);
			lockManager.deregistration();
		} else {
			Bundle retBundle = null;
			try {
				String keyId = bundle.getString(PATTERNHELPER_BIOKEYID);
				lockManager.setKeyID(keyId);

				lockManager.init();
			}
			catch (Exception ex) {
				OnePassLogger.e(LOG_TAG, PatternLockStrings.decode(""), new StringBuilder().append(PatternProcessor.decode(""))
						.append(ex.getMessage())
						.toString());
				OnePassLogger.e(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
				retBundle = new Bundle();
				retBundle.putInt(PATTERNHELPER_RESULT, PATTERNHELPER_FAIL);
			}
			// A non-null retBundle at this point means the catch already ran, so success is set
			// only when init completed.
			if (retBundle == null) {
				OnePassLogger.i(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
				retBundle = new Bundle();
				retBundle.putInt(PATTERNHELPER_RESULT, PATTERNHELPER_SUCCESS);
			}
			Message msg = m_handler.obtainMessage();
			msg.setData(retBundle);
			m_handler.sendMessage(msg);
		}
		OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
	}

	@Override
	public void innerAsyncSettingDlg(Bundle bundle) {
		OnePassLogger.d(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
		OnePassLogger.i(LOG_TAG, PatternProcessor.decode(""), new StringBuilder().append(PatternLockStrings.decode(""))
				.append(bundle)
				.toString());

		lockManager.setAddInfo(bundle);
		OnePassLogger.d(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));

	}

	@Override
	public void innerAsyncSetupDlg(Bundle bundle){
		OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
		OnePassLogger.i(LOG_TAG, PatternLockStrings.decode(""), new StringBuilder().append(PatternProcessor.decode(""))
				.append(bundle)
				.toString());
		lockManager.setAddInfo(bundle);

		String keyId = bundle.getString(PATTERNHELPER_BIOKEYID);
		lockManager.setKeyID(keyId);

		// Initialises LockManager with the helper's mode before the registration screen (mode 4)
		// is launched.
		lockManager.init(this.mode);

		Intent intent;
		intent = new Intent(m_context, PatternAuthActivity.class);
		intent.putExtra(PatternLockStrings.decode(""), 4);
		intent.putExtra(PatternProcessor.decode(""), bundle);
		launchActivity(intent);

		OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));

	}

	@Override
	public boolean innerIsEnrollment(Bundle bundle){
		OnePassLogger.d(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
		OnePassLogger.i(LOG_TAG, PatternProcessor.decode(""), new StringBuilder().append(PatternLockStrings.decode(""))
				.append(bundle)
				.toString());
		lockManager.setAddInfo(bundle);

		boolean isRegistered = false;

		String keyId = bundle.getString(PATTERNHELPER_BIOKEYID);
		lockManager.setKeyID(keyId);

		if (!lockManager.isRegistered()) {
			OnePassLogger.i(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
		} else {
			OnePassLogger.i(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
			isRegistered = true;
		}

		OnePassLogger.d(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));

		return isRegistered;
	}

	@Override
	public boolean patternResult(int type, byte[] ret, int resultCode, Bundle bundle) {
		OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
		OnePassLogger.i(LOG_TAG, PatternLockStrings.decode(""), new StringBuilder().append(PatternProcessor.decode(""))
				.append(type)
				.append(PatternLockStrings.decode(""))
				.append(resultCode)
				.toString());
		OnePassLogger.i(LOG_TAG, PatternProcessor.decode(""), new StringBuilder().append(PatternLockStrings.decode(""))
				.append(bundle)
				.toString());

		boolean bRetVal = false;

		if (type < 0) {
			OnePassLogger.w(LOG_TAG, PatternProcessor.decode(""), new StringBuilder().append(PatternLockStrings.decode(""))
					.append(type)
					.toString());
		} else {

			switch (type) {
				case 5:
					OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
					try {
						// No bytes for an authentication result is reported as failure and leaves
						// the return value false.
						if (ret == null) {
							OnePassLogger.w(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
							Bundle retBundle = new Bundle();
							retBundle.putInt(PATTERNHELPER_RESULT, PATTERNHELPER_FAIL);
							Message msg = m_handler.obtainMessage();
							msg.setData(retBundle);
							m_handler.sendMessage(msg);
						} else {
							Bundle retBundle = new Bundle();
							retBundle.putInt(PATTERNHELPER_RESULT, PATTERNHELPER_SUCCESS);
							retBundle.putByteArray(PatternLockStrings.decode(""), ret);

							Message msg = m_handler.obtainMessage();
							msg.setData(retBundle);
							m_handler.sendMessage(msg);

							bRetVal = true;
						}
					}
					catch (Exception ex) {
						OnePassLogger.e(LOG_TAG, PatternProcessor.decode(""), new StringBuilder().append(PatternLockStrings.decode(""))
								.append(ex.getMessage())
								.toString());
					}
					break;
				case 3:
					OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
					// Type 3 posts PATTERNHELPER_CANCEL; the method still returns false.
					try {
						Message msg = m_handler.obtainMessage();

						Bundle retBundle = new Bundle();
						retBundle.putInt(PATTERNHELPER_RESULT, PATTERNHELPER_CANCEL);
						msg.setData(retBundle);
						m_handler.sendMessage(msg);
					} catch (Exception ex) {
						OnePassLogger.e(LOG_TAG, PatternLockStrings.decode(""), new StringBuilder().append(PatternProcessor.decode(""))
								.append(ex.getMessage())
								.toString());
					}
					break;
				case 4:
					OnePassLogger.d(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
					try {
						Bundle retBundle = new Bundle();
						retBundle.putInt(PATTERNHELPER_RESULT, PATTERNHELPER_SUCCESS);
						// Unlike type 5, the bytes are attached without a null check and success
						// is always reported.
						retBundle.putByteArray(PatternProcessor.decode(""), ret);

						Message msg = m_handler.obtainMessage();
						msg.setData(retBundle);
						m_handler.sendMessage(msg);

						bRetVal = true;
					} catch (Exception ex) {
						OnePassLogger.e(LOG_TAG, PatternLockStrings.decode(""), new StringBuilder().append(PatternProcessor.decode(""))
								.append(ex.getMessage())
								.toString());
					}
					break;
				case 2:
					OnePassLogger.d(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
					try {
						Message msg = m_handler.obtainMessage();
						Bundle retBundle = new Bundle();

						if (bundle != null) {
							// When the incoming bundle came from a mode-7 request, that same
							// bundle is sent with the code 200241 added. Otherwise only the code
							// and the lock status string are copied into a fresh bundle.
							if (bundle.getInt(PatternProcessor.decode(""),-1)==7){
								bundle.putInt(PATTERNHELPER_RESULT, 200241);
							}
							else{
								retBundle.putInt(PATTERNHELPER_RESULT, 200241);
								retBundle.putString(PATTERNHELPER_LOCKSTATUSINFO, bundle.getString(PATTERNHELPER_LOCKSTATUSINFO));
								bundle=retBundle;
							}
						} else {
							retBundle.putInt(PATTERNHELPER_RESULT, 200241);
							bundle=retBundle;
						}

						msg.setData(bundle);
						m_handler.sendMessage(msg);
						OnePassLogger.i(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));

						bRetVal = true;
					}
					catch (Exception ex) {
						OnePassLogger.e(LOG_TAG, PatternLockStrings.decode(""), new StringBuilder().append(PatternProcessor.decode(""))
								.append(ex.getMessage())
								.toString());
					}
					break;
				default:
					OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
					// Forwards resultCode as given, e.g. the 200243 sent by
					// startAuthWithLockStatus for a non-zero lock status.
					Message msg = m_handler.obtainMessage();
					Bundle retBundle = new Bundle();
					retBundle.putInt(PATTERNHELPER_RESULT, resultCode);
					msg.setData(retBundle);
					m_handler.sendMessage(msg);
					break;
			}

			// Set after every non-negative type, even when the branch caught an exception and
			// posted nothing.
			lockManager.setSendResult(true);

			OnePassLogger.d(LOG_TAG, PatternLockStrings.decode(""), PatternProcessor.decode(""));
			return bRetVal;
		}

		OnePassLogger.d(LOG_TAG, PatternProcessor.decode(""), PatternLockStrings.decode(""));
		return bRetVal;
	}
}
