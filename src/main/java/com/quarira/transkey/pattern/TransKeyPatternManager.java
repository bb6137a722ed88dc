package com.quarira.transkey.pattern;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.AlgorithmStrings;
import com.quarira.transkey.CipherStrings;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyViewData;
import com.quarira.transkey.Utils;
import com.quarira.transkey.crypto.RsaEncryptor;
import com.quarira.transkey.pattern.zhanghai.PatternDisplay;
import com.quarira.transkey.pattern.zhanghai.PatternEventListener;
import com.quarira.transkey.pattern.zhanghai.PatternPoint;
import com.quarira.transkey.sha.HmacHasher;
import com.quarira.transkey.util.Dlog;
import com.quarira.transkey.util.KeyboardProvider;
import com.quarira.transkey.util.LogUtil;
import com.quarira.transkey.util.PatternType;
import com.quarira.transkey.util.SecureRandomSource;

import java.util.List;

/**
 * Manages the pattern keyboard view and builds the encrypted result intent.
 */

public class TransKeyPatternManager implements PatternEventListener {
/**
\brief This attributes indicate the view data.
There is one .
 - viewData : This holds the settings read from the intent.
*/
	protected TransKeyViewData viewData;
/**
\brief This attributes indicate the time.
There detail descroption is next.
 - CLEAR_PATTERN_DELAY_MILLI : This value is pattern clear delay time when it draw on view.
*/
	public static int CLEAR_PATTERN_DELAY_MILLI = 700;
/**
\brief This attributes indicate the listener.
There is one .
 - listener : This indicate steps when action to occur.
*/
	private ITransKeyActionListener listener;
/**
\brief This attributes indicate the contex.
There is one .
 - context : This indicate the context passed to the constructor.
*/
	private Context context;
/**
\brief This attributes indicate added.
There is one .
 - added : Is this pattern view add on parent view than set true.
*/
	private boolean added = false;
/**
\brief This attributes indicate container.
There is one .
 - container : This is parent view that pattern view add to parent view.
*/
	private ViewGroup container;
/**
\brief This attributes indicate for loging.
There is one .
 - logTag : This is for looging.
 * 
 */
	private final String logTag = getClass().getSimpleName();
	/**
\brief This attributes indicate the pattern keyboard view.
There is one .
 - patternView : This indicate the pattern keyboard view.
 */
	TransKeyPatternView patternView;
	/**
\brief This attributes indicate work over status.
There is one .
 - inProgress : This is true while a pattern is being drawn.
 */
	boolean inProgress = false;
	/**
\brief This attributes is called for clear pattern view.
There is one .
 - clearRunnable : This object is pattern clear after some delay time when it draw on view.
 */
	private final Runnable clearRunnable = new PatternManagerClearTask(this);
	/**
	 * Call bakc when pattern click from view.
	 * @param cellPattern This contains pattern that selected.
	 */
	@Override
	public void onPatternDetected(List<PatternPoint> cellPattern) {
		LogUtil.log(logTag, Dlog.xorDecode(""));
		inProgress = false;
		if (cellPattern.size() < viewData.minPatternLength) {
			LogUtil.log(logTag, AlgorithmStrings.decode(""));
			patternView.setDisplayMode(PatternDisplay.WRONG);
			if (listener != null)
				listener.cancel(buildResultIntent());
		} else {
			if (listener != null)
				listener.done(buildResultIntent());
		}
		patternView.postDelayed(clearRunnable, CLEAR_PATTERN_DELAY_MILLI);
	}
	/**
	 * Returns the night mode bits of the current UI mode.
	 * @param context A context
	 * @return This returns the night mode bits of the current UI mode.
	 */
	public static int getUIMode(Context context) {
		int uiMode = context.getResources().getConfiguration().uiMode;
		uiMode &= Configuration.UI_MODE_NIGHT_MASK;
		return uiMode;
	}

	/**
	 * Call bakc when pattern cleared from view.
	 */
	@Override
	public void onPatternCleared() {
		LogUtil.log(logTag, Dlog.xorDecode(""));
	}

