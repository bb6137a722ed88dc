/*
 * Runs a fingerprint check for a caller that starts this activity with a request code and a
 * ResultReceiver, and sends the outcome back as a result bundle. onCreate checks the device and
 * the intent, then doProcess calls startAuth, which prepares an HmacSHA256 Mac from an Android
 * Keystore key (creating the key if it is absent) and shows a
 * FingerprintAuthenticationDialogFragment holding that Mac as its CryptoObject. The dialog calls
 * back through FingerPrintInterface: onOk computes the MAC over a fixed message, while onCancel,
 * onLockout and the error methods report a code. Every outcome goes through doFinish, which hands
 * the bundle to the receiver once and closes the activity.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.security.keystore.KeyGenParameterSpec;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.oms.auth.AuthChange;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * The class uses API 23 fingerprint and keystore classes directly, so callers must only start it
 * where those exist; isEnableOSFinger is the runtime guard in onCreate.
 */
@SuppressLint("NewApi")
public class FingerMainActivity extends ASMSuperProcessorActivity implements FingerPrintInterface
{
	/**
	 * Tag passed as the first argument to every OnePassLogger call.
	 */
	private final String CLASS_NAME = "FingerMainActivity";
	/**
	 * Tag under which the fingerprint dialog fragment is shown through the fragment manager.
	 */
	private final String DIALOG_FRAGMENT_TAG = "myFragment";
	/**
	 * Set in onCreate and reloaded before each use in initCipher, createKey and deleteKey.
	 */
	private KeyStore mKeyStore;
	private KeyGenerator mKeyGenerator;
	Button okButton;
	/**
	 * Holds the HMAC output from onOk, not an encrypted form of MESSAGE.
	 */
	byte[] mEncryptedMessage;
	Button deleteKeyButton;
	/**
	 * Initialised by initCipher with the keystore key; the dialog gets it wrapped in a
	 * CryptoObject, and onOk finishes it after the fingerprint is accepted.
	 */
	private Mac mMac;
	/**
	 * Created anew on each startAuth call and cleared by doFinish; onPause, onOk and
	 * onWindowFocusChanged check it for null first.
	 */
	private FingerprintAuthenticationDialogFragment mFragment;
	private KeyguardManager mKeyguardManager;
	private FingerprintManager mFingerprintManager;
	/**
	 * Fixed input to the MAC in onOk; its bytes come from String.getBytes with the platform
	 * default charset.
	 */
	private final String MESSAGE = "secret message11";
	/**
	 * Keystore alias of the MAC key; onCreate may replace it with the caller's wrap_key extra, so
	 * each wrap key has its own alias.
	 */
	private String KEY_NAME = "RAON_MFiNGER_WARP";
	/**
	 * Request code from the "req" extra; only 1 and 2 start authentication, and onOk sends a
	 * result only when it is not -1.
	 */
	int mCurrentRequest = -1;
	/**
	 * Allows one retry after a failing MAC computation in onOk; doProcess resets it, but startAuth
	 * does not.
	 */
	private boolean mIsAuthFail = false;
	/**
	 * Set from the "receiver" extra and cleared after the first delivered result, so later
	 * doFinish calls only log.
	 */
	private ResultReceiver mResultReceiver = null;
	private String[] mOnScreenList = null;
	/**
	 * Shared design singleton whose view id, if positive, replaces the default layout in
	 * setCustomTheme.
	 */
	private OMSFingerPrintDesign mFingerPrintDesign = null;

	/**
	 * Delivers a result. The Intent is only a carrier: its extras, which hold the "data" bundle,
	 * are sent with the DIALOG_RESULT code.
	 */
	private void doFinish(Intent paramIntent)
	{
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		// Without a receiver nothing is sent and the activity is not finished, so it stays open.
		if (this.mResultReceiver == null)
		{
			OnePassLogger.w(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		}
		else
		{
			this.mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, paramIntent.getExtras());
			// Clearing the receiver makes this the only result sent; a later call, for instance
			// onCancel after an error, falls into the branch above.
			this.mFragment = null;
			this.mResultReceiver = null;
			finish();
		}
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
	}

	/**
	 * Starts the flow only for request codes 1 and 2; any other code, including the default -1,
	 * leaves the activity open with no dialog and no result.
	 */
	private void doProcess()
	{
		OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
		this.mIsAuthFail = false;
		if ((this.mCurrentRequest == 1) || (this.mCurrentRequest == 2))
			startAuth();
		OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
	}

