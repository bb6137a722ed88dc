/*
 * Runs a pattern-lock input screen that configures its pattern view from the launching intent's
 * extras, checks a license, and turns a finished pattern into encrypted result data. onCreate
 * builds the cipher and view data, registers this activity as the pattern listener, and applies
 * colors, sizes and timing. onPatternDetected then either shows a too-short stage or calls
 * completeInput. completeInput builds the result with buildResultIntent and either passes it to a
 * registered action listener or returns it with RESULT_OK. The viewData and cipher fields are set
 * only in onCreate when extras exist, and the listener callbacks read them.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.quarira.transkey.CipherStrings;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyUtils;
import com.quarira.transkey.TransKeyViewData;
import com.quarira.transkey.Utils;
import com.quarira.transkey.crypto.RsaEncryptor;
import com.quarira.transkey.crypto.TransKeyProvider;
import com.quarira.transkey.pattern.zhanghai.BasePatternActivity;
import com.quarira.transkey.pattern.zhanghai.DelayedStartThread;
import com.quarira.transkey.pattern.zhanghai.PatternCell;
import com.quarira.transkey.pattern.zhanghai.DisplayMode;
import com.quarira.transkey.pattern.zhanghai.OnPatternListener;
import com.quarira.transkey.pbkdf.KeyStrings;
import com.quarira.transkey.sha.HmacHasher;
import com.quarira.transkey.util.KeyboardProvider;
import com.quarira.transkey.util.LogUtil;
import com.quarira.transkey.util.PatternType;
import com.quarira.transkey.util.SecureRandomSource;

import java.util.List;

public class TransKeyPatternActivity extends BasePatternActivity implements
		OnPatternListener {

	private final String		logTag	= getClass().getSimpleName();

    /**
     * The first user-defined result code, separate from RESULT_OK and RESULT_CANCELED, so the
     * caller can tell this exit apart from a cancel.
     */
    public static final int RESULT_BACK = RESULT_FIRST_USER + 0;

	TransKeyViewData			viewData;
	TransKeyCipher				cipher;

	/**
	 * Masks uiMode down to its night-mode bits, so onCreate can compare the result directly with
	 * UI_MODE_NIGHT_YES.
	 */
	public static int getUIMode(Context context) {
		return context.getResources().getConfiguration().uiMode
				& Configuration.UI_MODE_NIGHT_MASK;
	}

	protected void finishCancelled() {
        setResult(RESULT_BACK);
		finish();
	}

	/**
	 * With an action listener registered, the activity stays open and the listener decides what
	 * happens; otherwise it ends with RESULT_CANCELED.
	 */
	protected void notifyCancelled() {
		ITransKeyActionListener listener = viewData.actionListener;
		if (null != listener) {
			listener.cancel(null);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Reads the cipher and view data back from the pattern view, so onCreate must have set both on
	 * it first.
	 */
	private Intent buildResultIntent() {
		Intent intent = new Intent();

		CipherStrings cipher = patternView.getTransKeyCipher();
		TransKeyViewData tkViewData = patternView.getTransKeyViewData();

		intent.putExtra("mTK_secureKey", cipher.getSecureKey());
		intent.putExtra("mTK_dataLength", tkViewData.dataLength);

		String cipherData = CipherStrings
				.asHexString(tkViewData.cipherData);
		intent.putExtra("mTK_cipherData", cipherData);
		byte[] secureKey = cipher.getSecureKey();

		// Keys the HMAC with the secure key over the lowercased hex text; its hex form is prefixed
		// to the cipher data in mTK_cipherDataEx so a receiver can check it.
		byte[] hmac = HmacHasher.computeHmac(cipherData.toLowerCase(),
				secureKey, 16);
		String checkSum = CipherStrings.asHexString(hmac);
		String cipherDataEx = new StringBuilder(checkSum).append(
				cipherData).toString();
		intent.putExtra("mTK_cipherDataEx", cipherDataEx);

		String secureData = new StringBuilder(
				TransKeyProvider.decodeString("")).append(
				CipherStrings.asHexString(cipher.getSecureKey())).append(
				CipherStrings.asHexString(tkViewData.cipherData)).toString();
		intent.putExtra("mTK_secureData", secureData);

		String secureDataWithTimestamp = new StringBuilder(KeyStrings.decodeString("")).append(
				cipher.getEncHexTimestamp()).append(secureData).toString();
		intent.putExtra("mTK_secureDataWithTimestamp",
				secureDataWithTimestamp);

		// The two RSA extras are added only when a non-empty public key was supplied; otherwise
		// the intent lacks them.
		if ((null != tkViewData.rsaPublicKey)
				&& (!tkViewData.rsaPublicKey.equals(""))) {
			String data_format = RsaEncryptor.encrypt(
					tkViewData.rsaPublicKey, cipherDataEx, secureKey);
			intent.putExtra("mTK_rsa_data_format", data_format);
			String data_format_with_timestamp = new StringBuilder(
					TransKeyProvider.decodeString("")).append(cipher
					.getEncHexTimestamp()).append(data_format).toString();
			intent.putExtra("mTK_rsa_data_format_with_timestamp",
					data_format_with_timestamp);
		}

		// pad the cipher data with encrypted blocks up to the maximum length
		if ((tkViewData.dataLength > 0)
				&& (tkViewData.dataLength < tkViewData.maxDataLength)) {
			// Example: dataLength 4 and maxDataLength 9 give 5 padding blocks of 16 bytes, each
			// adding 32 hex characters to cipherData. With dataLength 0, or already at the
			// maximum, no padding is added.
			int iteration = tkViewData.maxDataLength - tkViewData.dataLength;
			for (int i = 0; i < iteration; i++) {
				// Each block is two zero bytes followed by 14 bytes, which are random when
				// useRandomPadding is set and left at Java's default zeros otherwise.
				byte[] paddingData = new byte[16];
				paddingData[0] = 0x00;
				paddingData[1] = 0x00;
				if (tkViewData.useRandomPadding) {
					SecureRandomSource sr = SecureRandomSource.getInstance();
					byte[] rnd = new byte[14];
					sr.nextBytes(rnd);
					System.arraycopy(rnd, 0, paddingData, 2, 14);
				} else {
					byte[] rnd = new byte[14];
					System.arraycopy(rnd, 0, paddingData, 2, 14);
				}
				byte[] encryptedData = cipher.encryptData(
						paddingData, 16);
				String encryptedHexData = Utils
						.byteArrayToHex(encryptedData);
				cipherData = new StringBuilder(cipherData).append(
						encryptedHexData).toString();
			}
		}

		// Recomputed over the padded text so the padded variant has its own checksum;
		// mTK_cipherData was stored before padding and stays unpadded.
		byte[] hmac2 = HmacHasher.computeHmac(
				cipherData.toLowerCase(), secureKey, 16);
		String checkSum2 = CipherStrings.asHexString(hmac2);
		String cipherDataExPadding = new StringBuilder(checkSum2).append(
				cipherData).toString();
		intent.putExtra("mTK_cipherDataExPadding", cipherDataExPadding);

		return intent;
	}

	/**
	 * A listener receives the result while the activity stays open; without one the result goes
	 * back through setResult.
	 */
	protected void completeInput() {
		Intent intent = buildResultIntent();

		ITransKeyActionListener listener = viewData.actionListener;
		if (null != listener) {
			listener.done(buildResultIntent());
		} else {
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	protected boolean isInStealthMode() {
	    // the view data setting applied in onCreate takes precedence
		return false;
	}
	
	/**
	 * Accepts every pattern; length is checked separately in onPatternDetected against resourceId.
	 */
	protected boolean isPatternValid(List<PatternCell> pattern) {
        return true;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set here from isInStealthMode, then replaced by the view data's value further down when
		// extras are present.
		patternView.setInStealthMode(isInStealthMode());
		patternView.setOnPatternListener(this);
		confirmButton.setContentDescription(TransKeyProvider.decodeString(""));
		confirmButton.setOnClickListener(new PatternActivityClickListener (this));

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The algorithm name selects the cipher, and the key comes from setSecureKeyWithPBKDF
			// with an iteration count that defaults to 0 when the extra is missing.
			String algorithm = extras.getString("mTK_cryptAlgorithm");
			cipher = new TransKeyCipher(algorithm);
			
			byte[] secureKey = extras.getByteArray("mTK_secureKey");
			byte[] transKey = extras.getByteArray("");
			byte[] salt = extras.getByteArray("");
			int iterationCount = extras.getInt("mTK_Pbkdf_initalVector", 0);
			cipher.setSecureKeyWithPBKDF(secureKey, transKey, salt, iterationCount);

			viewData = new TransKeyViewData(extras);
			// Night-mode overrides for the pattern and title colors below apply only when the
			// device is in night mode and supportDarkMode is set.
			viewData.uiMode = getUIMode(appContext);
			patternView.setTransKeyViewData(viewData);
			patternView.setTalkBack(viewData.talkBack);
			patternView.setTransKeyCipher(cipher);
			if (viewData.uiMode == Configuration.UI_MODE_NIGHT_YES
					&& viewData.supportDarkMode) {
				viewData.patternRegularColor = Color
						.parseColor(KeyStrings.decodeString(""));
			}

			patternView.setPatternColor(viewData.patternRegularColor,
					viewData.patternErrorColor, viewData.patternSuccessColor,
					viewData.patternDotColor, viewData.patternLineColor);
			patternView.setInStealthMode(viewData.inStealthMode);
			patternView.setDotSizeRatio(viewData.dotSizeRatio);
			patternView.setLineSizeRatio(viewData.lineSizeRatio);
			patternView.setHitFactor(viewData.hitFactor);

			// Copies settings into base-class fields; resourceId holds the minimum pattern size
			// that onPatternDetected compares against.
			clearDelayMs = viewData.clearDelayMs;
			resourceId = viewData.minPatternSize;
			hintText = viewData.hintText;
			headerId = viewData.headerId;
			titleId = viewData.titleColor;
			textColor = viewData.textColor;

			titleView.setText(hintText);
			if (viewData.uiMode == Configuration.UI_MODE_NIGHT_YES
					&& viewData.supportDarkMode) {
				titleId = Color.parseColor(TransKeyProvider.decodeString(""));
			}
			titleView.setTextColor(titleId);

			if (viewData.useAnimatedIcon) {
				iconView.setBackgroundResource(animationResId);
				AnimationDrawable frameAnimation = (AnimationDrawable) iconView
						.getBackground();
				frameAnimation.start();
			} else {
				int imgResource = appContext.getResources().getIdentifier(
						KeyStrings.decodeString(""), TransKeyProvider.decodeString(""),
						appContext.getPackageName());
				iconView.setBackgroundResource(imgResource);
			}

			KeyboardProvider keyboardProvider = new KeyboardProvider(
					appContext.getApplicationContext(), viewData.licenseKey);
			// A negative code means validation failed: the caller gets an error-message extra, the
			// user sees a toast, and the activity finishes with RESULT_CANCELED after the setup
			// above has already run.
			int resultCode = keyboardProvider.validate(PatternType.PATTERN);

			if (resultCode < 0) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("mTK_errorMessage",
						new StringBuilder(KeyStrings.decodeString("")).append(resultCode)
								.toString());
				setResult(RESULT_CANCELED, resultIntent);
				Toast.makeText(appContext,
						new StringBuilder(TransKeyProvider.decodeString("")).append(resultCode)
								.toString(), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	public void onPatternCellAdded(List<PatternCell> pattern) {
		// Gives feedback once for each cell added, using the amplitude and duration from the view
		// data.
		if (viewData.useVibration) {
			Utils.vibrate(appContext,
					viewData.vibrationAmplitude, viewData.vibrationDuration);
		}
	}

	@Override
	public void onPatternCleared() {
		// Stops any pending delayed clear so it cannot act on a pattern that was already cleared.
		cancelClear();
	}

	@Override
	public void onPatternDetected(List<PatternCell> pattern) {
		// Example: with resourceId 4, a 3-cell pattern moves to the too-short stage, while 4 or
		// more cells complete the input.
		if (pattern.size() < resourceId) {
			TransKeyUtils.announceForAccessibility(patternView, KeyStrings.decodeString(""));
			LogUtil.log(logTag, TransKeyProvider.decodeString(""));
			updateStage(DelayedStartThread.PATTERN_TOO_SHORT);
		} else {
			TransKeyUtils.announceForAccessibility(patternView, KeyStrings.decodeString(""));
			completeInput();
		}
	}

	@Override
	public void onPatternStart() {
		// Cancels a pending clear left from a too-short attempt and resets the display to the
		// normal mode before the new drawing.
		cancelClear();
		patternView.setDisplayMode(DisplayMode.CORRECT);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Only delegates to the base class; nothing extra is saved, so viewData and cipher are
		// rebuilt from the intent in onCreate.
		super.onSaveInstanceState(savedInstanceState);
	}
}