	/**
	 * Call bakc when pattern cell added from view.
	 * @param list This contains added cell
	 */
	@Override
	public void onPatternCellAdded(List<PatternPoint> list) {
		LogUtil.log(logTag, AlgorithmStrings.decode(""));
		if (viewData.vibrateEnabled) {
			Utils.vibrate(context, viewData.vibrateStrength, viewData.vibrateMillis);
		}
	}

	/**
	 *  Call bakc when pattern start from view.
	 */
	@Override
	public void onPatternStart() {
		LogUtil.log(logTag, AlgorithmStrings.decode(""));
		inProgress = true;
	}

	/**
	 * Prepares and returns a result intent containing encrypted data.
	 * @return  a result Intent that can be used to indicate success.
	 */
	private Intent buildResultIntent() {
		Intent resultIntent = new Intent();
		CipherStrings transKeyCipher = patternView.getTransKeyCipher();
		TransKeyViewData transKeyViewData = patternView.getTransKeyViewData();
		byte[] tempCipherBytes, hmacBytes;
		String hmacString, hexData, cipherDataEx, secureData;
		// secure key bytes
		tempCipherBytes = transKeyCipher.getSecureKey();
		resultIntent.putExtra("mTK_secureKey", tempCipherBytes);
		resultIntent.putExtra("mTK_dataLength", transKeyViewData.dataLength);
		hexData = CipherStrings.asHexString(transKeyViewData.cipherBytes);
		resultIntent.putExtra("mTK_cipherData", hexData);
	
		// compute HMAC with hash in Key Bytes
		hmacBytes = transKeyCipher.getSecureKey();

		// now string hmac
		hmacString = CipherStrings.asHexString(HmacHasher.hash(hexData.toLowerCase(), hmacBytes, 16));
		cipherDataEx = hmacString + hexData;
		resultIntent.putExtra("mTK_cipherDataEx", cipherDataEx);

		// secure data: key and cipher data
		secureData = Dlog.xorDecode("");
		tempCipherBytes = transKeyCipher.getSecureKey();
		secureData = secureData + CipherStrings.asHexString(tempCipherBytes);
		secureData = secureData
				+ CipherStrings.asHexString(transKeyViewData.cipherBytes);
		resultIntent.putExtra("mTK_secureData", secureData);
		resultIntent.putExtra("mTK_secureDataWithTimestamp", AlgorithmStrings.decode("") + transKeyCipher.getEncHexTimestamp() + secureData);

		if (transKeyViewData.rsaData != null && ! transKeyViewData.rsaData.equals("")) {
			String message = RsaEncryptor.buildPayload(transKeyViewData.rsaData, cipherDataEx, hmacBytes);
			resultIntent.putExtra("mTK_rsa_data_format", message);
			resultIntent.putExtra("mTK_rsa_data_format_with_timestamp", Dlog.xorDecode("") + transKeyCipher.getEncHexTimestamp() + message);
		}

		if (transKeyViewData.dataLength > 0 && transKeyViewData.dataLength < transKeyViewData.paddedLength) {
			int paddingLoops = transKeyViewData.paddedLength - transKeyViewData.dataLength;

			for (int i = 0; i < paddingLoops; ++i) {
				// encrypt some padded random data
				byte[] paddingBytes = new byte[16];
				// first 2 bytes are 00,00
				paddingBytes[0] = 0;
				paddingBytes[1] = 0;
				if (transKeyViewData.randomPadding) {
					// remaining 14 bytes are random number as padding
					SecureRandomSource rng = SecureRandomSource.getInstance();
					byte[] random = new byte[14];	// zero bytes already initialized
					rng.fillBytes(random);
					System.arraycopy(random, 0, paddingBytes, 1+1, random.length);
				} else {
					// remaining 14 bytes are zeroes
					System.arraycopy(new byte[14], 0, paddingBytes, 1+1, 14);
				}

				byte[] encBytes = transKeyCipher.encryptData(paddingBytes, 16);
				// add the padded block data to the hexData
				hexData = hexData + Utils.byteArrayToHex(encBytes);
			}
		}
		
		// compute HMAC with hash in Key Bytes, but now over the cipherfinal with the padded blocks
		hmacString = CipherStrings.asHexString(HmacHasher.hash(hexData.toLowerCase(), hmacBytes, 16));
		hexData = hmacString + hexData;
		resultIntent.putExtra("mTK_cipherDataExPadding", hexData);
		return resultIntent;
	}