	/**
	 * Loads the keystore and initialises mMac with the key under KEY_NAME. It returns 0 when
	 * ready, 1 when the key is missing or one of the listed keystore or crypto exceptions is
	 * thrown, and 255 for any other exception; startAuth creates a new key only on 1.
	 */
	@TargetApi(23)
	private int initCipher()
	{
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		try 
		{
			this.mKeyStore.load(null);
			// The provider name comes from AuthChange.unscramble and must be a provider that can
			// use keystore keys.
			this.mMac = Mac.getInstance("HmacSHA256", AuthChange.unscramble(""));
			// The key has no password, so null is passed; a missing alias gives null, not an
			// exception.
			SecretKey localSecretKey = (SecretKey)this.mKeyStore.getKey(this.KEY_NAME, null);
			if (localSecretKey == null)
			{
				OnePassLogger.w(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
				OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
				return 1;
			}
			// The key requires user authentication, so init only binds the key here; the MAC is
			// produced after the fingerprint check, in onOk.
			this.mMac.init(localSecretKey);
			OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
			return 0;
		}
		catch (KeyStoreException localKeyStoreException)
		{
			OnePassLogger.e(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble("") + localKeyStoreException.getMessage());
			OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
			return 1;
		}
		catch (CertificateException localCertificateException)
		{
			OnePassLogger.e(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble("") + localCertificateException.getMessage());
			OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
			return 1;
		}
		catch (UnrecoverableKeyException localUnrecoverableKeyException)
		{
			OnePassLogger.e(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble("") + localUnrecoverableKeyException.getMessage());
			OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
			return 1;
		}
		catch (IOException localIOException)
		{
			OnePassLogger.e(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble("") + localIOException.getMessage());
			OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
			return 1;
		}
		catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
		{
			OnePassLogger.e(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble("") + localNoSuchAlgorithmException.getMessage());
			OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
			return 1;
		}
		catch (InvalidKeyException localInvalidKeyException)
		{
			OnePassLogger.e(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble("") + localInvalidKeyException.getMessage());
			OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
			return 1;
		}
		catch (ProviderException localProviderException)
		{
			OnePassLogger.e(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble("") + localProviderException.getMessage());
			OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
			return 1;
		}
		catch (Exception localException)
		{
			OnePassLogger.e(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble("") + localException.getMessage());
			OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
			// unexpected failure, distinct from a missing or invalid key
			return 255;
		}
	}

	/**
	 * True only when the FingerprintManager service exists and reports fingerprint hardware;
	 * enrolled fingerprints are checked later in onCreate.
	 */
	@TargetApi(23)
	private boolean isEnableOSFinger(Context paramContext)
	{
		OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
		FingerprintManager localFingerprintManager = (FingerprintManager)paramContext.getSystemService(FingerprintManager.class);
		if (localFingerprintManager != null)
		{
			OnePassLogger.i(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
			if (localFingerprintManager.isHardwareDetected())
			{
				OnePassLogger.i(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
				OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
				return true;
			}
		}
		OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
		return false;
	}

	/**
	 * Chooses the theme from the layout's look: it inflates the design's custom view if its id is
	 * positive, else a layout found by name, then checks a LinearLayout inside it.
	 */
	private void setCustomTheme()
	{
		OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
		View localView1 = ((LayoutInflater)getSystemService(RegisterIn.decryptString(""))).inflate(this.mFingerPrintDesign.getFingerPrintView() > 0 ? this.mFingerPrintDesign.getFingerPrintView() : getResourceId(AuthChange.unscramble(""), RegisterIn.decryptString("")), null);
		View localView2 = (LinearLayout) localView1.findViewById(getResourceId(AuthChange.unscramble(""), RegisterIn.decryptString("")));
		if (localView2 != null)
		{
			Drawable localDrawable = localView2.getBackground();
			// Only a plain colour background is compared; other drawables or a missing view keep
			// the current theme.
			if ((localDrawable instanceof ColorDrawable))
			{
				int i = ((ColorDrawable)localDrawable).getColor();
				Color.parseColor(AuthChange.unscramble(""));
				int k = Color.parseColor(RegisterIn.decryptString(""));
				// The theme changes only when the background colour equals the parsed colour
				// exactly, alpha included.
				if (i == k)
				{
					setTheme(getResourceId(AuthChange.unscramble(""), RegisterIn.decryptString("")));
				}
			}
		}
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
	}

	/**
	 * Generates a fresh HmacSHA256 key under KEY_NAME in the keystore set in onCreate, replacing
	 * any key under that alias. It returns true on success; on failure it reports 200244 with the
	 * exception text through passError, which ends the activity, and returns false.
	 */
	public boolean createKey()
	{
		OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
		try 
		{
			this.mKeyStore.load(null);
			this.mKeyGenerator = KeyGenerator.getInstance("HmacSHA256", RegisterIn.decryptString(""));
			// Purpose 4 is KeyProperties.PURPOSE_SIGN, which fits the MAC; requiring user
			// authentication means the key works only through a fingerprint-confirmed
			// CryptoObject.
			KeyGenParameterSpec.Builder localBuilder = new KeyGenParameterSpec.Builder(this.KEY_NAME, 4).setUserAuthenticationRequired(true);
			// From API 24 on, enrolling a new fingerprint invalidates the key, so a later
			// initCipher fails and startAuth sees a non-zero code.
			if (Build.VERSION.SDK_INT >= 24)
				localBuilder.setInvalidatedByBiometricEnrollment(true);
			this.mKeyGenerator.init(localBuilder.build());
			this.mKeyGenerator.generateKey();
			OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
			return true;
		}
		catch (Exception localException)
		{
			OnePassLogger.e(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString("") + localException.getMessage());
			passError(200244, localException.toString());
		}
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		return false;
	}

	/**
	 * Sends resultCode 1, the same cancel result as onCancel.
	 */
	public void dailogCancelEvent()
	{
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		Intent localIntent = new Intent();
		Bundle localBundle = new Bundle();
		localBundle.putInt("resultCode", 1);
		localIntent.putExtra("data", localBundle);
		doFinish(localIntent);
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
	}

	/**
	 * Removes the key under KEY_NAME, so the next startAuth finds it missing and creates a new
	 * one; a failure here ends the activity through passError with code -1.
	 */
	public void deleteKey()
	{
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		try
		{
			this.mKeyStore.load(null);
			this.mKeyStore.deleteEntry(this.KEY_NAME);
		}
		catch (Exception localException)
		{
			OnePassLogger.e(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString("") + localException.getMessage());
			passError();
		}
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
	}

	/**
	 * The arguments are (type, name), reversed into getIdentifier(name, type, package); an unknown
	 * name gives 0.
	 */
	@Override
	public int getResourceId(String paramString1, String paramString2)
	{
		return getResources().getIdentifier(paramString2, paramString1, getPackageName());
	}

	/**
	 * Sends resultCode -3 for a missing key through doFinish.
	 */
	public void keyNotFoundError()
	{
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		Intent localIntent = new Intent();
		Bundle localBundle = new Bundle();
		localBundle.putInt("resultCode", -3);
		localIntent.putExtra("data", localBundle);
		doFinish(localIntent);
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
	}

	/**
	 * The base class handles back first, so the logging runs after that.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
	}

	/**
	 * Cancel result, resultCode 1, for the dialog and for onClickCancel, onPause and the second
	 * failure in onOk.
	 */
	@Override
	public void onCancel()
	{
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		Intent localIntent = new Intent();
		Bundle localBundle = new Bundle();
		localBundle.putInt("resultCode", 1);
		localIntent.putExtra("data", localBundle);
		doFinish(localIntent);
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
	}

	/**
	 * Click handler with a View parameter, so it can be bound from a layout; it does the same as
	 * onCancel.
	 */
	public void onClickCancel(View paramView)
	{
		onCancel();
	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration)
	{
		super.onConfigurationChanged(paramConfiguration);
	}

	/**
	 * Reads the caller's request code, receiver and on-screen string list first, so passError can
	 * reach the receiver if a later check fails. The checks run in order: fingerprint hardware,
	 * keyguard service, fingerprint service, then after the theme and keystore setup, enrolled
	 * fingerprints; the first failing check ends the activity with code -1.
	 */
	@Override
	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		setContentView(getResourceId(AuthChange.unscramble(""), RegisterIn.decryptString("")));
		this.mCurrentRequest = getIntent().getIntExtra("req", -1);
		this.mResultReceiver = ((ResultReceiver)getIntent().getParcelableExtra("receiver"));
		this.mOnScreenList = getIntent().getStringArrayExtra(AuthChange.unscramble(""));
		this.mFingerPrintDesign = OMSFingerPrintDesign.getInstance();
		if (!isEnableOSFinger(this))
		{
			OnePassLogger.w(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
			passError();
			OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
		}
		else if ((this.mKeyguardManager = ((KeyguardManager)getSystemService(RegisterIn.decryptString("")))) == null)
		{
			OnePassLogger.w(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
			passError();
			OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		}
		else if ((this.mFingerprintManager = (FingerprintManager)getSystemService(AuthChange.unscramble(""))) == null)
		{
			OnePassLogger.w(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
			passError();
			OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
		}
		else
		{
			setCustomTheme();
			try
			{
				this.mKeyStore = KeyStore.getInstance(RegisterIn.decryptString(""));
			}
			catch (Exception localException)
			{
				OnePassLogger.e(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString("") + localException.getMessage());
				passError();
			}
			if (!this.mFingerprintManager.hasEnrolledFingerprints())
			{
				OnePassLogger.e(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
				passError();
			} 
			else
			{
				// The wrap_key extra is used as the alias only when the aaid bytes name a
				// private-certificate authenticator by ASMUtility; otherwise the default alias
				// stays.
				byte[] localBytes = getIntent().getByteArrayExtra("aaid");
				if (localBytes != null)
				{
					// The aaid bytes are decoded with the platform default charset.
					String str = new String(localBytes);
					if (ASMUtility.isPrivateCertAuthnr(str))
					{
						getIntent();
						String strG = getIntent().getStringExtra("wrap_key");
						if (strG != null)
						{
							OnePassLogger.i(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
							this.KEY_NAME = strG;
						}
					}
				}
				doProcess();
			}
			OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		}
	}

	/**
	 * Returns true with no items added, so the menu shows nothing.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu)
	{
		return true;
	}

	/**
	 * Sends resultCode 200243 when the dialog reports a fingerprint lockout.
	 */
	@Override
	public void onLockout()
	{
		OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
		Intent localIntent = new Intent();
		Bundle localBundle = new Bundle();
		localBundle.putInt("resultCode", 200243);
		localIntent.putExtra("data", localBundle);
		doFinish(localIntent);
		OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
	}

	/**
	 * Called after a fingerprint match; the key can now be used, so doFinal on the
	 * fingerprint-bound Mac gives the result. Success sends resultCode 0 with the MAC bytes; a
	 * ProviderException drops the key and sends -2; any other exception is retried once, then
	 * cancelled.
	 */
	@Override
	public void onOk()
	{
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		Intent localIntent = new Intent();
		Bundle localBundle = new Bundle();
		try
		{
			this.mEncryptedMessage = this.mMac.doFinal(MESSAGE.getBytes());
		}
		catch (ProviderException localProviderException)
		{
			OnePassLogger.e(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString("") + localProviderException.getMessage());
			try
			{
				if(mKeyStore.containsAlias(KEY_NAME))
					deleteKey();
			}
			catch (Exception localException1)
			{
				OnePassLogger.e(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString("") + localProviderException.getMessage());
				passError();
			}
			if (this.mCurrentRequest != -1)
			{
				localBundle.putInt("resultCode", -2);
				localIntent.putExtra("data", localBundle);
				this.mFragment = null;
				doFinish(localIntent);
			}
			OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
			return;
		}
		catch (Exception localException2)
		{
			OnePassLogger.e(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString("") + localException2.getMessage());
			if (this.mIsAuthFail)
			{
				OnePassLogger.i(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
				onCancel();
			} 
			else
			{
				this.mIsAuthFail = true;
				if(this.mFragment != null)
				{
					if(this.mFragment.isVisible() == false)
						startAuth();
				}
			}
			OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
			return;
		}
		// With the default request code -1, no result is sent and the activity stays open.
		if (this.mCurrentRequest != -1)
		{
			localBundle.putInt("resultCode", 0);
			localBundle.putByteArray(AuthChange.unscramble(""), this.mEncryptedMessage);
			localIntent.putExtra("data", localBundle);
			doFinish(localIntent);
		}
		OnePassLogger.d(this.CLASS_NAME, RegisterIn.decryptString(""), AuthChange.unscramble(""));
	}

	/**
	 * Leaving the screen while the dialog is up counts as cancel: the dialog is dismissed and
	 * resultCode 1 is sent.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		if ((this.mFragment != null) && (this.mFragment.isVisible()))
		{
			boolean bool = true;
			// When the fragment has a dialog that is not showing, the method returns early and
			// cancels nothing; with no dialog at all it still cancels.
			if (this.mFragment.getDialog() != null)
				bool = this.mFragment.getDialog().isShowing();
			if (bool == false)
				return;
			this.mFragment.dismiss();
			onCancel();
		}
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
	}

	/**
	 * Keeps the fingerprint icon animation in step with focus, and only while the dialog and its
	 * UI helper exist.
	 */
	@Override
	public void onWindowFocusChanged(boolean paramBoolean)
	{
		super.onWindowFocusChanged(paramBoolean);
		if ((this.mFragment != null) && (this.mFragment.getFingerprintUiHelper() != null))
			if (paramBoolean)
			{
				this.mFragment.getFingerprintUiHelper().startIconAnimation();
			} 
			else
			{
				this.mFragment.getFingerprintUiHelper().stopIconAnimation();
			}
	}

	/**
	 * Generic failure: resultCode -1 and an empty message.
	 */
	public void passError()
	{
		passError(-1, "");
	}

	/**
	 * Builds the error bundle with resultCode set to the given code, and adds resultMsg only when
	 * OPByteUtils.isEmpty reports the message non-empty; createKey uses this to pass 200244 with
	 * the exception text.
	 */
	@Override
	public void passError(int paramInt, String paramString)
	{
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		OnePassLogger.i(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString("") + paramInt);
		Intent localIntent = new Intent();
		Bundle localBundle = new Bundle();
		localBundle.putInt("resultCode", paramInt);
		if (!OPByteUtils.isEmpty(paramString))
			localBundle.putString("resultMsg", paramString);
		localIntent.putExtra("data", localBundle);
		doFinish(localIntent);
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
	}

	/**
	 * Prepares and shows the fingerprint dialog. Example: on the first run the key is missing, so
	 * initCipher returns 1, createKey makes the key, the second initCipher returns 0 and the
	 * dialog is shown; if that second call is not 0, or the first returns 255, wrapKeyError sends
	 * -2.
	 */
	public void startAuth()
	{
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		// The fingerprint service is fetched again here, so the dialog gets the current manager
		// even when startAuth is called again from onOk.
		this.mFingerprintManager = ((FingerprintManager)getSystemService(AuthChange.unscramble("")));
		try
		{
			this.mKeyGenerator = KeyGenerator.getInstance("HmacSHA256", RegisterIn.decryptString(""));
		}
		catch (Exception localException1)
		{
			OnePassLogger.e(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString("") + localException1.getMessage());
			passError();
		}
		this.mFragment = new FingerprintAuthenticationDialogFragment();
		this.mFragment.setFingerprintManager(this.mFingerprintManager);
		int k = initCipher();
		OnePassLogger.i(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString("") + k);
		if (k != 0)
		{
			if (k == 1)
			{
				if (!createKey())
				{
					OnePassLogger.w(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
				}
				else if (initCipher() != 0)
				{
					OnePassLogger.e(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
					wrapKeyError();
				}
				else
				{
					OnePassLogger.i(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
					// The Mac goes into a CryptoObject so that a fingerprint match unlocks the
					// authentication-bound key for onOk.
					this.mFragment.setCryptoObject(new FingerprintManager.CryptoObject(this.mMac));
					this.mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_AUTH);
					this.mFragment.setOnScreenList(this.mOnScreenList);
					// The dialog cannot be dismissed by touch or back; it ends only through its
					// own callbacks or onPause.
					this.mFragment.setCancelable(false);
					this.mFragment.show(getFragmentManager(), this.DIALOG_FRAGMENT_TAG);
				}
			}
			else
			{
				OnePassLogger.e(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString("") + k);
				wrapKeyError();
			}
		}
		else
		{
			OnePassLogger.i(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
			this.mFragment.setCryptoObject(new FingerprintManager.CryptoObject(this.mMac));
			this.mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_AUTH);
			this.mFragment.setOnScreenList(this.mOnScreenList);
			this.mFragment.setCancelable(false);
			this.mFragment.show(getFragmentManager(), this.DIALOG_FRAGMENT_TAG);
		}
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
	}

	/**
	 * Sends resultCode -2 when the MAC key cannot be made ready, the same code onOk uses after a
	 * ProviderException.
	 */
	public void wrapKeyError()
	{
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
		Intent localIntent = new Intent();
		Bundle localBundle = new Bundle();
		localBundle.putInt("resultCode", -2);
		localIntent.putExtra("data", localBundle);
		doFinish(localIntent);
		OnePassLogger.d(this.CLASS_NAME, AuthChange.unscramble(""), RegisterIn.decryptString(""));
	}
}
