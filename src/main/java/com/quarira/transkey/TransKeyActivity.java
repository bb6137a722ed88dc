package com.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.quarira.transkey.option.ITransKeyOption;
import com.quarira.transkey.sha.HmacHasher;
import com.quarira.transkey.util.KeyboardProvider;

/**
 * The secure keypad screen. It reads the mTK_* options of its intent (ITransKeyOption), checks
 * the keypad licence (mTK_license_file_name) through KeyboardProvider, shows the keypad
 * (TransKeyView) and hands back the input as mTK_cipherDataEx, mTK_secureKey and mTK_dataLength
 * (RESULT_OK), or mTK_errorMessage (RESULT_CANCELED) when the licence is refused or the input
 * cancelled.
 */
public class TransKeyActivity extends Activity implements ITransKeyActionListener {

	/*
	 * Key tables of keypad types 4-9, under the names each keypad form reads: the encoded key
	 * characters read through CipherStrings.DEC_WORD. Their contents are hidden data that is not
	 * in the code, so they stay empty.
	 */
	public static int[] numberKeyTable = {};
	public static int[] lowerKeyTable = {};
	public static int[] upperKeyTable = {};
	public static int[] altLowerKeyTable = {};
	public static int[] altUpperKeyTable = {};
	public static int[] symbolKeyTable = {};

	public static int[] keyWordsType4 = {};
	public static int[] keyWordsType5 = {};
	public static int[] keyWordsType6 = {};
	public static int[] keyWordsType7 = {};
	public static int[] keyWordsType8 = {};
	public static int[] keyWordsType9 = {};

	public static int[] keyCodesType4 = {};
	public static int[] keyCodesType5 = {};
	public static int[] keyCodesType6 = {};
	public static int[] keyCodesType7 = {};
	public static int[] keyCodesType8 = {};
	public static int[] keyCodesType9 = {};

	private TransKeyCipher cipher;
	private TransKeyViewData viewData;
	private TransKeyView keypadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The licence is checked before anything is built. A negative result ends the activity
		// with RESULT_CANCELED, and the code is appended to the message so callers can tell
		// refusals apart.
		int license = TransKeyUtils.checkLicense(this,
				intent.getStringExtra(ITransKeyOption.mTK_PARAM_LICENSE_FILE_NAME));
		if (license < 0) {
			Intent result = new Intent();
			result.putExtra(ITransKeyOption.mTK_PARAM_ERROR_MESSAGE,
					new StringBuilder().insert(0, KeyboardProvider.decode("")).append(license).toString());
			setResult(RESULT_CANCELED, result);
			Toast.makeText(this, new StringBuilder().insert(0, KeyboardProvider.decode("")).append(license).toString(),
					Toast.LENGTH_LONG).show();
			finish();
			// finish() does not stop onCreate, so without this return the keypad would still be
			// built.
			return;
		}

		// This must come before copyFromData, since the cipher and viewData are only set here.
		readOptions(intent);

		if (intent.getBooleanExtra(ITransKeyOption.mTK_PARAM_PREVENT_CAPTURE, false)) {
			// Set before setContentView, this keeps the keypad out of screenshots and the
			// recent-apps thumbnail.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}

		keypadView = TransKeyView.copyFromData(this, cipher, viewData);
		keypadView.setWindow(getWindow());
		keypadView.setTransKeyListener(this);
		setContentView(keypadView);
	}

	/** The cipher (SEED unless mTK_cryptAlgorithm names another) and the view data, as TransKeyDialog reads them. */
	private void readOptions(Intent intent) {
		String algorithm = intent.getStringExtra(ITransKeyOption.mTK_PARAM_CRYPT_ALGORITHM);
		// A missing mTK_cryptAlgorithm falls back to SEED.
		cipher = new TransKeyCipher(algorithm == null ? CipherStrings.SEED : algorithm);

		int cryptType = intent.getIntExtra(ITransKeyOption.mTK_PARAM_CRYPT_TYPE, ITransKeyOption.mTK_TYPE_CRYPT_LOCAL);
		byte[] secureKey = intent.getByteArrayExtra(ITransKeyOption.mTK_PARAM_SECURE_KEY);
		// Server mode derives the key from the caller's key, salt, random key and iteration count,
		// and the count is 0 when that extra is absent. Any other crypt type makes a fresh key
		// here.
		if (cryptType == ITransKeyOption.mTK_TYPE_CRYPT_SERVER) {
			cipher.setSecureKeyWithPBKDF(secureKey,
					intent.getByteArrayExtra(ITransKeyOption.mTK_PARAM_PBKDF2_SALT),
					intent.getByteArrayExtra(ITransKeyOption.mTK_PARAM_PBKDF2_RANDKEY),
					intent.getIntExtra(ITransKeyOption.mTK_PARAM_PBKDF2_IT, 0));
		} else {
			cipher.generateSecureKey();
		}

		Bundle extras = intent.getExtras();
		// Without extras, an empty Bundle gives every option its constructor default.
		viewData = new TransKeyViewData(extras == null ? new Bundle() : extras);
		viewData.uiMode = TransKeyView.getUIMode(this);
	}

	@Override
	public void done(Intent data) {
		putResultExtras(data);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void cancel(Intent data) {
		// A null intent becomes an empty one. An error message already put by the caller is kept,
		// and only a missing one gets the default.
		Intent result = data == null ? new Intent() : data;
		if (!result.hasExtra(ITransKeyOption.mTK_PARAM_ERROR_MESSAGE)) {
			result.putExtra(ITransKeyOption.mTK_PARAM_ERROR_MESSAGE, KeyboardProvider.decode(""));
		}
		setResult(RESULT_CANCELED, result);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back counts as cancel, so the caller gets RESULT_CANCELED with the default message.
		cancel(new Intent());
	}

	/** The result of the input: cipher data with its HMAC, the secure key and the length. */
	private void putResultExtras(Intent intent) {
		byte[] secureKey = cipher.getSecureKey();
		intent.putExtra(ITransKeyOption.mTK_PARAM_SECURE_KEY, secureKey);
		// Empty input still returns the secure key, with an empty cipher string and length 0.
		if (viewData.inputLength == 0 || viewData.encryptedInput == null) {
			intent.putExtra(ITransKeyOption.mTK_PARAM_CIPHER_DATA_EX, "");
			intent.putExtra(ITransKeyOption.mTK_PARAM_DATA_LENGTH, 0);
			return;
		}
		String cipherHex = CipherStrings.asHexString(viewData.encryptedInput);
		// The MAC hex comes first, followed by the cipher hex, so a reader splits at the MAC's hex
		// length. The MAC covers the lowercased cipher hex, so a verifier must lowercase before
		// hashing.
		intent.putExtra(ITransKeyOption.mTK_PARAM_CIPHER_DATA_EX, new StringBuilder()
				.insert(0, CipherStrings.asHexString(HmacHasher.hmac(cipherHex.toLowerCase(), secureKey, 16)))
				.append(cipherHex).toString());
		intent.putExtra(ITransKeyOption.mTK_PARAM_DATA_LENGTH, viewData.inputLength);
	}
}