	/**
	 * Applies an intent to set up the cipher and view data.
	 * @param intent The intent containing our data.
	 */
	private void applyIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		// bind received input data with the current class
		if (extras != null) {
			TransKeyCipher transKeyCipher = new TransKeyCipher(extras.getString("mTK_cryptAlgorithm"));
			transKeyCipher.setSecureKeyWithPBKDF(extras.getByteArray("mTK_secureKey"), extras.getByteArray(""), extras.getByteArray(""), extras.getInt("mTK_Pbkdf_initalVector", 0));
			viewData = new TransKeyViewData(extras);
			viewData.uiMode = TransKeyPatternManager.getUIMode(this.context);
			LogUtil.log(logTag, AlgorithmStrings.decode("") + viewData.talkBack);
			patternView.setTalkBack(viewData.talkBack);
			
			patternView.setTransKeyViewData(viewData);
			if (viewData.uiMode == Configuration.UI_MODE_NIGHT_YES && viewData.useCustomColor)
				patternView.setBackgroundColor(Color.parseColor(Dlog.xorDecode("")));
			patternView.setTransKeyCipher(transKeyCipher);
			
			if (viewData.uiMode == Configuration.UI_MODE_NIGHT_YES && viewData.useCustomColor) {
				viewData.patternColor = Color.parseColor(AlgorithmStrings.decode(""));
			}
			patternView.setPatternColor(viewData.patternColor, viewData.highlightColor, viewData.errorColor, viewData.fillColor, viewData.outlineColor);
			
			patternView.setInStealthMode(viewData.stealthMode);
			patternView.setDotSizeRatio(viewData.dotSizeRatio);
			patternView.setLineSizeRatio(viewData.lineSizeRatio);
			patternView.setHitFactor(viewData.hitFactor);
			CLEAR_PATTERN_DELAY_MILLI = viewData.clearDelay;
		}
	}
	/**
	 * Constructs the manager.
	 * @param context the Activity or Context
	 * @param data the Intent passed to the Activity or Context
	 * @param parentView the view that we will add the Patternpad to.
	 */
	public TransKeyPatternManager(Context context, Intent data, ViewGroup parentView) {
		this.context = context;
		patternView = new TransKeyPatternView(context);
		container = parentView;
		applyIntent(data);
		patternView.setTransKeyViewData(viewData);
		patternView.setOnPatternListener(this);
	}
	/**
	 *  Add this pattern keyboard view to container.
	 * @param layoutparams Layout parameters applied to the pattern view.
	 * @return If complete to add view, It return 0. Otherwise negative.
	 */
	public int addPatternCtrlView(RelativeLayout.LayoutParams layoutparams) {
		KeyboardProvider keyboardProvider = new KeyboardProvider(context.getApplicationContext(), viewData.keyInfo);
		int idx = keyboardProvider.indexOf(PatternType.PATTERN);
		if ( idx < 0 ) {
			Toast.makeText(context, Dlog.xorDecode("") + idx, Toast.LENGTH_LONG).show();
			return idx;
		}

		if (!added) {
			patternView.setLayoutParams(layoutparams);
			container.addView(patternView);
			added = true;
		}
		return 0;
	}
	/**
	 * Remove this pattern keyboard view from container.
	 */
	public void removePatternCtrlView() {
		if (added) {
			patternView.clearPattern();
			container.removeView(patternView);
			added = false;
		}
	}
	/**
	 * set pattern keyboard view padding value
	 * @param l Left padding value
	 * @param t Top padding value
	 * @param r Right padding value
	 * @param b Bottom padding value
	 */
	public void setPadding(int l, int t, int r, int b) {
		patternView.setPadding(l, t, r, b);
	}
	/**
	 * Sets an event listener associated with events.
	 * @param listener An event listener.
	 */
	public void setiTransKeyActionListener(ITransKeyActionListener listener) {
		this.listener = listener;
	}
	
}
