/*
 * Runs an on-screen secure keypad in a dialog, keeping each key press only as an encrypted 16-byte
 * block in state.cipherData while the input field shows just images or blank views. init(Intent)
 * must run first, because readIntent builds the TransKeyState and TransKeyCipher that nearly every
 * other method reads. showKeypad then sizes and shows the dialog, onCreate inflates and wires the
 * views, and onStart builds a fresh KeypadViewDialog. Key presses come back through onKey, which
 * routes delete, layout switching, completion and cancel. On completion putResultExtras packs hex
 * ciphertext, keyed digests, padding blocks and an optional RSA payload into an Intent for
 * ITransKeyActionListener.done.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.me.zhanghai.android.patternlock.d_2;
import com.quarira.transkey.kdf.KeyDeriver;
import com.quarira.transkey.log.Log2;
import com.quarira.transkey.mac.KeyedDigest;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

/**
 * Receives key events from the embedded KeypadViewDialog through IKeypadActionListener, and
 * clear-button clicks through View.OnClickListener.
 */
public class TransKeyDialog extends Dialog implements View.OnClickListener, IKeypadActionListener {

	private static final String LOG_TAG = "TransKeyCtrl";
	private final String className = getClass().getSimpleName();
	private Context context;
	private int clickSoundId;
	private SoundPool soundPool;
	private LinearLayout inputLayout;
	private EditText editText;
	private HorizontalScrollView inputScroll;
	private FrameLayout keypadFrame;
	Resources resources;
	/**
	 * Created at field initialisation, so it posts to the looper of the thread that constructs the
	 * dialog; both hide-timer postings and cancellations go through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Posted after each typed character and cancelled on delete, clear, finish and cancel, so at
	 * most one pending run exists at a time.
	 */
	private Runnable hideTimerTask = new HideTimerTask(this);
	String cachedLabel = null;
	String cachedHint = null;
	String cachedTitle = null;
	/**
	 * Stays null until readIntent runs, and almost every method dereferences it, so init must be
	 * called before showKeypad or show.
	 */
	private TransKeyState state = null;
	/**
	 * Created in readIntent with the algorithm from the intent; its secure key encrypts each key
	 * block and also keys every digest in the result.
	 */
	private TransKeyCipher cipher;
	/**
	 * Replaced by a new instance on every createKeypad call; the old one is only hidden before
	 * being swapped out of keypadFrame.
	 */
	private KeypadViewDialog keypadDialog;
	ITransKeyActionListener actionListener;
	ITransKeyCallbackListener callbackListener;
	ITransKeyActionListenerEx actionListenerEx;
	private final String defaultLabel = "";
	private float textSize;
	int currentX = 0;
	/**
	 * Set by showKeypad and read by onCreate and onStart to pick the layout and build the first
	 * keypad.
	 */
	int keypadType;
	/**
	 * Holds the keypad margin in pixels after readIntent converts it from dp, and is handed to the
	 * non-number keypad constructors.
	 */
	int keypadPosition = 0;
	Toast toast = null;
	TransKeyDialogListener dialogListener = null;
	ImageButton clearButton = null;
	/**
	 * Shift-lock flag mirrored into state.shiftOn; while false, handleCharKey drops the shifted
	 * layouts 6 and 8 back to 5 and 7 after one character.
	 */
	boolean shiftOn = false;
	/**
	 * Set true whenever the dialog is dismissed by complete, cancel or back; cancelWithError wipes
	 * the input only when it is set, and showKeypad resets it after show.
	 */
	private boolean finished = false;
	boolean clearButtonEnabled = true;
	boolean preventCapture = false;
	/**
	 * Delay in seconds before hideTimerTask runs, multiplied by 1000 for postDelayed; the default
	 * is 2.
	 */
	int hideDelaySeconds = 2;
	boolean reArrangeKeypad = true;
	private View cancelButton = null;
	private boolean cancelEnabled = false;
	private View completeButton = null;
	private boolean completeEnabled = false;
	private float density;
	/**
	 * Pixel width passed to every KeypadViewDialog; a value of 0 makes showKeypad compute it from
	 * the screen width.
	 */
	private int keypadWidth = 0; // 키패드 폭
	/**
	 * Upper bound in dp for the automatic width of non-number keypads in the float-width
	 * showKeypad.
	 */
	private final int defaultKeypadWidth = 600;
	/**
	 * Upper bound in dp for the automatic width of keypad type 4 in the float-width showKeypad.
	 */
	private final int smallKeypadWidth = 300;
	/**
	 * Preferred width in dp read from the intent, clamped by showKeypad(int, int) before it is
	 * used as the cap for the automatic width.
	 */
	private int keypadWidthDp = 0;
	/**
	 * When cryptType is 1 and this is present, readIntent feeds it to generateKey to obtain the
	 * cipher key.
	 */
	byte[] externalKey = null;
	/**
	 *TransKeyDialog 객체 생성을 위한 생성자.
	 */
	public TransKeyDialog(Context context) {
	
		// Only stores the context, resources and density; nothing here touches state or cipher, so
		// init is still required.
		super(context);
		this.context = context;
		resources = context.getResources();
		// scaledDensity includes the user's font scale, so dp margins converted with it grow with
		// the system text size.
		density = context.getResources().getDisplayMetrics().scaledDensity;
	}
	/**
	 *입력 문자 이미지 리소스 이름의 접두어.
	 */
	static String[] resourcePrefixes = { RecycleUtils.decode(""),
			d_2.d(""),
			RecycleUtils.decode(""),
			d_2.d(""),
			RecycleUtils.decode("") };
	/**
	 *HEX스트링을 byte배열로 변환.
	 */
	public byte[] toByteArray(String hex) {
		// Each pair of hex digits becomes one byte, high nibble first; for example "3fA0" yields
		// 0x3F and 0xA0 (-96 as a signed byte). The string must have even length, because an odd
		// length makes the last iteration read one character past the end and throw.
		byte[] bytes = new byte[hex.length() / 2];
		for(int i = 0; i < hex.length(); i += 2) {
			bytes[i / 2] = ((byte)((Character.digit(hex.charAt(i), 16) << 4) +
					Character.digit(hex.charAt(i + 1), 16)));
		}
		return bytes;
	}
	/**
	 *마지막 글자 삭제하기.
	 */
	
	private void deleteLastChar() {
		// Removes the newest visible character view and its encrypted block together, so the view
		// count and inputLength stay in step.
		int inputType = this.state.inputType;
		int childCount;
		if((inputType == 0 || (inputType == 2 || inputType == 3)) || inputType == 4) {
			// Cancels any pending hide run so it cannot act on the layout after the last child
			// changes.
			this.handler.removeCallbacks(this.hideTimerTask);
			if(this.state.showCursor) {
				// The cursor views are taken out first so that the last child is the newest
				// character rather than the cursor placeholder.
				this.removeSeparator(this.inputLayout);
			}
			childCount = this.inputLayout.getChildCount();
			if(childCount > 0) {
				this.inputLayout.removeViewAt(childCount - 1);
				if(this.state.showCursor) {
					this.addSeparator(this.inputLayout, this.context);
				}
				this.scrollToEnd();
			}
			else if((childCount == 0) && (this.state.showCursor)) {
				this.addSeparator(this.inputLayout, this.context);
			}
		}
		else {
			this.handler.removeCallbacks(this.hideTimerTask);
			if(this.state.showCursor) {
				this.removeSeparator(this.inputLayout);
			}
			childCount = this.inputLayout.getChildCount();
			if(childCount > 0) {
				this.inputLayout.removeViewAt(childCount - 1);
				if(this.state.showCursor) {
					this.addSeparator(this.inputLayout, this.context);
				}
				this.scrollToEnd();
			}
			else if((childCount == 0) && (this.state.showCursor)) {
				this.addSeparator(this.inputLayout, this.context);
			}
		}
		// Blocks are trimmed only while dummyData is non-empty; the two grow and shrink together,
		// one character per 16-byte block.
		if(this.state.dummyData.length() > 0) {
			try {
				int length = this.state.inputLength;
				if(length > 1) {
					// Keeps every block but the last: with inputLength 3 the 48-byte array is
					// copied down to its first 32 bytes.
					byte[] trimmed = new byte[(length - 1) * 16];
					System.arraycopy(this.state.cipherData, 0, trimmed, 0, (length - 1) * 16);
					this.state.cipherData = trimmed;
					this.state.inputLength--;
				}
				else {
					// Deleting the only character leaves cipherData null rather than an empty
					// array, which is also the state ClearAllData produces.
					this.state.cipherData = null;
					this.state.inputLength = 0;
				}
			}
			catch(Exception e) {
				// A failure ends the session through the completion path, with the exception
				// message placed in the result intent.
				this.finishWithError(e.getMessage());
				Log2.debug(RecycleUtils.decode(""), e.getStackTrace().toString());
				return;
			}
			// Drops the last random character so that dummyData.length() keeps matching
			// inputLength.
			this.state.dummyData = this.state.dummyData.substring(0, this.state.dummyData.length() - 1);
		}
	}
	
	/**
	 *View를 restore 시키는 함수 .
	 **/
	private void restoreView() {
		// Runs from onCreate, so the field always starts empty when the dialog's views are built.
		this.ClearAllData();
		// Captures the field's own text size before the hint size is applied; the mask views are
		// later scaled from this value.
		this.textSize = this.editText.getTextSize();
		int hintTextSize = this.state.hintTextSize;
		if((hintTextSize > 0) && (this.editText != null)) {
			// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the hint size from the intent is in scaled
			// pixels.
			this.editText.setTextSize(2, ((float)hintTextSize));
		}
		if(this.state.dummyData.length() > 0) {
			int inputType = this.state.inputType;
			if((inputType == 0 || (inputType == 2 || inputType == 3)) || inputType == 4) {
				this.rebuildMaskViews();
			}
			else {
				this.addMaskViews();
			}
		}
		if(this.keypadDialog != null) {
			// 4 is View.INVISIBLE; onStart makes the keypad visible again.
			this.keypadDialog.setVisibility(4);
		}
		if(this.state.playButtonSound) {
			// The click sound is loaded only when button sounds are enabled, and playClickSound
			// checks the same flag before playing.
			this.loadClickSound(this.context);
		}
	}
	/**
	 *최소 길이 안내 alert dialog 표시 하기 .
	 **/
	private void showInfoDialog() {
		// The button text keeps its default unless language is 0 or 2, each of which selects its
		// own text.
		String buttonText = RecycleUtils.decode("");
		int language = this.state.language;
		if(language != 0) {
			if(language == 2) {
				buttonText = d_2.d("");
			}
		}
		else {
			buttonText = RecycleUtils.decode("");
		}
		// By default the message starts with the minimum length; a non-empty minLengthMessage from
		// the intent replaces it.
		String message = this.state.minLength + d_2.d("");
		if((this.state.minLengthMessage != null) && (this.state.minLengthMessage.length() > 0)) {
			message = this.state.minLengthMessage;
		}
		new AlertDialog.Builder(this.context).setTitle(this.alertTitle).setMessage(message).setPositiveButton(buttonText, new InfoDialogOkListener(this)).show();
	}
	/**
	 *일부 hint 설정 함수 .
	 **/
	private void updateHint() {
		// With no input, the hint is shown and the clear button hidden (4 is INVISIBLE); once
		// input exists, the hint is blanked and the button shown (0 is VISIBLE).
		if(this.state.inputLength == 0) {
			if(this.editText != null) {
				this.editText.setHint(((CharSequence)this.state.hint));
				this.editText.setVisibility(0);
				// -7829368 is 0xFF888888, the opaque gray of Color.GRAY.
				this.editText.setHintTextColor(-7829368);
			}
			if((this.clearButton != null) && (this.clearButtonEnabled)) {
				this.clearButton.setVisibility(4);
			}
		}
		else {
			if(this.editText != null) {
				this.editText.setHint(((CharSequence)""));
			}
			if((this.clearButton != null) && (this.clearButtonEnabled)) {
				this.clearButton.setVisibility(0);
			}
		}
		// The space key is refreshed only while the input is below maxLength.
		if(this.state.maxLength > this.state.inputLength) {
			this.updateSpaceKey();
		}
	}
	private void updateKeyState(TransKeyKeyEvent e) {
		boolean playSound = this.state.playButtonSound;
	}
	/**
	 *더미 view를 추가하는 함수 .
	 **/
	private void addMaskViews() {
		// Adds one blank TextView per character in dummyData, used for input types outside 0, 2, 3
		// and 4 when the view is rebuilt.
		if(this.state.dummyData.length() > 0) {
			for(int i = 0; i < this.state.dummyData.length(); ++i) {
				TextView maskView = new MaskTextView(this, this.context);
				maskView.setText("");
				// -16777216 is 0xFF000000, opaque black.
				maskView.setTextColor(-16777216);
				float size = this.textSize;
				if(this.state.editCharReduceRate > 0) {
					// Shrinks the text by the reduce rate and the keypad scale: a size of 40 with
					// a rate of 40 and a scale of 1 gives 40 × 60 / 100 = 24.
					size = size * (100 - this.state.editCharReduceRate) / 100f
							* this.keypadDialog.getScaleRate();
				}
				maskView.setTextSize(size);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Adds a right margin of three density units between characters, using the
				// font-scaled density.
				params.rightMargin = ((int)(this.density * 3f));
				maskView.setLayoutParams(params);
				this.inputLayout.addView(maskView);
			}
			if(this.state.showCursor) {
				this.addSeparator(this.inputLayout, this.context);
			}
		}
	}
	/**
	 *keydata를 얻기위한 함수 .
	 **/
	private void putResultExtras(Intent intent) {
		// Builds every result extra from the current blocks; with no input only empty values and
		// the key are sent.
		if(this.state.dummyData.length() > 0) {
			// Hex of all blocks, 32 hex characters per typed character.
			String cipherHex = TransKeyCipher.asHexString(this.state.cipherData);
			intent.putExtra("mTK_cipherData", cipherHex);
			byte[] secureKey = this.cipher.getSecureKey();
			// Digests the lower-cased hex under the secure key, and the digest's hex is prefixed
			// to the ciphertext to form mTK_cipherDataEx.
			String digestHex = TransKeyCipher.asHexString(KeyedDigest.digest(cipherHex.toLowerCase(), secureKey, 16));
			String cipherDataEx = new StringBuilder().insert(0, digestHex).append(cipherHex).toString();
			intent.putExtra("mTK_cipherDataEx", cipherDataEx);
			String publicKey = this.rsaPublicKey;
			// The RSA payload is added only when a non-empty public key came in the intent.
			if((publicKey != null) && (!publicKey.equals(""))) {
				intent.putExtra("mTK_rsa_data_format", this.encryptWithRsa(cipherDataEx, secureKey));
			}
			int length = this.state.inputLength;
			if(length > 0) {
				int maxLength = this.state.maxLength;
				if(length < maxLength) {
					// 최대 길이까지 임의 블록으로 채운다
					int padCount = maxLength - length;
					for(int i = 0; i < padCount; ++i) {
						byte[] block = new byte[16];
						// Padding blocks start with two zero bytes, while real key blocks always
						// start with the keypad type plus one and the key index plus one.
						block[0] = 0;
						block[1] = 0;
						try {
							// If the named SecureRandom algorithm is unavailable, the catch branch
							// fills the same 14 bytes from a default SecureRandom.
							SecureRandom random = SecureRandom.getInstance(RecycleUtils.decode(""));
							byte[] randomBytes = new byte[14];
							random.nextBytes(randomBytes);
							System.arraycopy(randomBytes, 0, block, 2, 14);
						}
						catch(NoSuchAlgorithmException e) {
							SecureRandom random = new SecureRandom();
							byte[] randomBytes = new byte[14];
							random.nextBytes(randomBytes);
							System.arraycopy(randomBytes, 0, block, 2, 14);
							e.printStackTrace();
						}
						String blockHex = Utils.byteArrayToHex(this.cipher.encryptData(block, 16));
						cipherHex = new StringBuilder().insert(0, cipherHex).append(blockHex).toString();
					}
				}
			}
			// The digest is recomputed over the padded hex, so mTK_cipherDataEx and
			// mTK_cipherDataExPadding carry different digest prefixes.
			String paddedDigestHex = TransKeyCipher.asHexString(KeyedDigest.digest(cipherHex.toLowerCase(), secureKey, 16));
			intent.putExtra("mTK_cipherDataExPadding", new StringBuilder().insert(0, paddedDigestHex).append(cipherHex).toString());
			intent.putExtra("mTK_dummyData", this.state.dummyData);
			intent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
			intent.putExtra("mTK_dataLength", this.state.inputLength);
			// Concatenates a fixed prefix, the key hex and the unpadded cipher hex into one
			// string.
			intent.putExtra(
					"mTK_secureData",
					new StringBuilder()
							.insert(0, d_2.d(""))
							.append(TransKeyCipher.asHexString(this.cipher.getSecureKey()))
							.append(TransKeyCipher.asHexString(this.state.cipherData)).toString());
			// When extraDataType is 1, a random string and its digest-prefixed form are added as
			// well.
			if(this.state.extraDataType == 1) {
				String extraData = this.getRandomString();
				String extraDigestHex = TransKeyCipher.asHexString(KeyedDigest.digest(extraData.toLowerCase(), secureKey,
						16));
				String extraDataEx = new StringBuilder().insert(0, extraDigestHex).append(extraData).toString();
				intent.putExtra("", extraData);
				intent.putExtra("", extraDataEx);
				return;
			}
		}
		else {
			// Empty input still reports the secure key, so the receiver gets a key even when no
			// ciphertext is present.
			intent.putExtra("mTK_cipherData", "");
			intent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
			intent.putExtra("mTK_dummyData", "");
			intent.putExtra("mTK_dataLength", 0);
			intent.putExtra("mTK_secureData", "");
			intent.putExtra("mTK_cipherDataEx", "");
			// The random extra string is produced the same way when nothing was typed.
			if(this.state.extraDataType == 1) {
				byte[] secureKey = this.cipher.getSecureKey();
				String extraData = this.getRandomString();
				String extraDigestHex = TransKeyCipher.asHexString(KeyedDigest.digest(extraData.toLowerCase(), secureKey, 16));
				String extraDataEx = new StringBuilder().insert(0, extraDigestHex).append(extraData).toString();
				intent.putExtra("", extraData);
				intent.putExtra("", extraDataEx);
			}
		}
	}
	/**
	 *단어 값 추가 함수.
	 **/
	private void addCharImage(TransKeyKeyEvent e) {
		// Masks the previously shown character first, so for input types 2, 3 and 4 only the
		// newest character stays readable.
		updateLastMask();
		int keyIndex = e.keyCode;
		// The image name comes from the keypad type and key code, and the drawable is looked up by
		// that name at runtime.
		String imageName = ITranskeyCommon.getKeyImageName(this.keypadDialog.keypadType, keyIndex);
		int imageId = this.context.getResources().getIdentifier(imageName,
				d_2.d(""), this.context.getPackageName());
		Drawable drawable = this.context.getResources().getDrawable(imageId);
		// Input type 3 never shows the real character image; the password image is used straight
		// away.
		if(this.state.inputType == 3) {
			int passwordId = this.context.getResources().getIdentifier(
					passwordImageName, RecycleUtils.decode(""),
					this.context.getPackageName());
			drawable = this.context.getResources().getDrawable(passwordId);
		}
		if(this.state.showCursor) {
			this.removeSeparator(this.inputLayout);
		}
		ImageView keyView = new KeyImageView(this, this.context);
		if(this.state.editCharReduceRate > 0) {
			// Scales the image by the reduce rate and scale factor, then caps it at three quarters
			// of the field height. For example, a 50×80 image with rate 40 and scale 1 becomes
			// 30×48; in a 40-pixel field the ratio is 0.625, giving 18×30.
			int width = (int)(drawable.getIntrinsicWidth() * (100 - this.state.editCharReduceRate) / 100f
							* this.keypadDialog.getEditCharScaleRate());
			int height = (int)(drawable.getIntrinsicHeight() * (100 - this.state.editCharReduceRate) / 100f
							* this.keypadDialog.getEditCharScaleRate());
			float editHeight = this.editText.getHeight();
			float scaledHeight = height;
			if(scaledHeight > editHeight) {
				// 입력창 높이의 3/4 이내로 줄인다
				float ratio = (float)(editHeight * 0.75 / height);
				width = (int)(width * ratio);
				height = (int)(ratio * scaledHeight);
			}
			keyView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		}
		keyView.setImageDrawable(drawable);
		this.inputLayout.addView(keyView);
		// With hideImmediately the new character is masked at once; otherwise the hide timer
		// restarts, except for input type 4, which never schedules it.
		if(this.state.hideImmediately) {
			this.updateLastMask();
		}
		else {
			this.handler.removeCallbacks(this.hideTimerTask);
			if(this.state.inputType != 4) {
				this.handler.postDelayed(this.hideTimerTask, this.hideDelaySeconds * 1000);
			}
		}
		// The cursor is put back after the new view so that it stays at the end.
		if(this.state.showCursor) {
			this.addSeparator(this.inputLayout, this.context);
		}
	}
	/**
	 * Serves both normal completion (null message) and failure; only a non-empty message adds the
	 * mTK_error and mTK_errorMessage extras before the result is sent to done.
	 */
	private void finishWithError(String message) {
		if(this.state.showCursor) {
			this.removeSeparator(this.inputLayout);
		}
		// Masks the last visible character before the result is assembled, and the pending hide
		// run is dropped because it has nothing left to do.
		this.updateLastMask();
		this.handler.removeCallbacks(this.hideTimerTask);
		if((this.clearButton != null) && (this.clearButtonEnabled)) {
			this.clearButton.setVisibility(4);
		}
		// With no action listener set, no result is built at all.
		if(this.actionListener != null) {
			Intent intent = new Intent();
			if((message != null) && (message.length() > 0)) {
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", message);
			}
			this.putResultExtras(intent);
			this.actionListener.done(intent);
		}
	}
	final void scrollToEnd() {
		// 66 is View.FOCUS_RIGHT, which scrolls to the newest character at the right end.
		this.inputScroll.fullScroll(66);
	}
	private void updateSpaceKey() {
		if((this.keypadDialog != null) && (this.state != null)) {
			ImageView spaceKey;
			// The space key stays clickable on keypad type 4, and on other types until inputLength
			// reaches maxLength.
			if((this.keypadDialog.keypadType == 4) || (this.state.maxLength != this.state.inputLength)) {
				spaceKey = this.keypadDialog.getSpaceKey();
				if(spaceKey != null) {
					spaceKey.setClickable(true);
				}
			}
			else {
				spaceKey = this.keypadDialog.getSpaceKey();
				if(spaceKey != null) {
					spaceKey.setClickable(false);
				}
			}
		}
	}
	private void findViews() {
		// Views are found through resource names resolved at runtime; getIdentifier returns 0 for
		// a missing name, and findViewById then returns null.
		this.inputLayout = (LinearLayout)this
				.findViewById(this.resources.getIdentifier(
						RecycleUtils.decode(""),
						d_2.d(""),
						this.context.getPackageName()));
		this.editText = (EditText)this.findViewById(this.resources
				.getIdentifier(RecycleUtils.decode(""), d_2.d(""),
						this.context.getPackageName()));
		this.inputScroll = (HorizontalScrollView)this
				.findViewById(this.resources.getIdentifier(
						RecycleUtils.decode(""), d_2.d(""),
						this.context.getPackageName()));
		int clearId = this.resources.getIdentifier(RecycleUtils.decode(""),
				d_2.d(""), this.context.getPackageName());
		this.clearButton = (ImageButton)this.findViewById(clearId);
		// The clear button is configured only when its id resolves. When it is disabled, it is set
		// to GONE (8) and the scroll area gets 8dp side margins (unit 1 is COMPLEX_UNIT_DIP).
		if(clearId != 0) {
			if((this.clearButton != null) && (this.clearButtonEnabled)) {
				this.clearButton.setOnClickListener(this);
			}
			if(!this.clearButtonEnabled) {
				if(this.clearButton != null) {
					this.clearButton.setVisibility(8);
				}
				ViewGroup.MarginLayoutParams scrollParams = (ViewGroup.MarginLayoutParams)this.inputScroll
						.getLayoutParams();
				int margin = (int)TypedValue.applyDimension(1, 8f, this.context
						.getResources().getDisplayMetrics());
				scrollParams.setMargins(margin, 0, margin, 0);
			}
		}
		this.keypadFrame = (FrameLayout)this.findViewById(this.resources
				.getIdentifier(RecycleUtils.decode(""), d_2.d(""),
						this.context.getPackageName()));
	}
	
	/**
	 * Returns a random printable character: nextInt(93) gives 0 to 92, and adding 33 maps that to
	 * '!' (33) through '}' (125). It returns '\0' if the named algorithm is missing.
	 */
	private char randomChar(int charSet) {
		int nextInt;
		try {
			nextInt = SecureRandom.getInstance(RecycleUtils.decode("")).nextInt(93);
		} catch(NoSuchAlgorithmException e) { 
			Log2.debug(d_2.d(""), e.getStackTrace()
					.toString());
			return '\0';
		}
		// 출력 가능한 ASCII 문자 (33~125)
		return (char) (nextInt + 33);
	}

	private String getRandomString() {
		return ITranskeyCommon.getRandomString(this.context);
	}

	/**
	 * Each position is a lowercase letter ('a' + 0..25) or a single decimal digit with equal
	 * chance. The result has exactly count characters, and a count of zero or less gives an empty
	 * string.
	 */
	private String randomAlphaNumeric(int count) {
		Random random = new Random();
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < count; ++i) {
			if(random.nextBoolean()) {
				buffer.append(((char)(random.nextInt(26) + 97)));
			}
			else {
				buffer.append(random.nextInt(10));
			}
		}
		return buffer.toString();
	}
	private String rsaPublicKey = "";
	private String alertTitle = "";
	/**
	 * Any GeneralSecurityException propagates; readIntent catches it and falls back to the
	 * mTK_secureKey extra.
	 */
	public byte[] generateKey(byte[] password) throws GeneralSecurityException {
		return KeyDeriver.deriveKey(d_2.d(""), password,
				new byte[0], 1024, 16);
	}
	/**
	 *RSA 알고리즘 으로 키 암호화.
	 */
	private String encryptWithRsa(String txAsymKey, byte[] cipherBuff) {
		// The Base64 public key must be an X.509 SubjectPublicKeyInfo encoding, as
		// X509EncodedKeySpec expects.
		try {
			PublicKey publicKey = KeyFactory.getInstance(RecycleUtils.decode(""))
					.generatePublic(new X509EncodedKeySpec(Base64.decode(this.rsaPublicKey, 0)));
			Cipher rsa = Cipher.getInstance(d_2.d(""));
			// Mode 1 is Cipher.ENCRYPT_MODE; the bytes encrypted are cipherBuff, which callers
			// pass the secure key as.
			rsa.init(1, publicKey);
			byte[] encrypted = rsa.doFinal(cipherBuff);
			String encoded = String.format(RecycleUtils.decode(""), Base64.encodeToString(encrypted, 0))
					.replace(d_2.d(""), "");
			// 256자 블록의 나머지는 임의 문자로 채운다
			String filler = this.randomAlphaNumeric(256 - encoded.length());
			String encodedLength = String.valueOf(encoded.length());
			String dataLength = String.valueOf(txAsymKey.length());
			int encodedDigits = encodedLength.length();
			int dataDigits = dataLength.length();
			// Each length string is prefixed with a fixed string once per digit short of four, so
			// every length field lines up to the same width.
			for(int i = 0; i < 4 - encodedDigits; ++i) {
				encodedLength = new StringBuilder().insert(0, RecycleUtils.decode("")).append(encodedLength).toString();
			}
			for(int i = 0; i < 4 - dataDigits; ++i) {
				dataLength = new StringBuilder().insert(0, d_2.d("")).append(dataLength).toString();
			}
			// The layout is: encoded length, encoded key, filler, data length, then the txAsymKey
			// text itself.
			return new StringBuilder().insert(0, encodedLength).append(encoded).append(filler)
					.append(dataLength).append(txAsymKey).toString();
		}
		catch(Exception e) {
			// On any exception the exception's message is returned in place of the payload and
			// stored in the same extra.
			return e.getMessage();
		}
	}
	private View.OnClickListener cancelListener = new CancelClickListener(this);
	private View.OnClickListener completeListener = new CompleteClickListener(this);
	private void createKeypad(int keypadType, int keypadWidth) {
		// A negative license result cancels through the action listener with the code in the
		// message, shows a toast, and builds no keypad.
		int license = Utils.checkLicense(this.state.licenseKey, this.context);
		if(license < 0) {
			Intent intent = new Intent();
			intent.putExtra("mTK_errorMessage", new StringBuilder().insert(0, RecycleUtils.decode("")).append(license).toString());
			this.actionListener.cancel(intent);
			Toast toast = Toast.makeText(this.context, new StringBuilder().insert(0, d_2.d("")).append(license).toString(), Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		Utils.setReArrangeKeypad(this.context, this.reArrangeKeypad);
		// The previous keypad is hidden before it is replaced, so it does not show while the new
		// one is built.
		if(this.keypadDialog != null) {
			this.keypadDialog.setVisibility(View.INVISIBLE);
		}

		if(keypadType == 4) {
			// Type 4 uses its own constructor without the margin, symbol or shift arguments, and
			// it is not made visible or recorded as currentKeypadType here.
			this.keypadDialog = new KeypadViewDialog(this.context, 4, 2, this.state.inputLength, this.state.sequentialKey, keypadWidth, this.state.playButtonSound, this.state.buttonEventListenerType, this.state.keypadTopMargin, this.state.keypadHighestTopMargin, this.state.useTalkBack, this.state.supportSpeakPassword, this.state.language);
			this.keypadDialog.setKeypadActionListener(this);
			// Only types 4 and 5 copy their key values into state.keyValues[0].
			this.state.keyValues[0] = this.keypadDialog.keyValues;
		} else {
			if(keypadType == 5) {
				this.keypadDialog = new KeypadViewDialog(this.context, 5, 5, this.state.inputLength, this.state.sequentialKey, this.keypadPosition, this.state.keypadTopMargin, this.state.keypadHighestTopMargin, this.state.disableSymbol, keypadWidth, this.state.playButtonSound, this.state.buttonEventListenerType, this.state.useTalkBack, this.state.supportSpeakPassword, this.shiftOn, this.state.language);
				this.keypadDialog.setKeypadActionListener(this);
				this.state.keyValues[0] = this.keypadDialog.keyValues;
			} else if(keypadType == 6) {
				this.keypadDialog = new KeypadViewDialog(this.context, 6, 5, this.state.inputLength, this.state.sequentialKey, this.keypadPosition, this.state.keypadTopMargin, this.state.keypadHighestTopMargin, this.state.disableSymbol, keypadWidth, this.state.playButtonSound, this.state.buttonEventListenerType, this.state.useTalkBack, this.state.supportSpeakPassword, this.shiftOn, this.state.language);
				this.keypadDialog.setKeypadActionListener(this);
			}else if(keypadType == 7) {
				this.keypadDialog = new KeypadViewDialog(this.context, 7, 5, this.state.inputLength, this.state.sequentialKey, this.keypadPosition, this.state.keypadTopMargin, this.state.keypadHighestTopMargin, this.state.disableSymbol, keypadWidth, this.state.playButtonSound, this.state.buttonEventListenerType, this.state.useTalkBack, this.state.supportSpeakPassword, this.shiftOn, this.state.language);
				this.keypadDialog.setKeypadActionListener(this);
			}else if(keypadType == 8) {
				this.keypadDialog = new KeypadViewDialog(this.context, 8, 5, this.state.inputLength, this.state.sequentialKey, this.keypadPosition, this.state.keypadTopMargin, this.state.keypadHighestTopMargin, this.state.disableSymbol, keypadWidth, this.state.playButtonSound, this.state.buttonEventListenerType, this.state.useTalkBack, this.state.supportSpeakPassword, this.shiftOn, this.state.language);
				this.keypadDialog.setKeypadActionListener(this);
			}else if(keypadType == 9) {
				this.keypadDialog = new KeypadViewDialog(this.context, 9, 5, this.state.inputLength, this.state.sequentialKey, this.keypadPosition, this.state.keypadTopMargin, this.state.keypadHighestTopMargin, this.state.disableSymbol, keypadWidth, this.state.playButtonSound, this.state.buttonEventListenerType, this.state.useTalkBack, this.state.supportSpeakPassword, this.shiftOn, this.state.language);
				this.keypadDialog.setKeypadActionListener(this);
			}
			// Types 5 to 9 become visible at once, and their type is stored as the current keypad
			// type.
			this.keypadDialog.setVisibility(View.VISIBLE);
			this.state.currentKeypadType = this.keypadDialog.keypadType;
		}

		// The frame holds only the current keypad, so old keypads are removed before the new one
		// is added.
		if(this.keypadFrame != null) {
			this.keypadFrame.removeAllViews();
			this.keypadFrame.addView(this.keypadDialog);
		}
	}

	private void loadClickSound(Context context) {
		// Allows up to 5 streams on stream type 3 (AudioManager.STREAM_MUSIC) with quality 0.
		this.soundPool = new SoundPool(5, 3, 0);
		int soundResId = this.context
				.getResources().getIdentifier(d_2.d(""),
						RecycleUtils.decode(""), context.getPackageName());
		// clickSoundId stays 0 when the sound resource is missing, and playClickSound skips
		// playback in that case.
		if(soundResId != 0) {
			this.clickSoundId = this.soundPool.load(context, soundResId, 1);
		}
	}
	/**
	 *intent로 전달된 설정 값을 읽는 함수 .
	 */
	private void readIntent(Intent intent) {
		// Builds the state from all extras, and then overrides fields with the validated values
		// read below.
		this.state = new TransKeyState(intent.getExtras());
		int cryptType = intent.getIntExtra("mTK_cryptType", 0); // argument 받기
		// Any cryptType other than 0 or 1 is treated as 0.
		if((cryptType != 0) && (cryptType != 1)) {
			cryptType = 0;
		}
		String algorithm = intent.getStringExtra("mTK_cryptAlgorithm");
		if(algorithm == null) {
			algorithm = "SEED";
		}
		this.cipher = new TransKeyCipher(algorithm);
		this.externalKey = intent.getByteArrayExtra("");

		// Key choice: with cryptType 1 and an external key, the derived key is used, or the intent
		// key if derivation fails. With cryptType 1 and no external key, the intent key is used,
		// or a fresh key if absent. With cryptType 0, a fresh key is always generated. onCreate
		// and showKeypad generate a key again if it is still null or empty.
		if(cryptType != 0) {
			if(this.externalKey != null) {
				byte[] derivedKey = null;
				try {
					derivedKey = this.generateKey(this.externalKey);
				} catch (Exception e) {
					Log2.debug(RecycleUtils.decode(""), e.getStackTrace()
							.toString());
				}

				if(derivedKey != null) {
					this.cipher.setSecureKey(derivedKey);
				} else {
					byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");
					this.cipher.setSecureKey(secureKey);
				}

			}
			else {
				byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");
				if(secureKey != null) {
					this.cipher.setSecureKey(secureKey);
				}
				else {
					this.cipher.generateSecureKey();
				}
			}
		}
		else {
			this.cipher.generateSecureKey();
		}

		int keypadTypeExtra = intent.getIntExtra("mTK_keypadType", 5);
		int inputType = intent.getIntExtra("mTK_inputType", 0);
		int maxLength = intent.getIntExtra("mTK_maxLength", 16);
		int minLength = intent.getIntExtra("mTK_minLength", 0);
		String label = intent.getStringExtra("mTK_label");
		boolean disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
		String disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
		boolean disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
		boolean sequentialKey = intent.getBooleanExtra("mTK_sequencialkey", false);
		boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);
		this.rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");
		// A non-positive maxLength falls back to 16.
		if(maxLength <= 0) {
			maxLength = 16;
		}

		// A negative minimum becomes 0, which disables the minimum-length check in onKey.
		if(minLength < 0) {
			minLength = 0;
		}

		// Only input types 0 to 4 are accepted; anything else becomes 0.
		if((inputType != 0) && (inputType != 1) && (inputType != 2) && (inputType != 3) && (inputType != 4)) {
			inputType = 0;
		}

		if(label == null) {
			label = "";
		}

		int extraDataType = intent.getIntExtra("", 0);
		// Only the value 1 enables the extra random string in the result.
		if(extraDataType != 1) {
			extraDataType = 0;
		}

		String hint = intent.getStringExtra("mTK_setHint");
		int hintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);
		String maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
		String minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");
		if(hint == null) {
			// The default hint reads "This is a secure input field."
			hint = "보안입력필드입니다.";
		}

		int keypadMarginDp = intent.getIntExtra("mTK_SetKeypadMargin", 0);
		int keypadTopMarginDp = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
		int keypadHighestTopMarginDp = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
		// Margins arrive in dp and are stored in pixels: 10dp with a density of 2 becomes 20
		// pixels.
		int keypadMargin = ((int)(keypadMarginDp * this.density));
		int keypadTopMargin = ((int)(keypadTopMarginDp * this.density));
		int keypadHighestTopMargin = ((int)(keypadHighestTopMarginDp * this.density));
		int reduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
		// The reduce rate defaults to 40 and must lie in 30 to 100; anything else, such as 20 or
		// 120, becomes 30.
		if((reduceRate < 30) || (reduceRate > 100)) {
			reduceRate = 30;
		}

		boolean playButtonSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
		int buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0); // argument 받기
		boolean useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
		boolean supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
		boolean useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);
		int language = intent.getIntExtra("mTK_Language", 0);
		boolean useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);

		this.preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
		this.hideDelaySeconds = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);
		int defaultWidth;
		// Only the default depends on the keypad type: 300dp for type 4 and 600dp otherwise.
		// showKeypad(int, int) clamps the value afterwards.
		if(keypadTypeExtra == 4) {
			defaultWidth = 300;
		}
		else {
			defaultWidth = 600;
		}

		this.keypadWidthDp = intent.getIntExtra("mTK_Dialog_Keypad_Width", defaultWidth);
		// When true, handleCharKey fills 14 random bytes into each block, so pressing the same key
		// twice produces different plaintext blocks.
		this.sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
		// The field is static, so the value from the latest intent is shared by every dialog
		// instance.
		dummyString = intent.getStringExtra("mTK_use_dummy_string");
		this.alertTitle = intent.getStringExtra("mTK_alertdialog_title");
		this.state.alertTitle = this.alertTitle;
		this.state.keypadType = keypadTypeExtra;
		this.state.inputType = inputType;
		this.state.label = label;
		this.state.currentKeypadType = keypadTypeExtra;
		this.state.maxLength = maxLength;
		this.state.minLength = minLength;
		this.state.extraDataType = extraDataType;
		this.state.disableSymbol = disableSymbol;
		this.state.disableSpace = disableSpace;
		this.state.sequentialKey = sequentialKey;
		this.state.hint = hint;
		this.state.hintTextSize = hintTextSize;
		this.state.maxLengthMessage = maxLengthMessage;
		this.state.minLengthMessage = minLengthMessage;
		this.state.keypadMargin = keypadMargin;
		this.state.keypadTopMargin = keypadTopMargin;
		this.state.keypadHighestTopMargin = keypadHighestTopMargin;
		this.state.editCharReduceRate = reduceRate;
		this.state.showCursor = showCursor;
		this.state.disableSymbolMessage = disableSymbolMessage;
		this.state.playButtonSound = playButtonSound;
		this.state.buttonEventListenerType = buttonEventListenerType;
		this.state.useTalkBack = useTalkBack;
		this.state.supportSpeakPassword = supportSpeakPassword;
		this.state.useShiftOption = useShiftOption;
		this.state.language = language;
		this.state.useClearButton = useClearButton;
		// The pixel margin is also kept as keypadPosition for the keypad constructors.
		this.keypadPosition = keypadMargin;
		this.clearButtonEnabled = useClearButton;
		this.ClearAllData();
		// editText is set only by findViews in onCreate, so this block is skipped when init runs
		// before the dialog is first shown.
		if(this.editText != null) {
			this.textSize = this.editText.getTextSize();
			int size = this.state.hintTextSize;
			if(size > 0) {
				this.editText.setTextSize(2, ((float)size));
			}

		}

		if(this.state.dummyData.length() > 0) {
			int type = this.state.inputType;
			if(((type == 0) || (type == 2 || type == 3)) || type == 4) {
				this.rebuildMaskViews();
			} else {
				this.addMaskViews();
			}
		}

		// Registers the click listener again in case the views already exist from an earlier show.
		if((this.clearButton != null) && (this.clearButtonEnabled)) {
			this.clearButton.setOnClickListener(this);
		}
		if(!this.clearButtonEnabled) {
			if(this.clearButton != null) {
				this.clearButton.setVisibility(8);
			}
		}
		if(this.keypadDialog != null) {
			this.keypadDialog.setVisibility(View.INVISIBLE);
		}
		if(this.state.playButtonSound) {
			this.loadClickSound(this.context);
		}
	}
	/**
	 * Removes the first SeparatorView and the view right after it, which is the invisible
	 * placeholder addSeparator adds. getChildAt returns null past the end, so a separator in last
	 * position is removed alone. It returns true only when a separator was found.
	 */
	private boolean removeSeparator(LinearLayout layout) {
		int childCount = layout.getChildCount();
		for(int idx = 0; idx < childCount; ++idx) {
			View child = layout.getChildAt(idx);
			View nextChild = layout.getChildAt(idx + 1);
			if((child instanceof SeparatorView)) {
				layout.removeView(child);
				if(nextChild != null) {
					layout.removeView(nextChild);
				}
				return true;
			}
		}
		return false;
	}

	private void addSeparator(LinearLayout inputLayout, Context context) {
		// A 2-pixel-wide bar with height -1 (MATCH_PARENT) marks the cursor position.
		View sepView = new SeparatorView(context);
		sepView.setLayoutParams(new LinearLayout.LayoutParams(2, -1));
		inputLayout.addView(sepView);
		int imageId = this.context.getResources().getIdentifier(
				passwordImageName, d_2.d(""),
				this.context.getPackageName());
		Drawable drawable = this.context.getResources().getDrawable(imageId);
		// The invisible placeholder is sized like a masked character, reserving one character's
		// width after the cursor; removeSeparator relies on it following the bar.
		ImageView placeholder = new ImageView(context);
		placeholder.setImageDrawable(drawable);
		if(this.state.editCharReduceRate > 0) {
			int width = (int)(drawable
					.getIntrinsicWidth() * (100 - this.state.editCharReduceRate) / 100f * this.keypadDialog
					.getEditCharScaleRate());
			int height = (int)(drawable
					.getIntrinsicHeight() * (100 - this.state.editCharReduceRate) / 100f * this.keypadDialog
					.getEditCharScaleRate());
			float editHeight = this.editText.getHeight();
			float scaledHeight = height;
			if(scaledHeight > editHeight) {
				float ratio = (float)(editHeight * 0.75 / height);
				width = (int)(width * ratio);
				height = (int)(ratio * scaledHeight);
			}
			placeholder.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		}

		placeholder.setVisibility(View.INVISIBLE);
		inputLayout.addView(placeholder);
	}
	private void playClickSound(TransKeyKeyEvent e) {
		AudioManager audioManager = (AudioManager)this.context.getSystemService(RecycleUtils.decode(""));
		// Ringer mode 2 is RINGER_MODE_NORMAL, so silent and vibrate modes never play the click.
		if((audioManager.getRingerMode() == 2)
				&& (this.state.playButtonSound)) {
			if(this.clickSoundId != 0) {
				this.soundPool.play(this.clickSoundId, 1f, 1f, 0, 0, 1f);
			}
		}
	}
	/**
	 * Reports cancellation with no ciphertext extras, only optional error fields; the input is
	 * wiped only if the dialog was already marked finished.
	 */
	private void cancelWithError(String message) {
		if(this.state.showCursor) {
			this.removeSeparator(this.inputLayout);
		}
		this.handler.removeCallbacks(this.hideTimerTask);
		if((this.clearButton != null) && (this.clearButtonEnabled)) {
			this.clearButton.setVisibility(4);
		}
		if(this.actionListener != null) {
			Intent intent = new Intent();
			if((message != null) && (message.length() > 0)) {
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", message);
			}
			this.actionListener.cancel(intent);
		}
		if(this.finished) {
			this.ClearAllData();
		}
	}
	/**
	 *문자 키 입력 처리 함수.
	 */
	private boolean handleCharKey(TransKeyKeyEvent e) {
		int keyCode = e.keyCode;
		// Key codes of 0 and above are character keys and -4 is space; other codes skip straight
		// to the shift release below.
		if((keyCode >= 0) || (keyCode == -4)) {
			// At maxLength the key is rejected. A toast appears only if maxLengthMessage is
			// non-empty, and false means no input callback is sent.
			if(this.state.maxLength <= this.state.inputLength) {
				String message = this.state.maxLengthMessage;
				if(message == null) {
					return false;
				}
				if(message.length() == 0) {
					return false;
				}

				if(this.toast != null) {
					this.toast.setText(((CharSequence)this.state.maxLengthMessage));
				}
				else {
					// Duration 1 is Toast.LENGTH_LONG, and the toast is reused so repeated presses
					// update one message.
					this.toast = Toast.makeText(this.context, ((CharSequence)this.state.maxLengthMessage), 1);
				}
				// Gravity 1 is CENTER_HORIZONTAL, with the toast raised by a tenth of the keypad
				// layout height.
				int yOffset = 0 - this.keypadDialog.keypadLayout.height / 10;
				this.toast.setGravity(1, 0, yOffset);
				this.toast.show();
				return false;
			}

			// 키패드 종류, 키 인덱스, 임의 바이트로 블록을 만든다
			byte[] block = new byte[16];
			block[0] = ((byte)(this.keypadDialog.keypadType + 1));
			block[1] = ((byte)(keyCode + 1));
			// Without sameKeyEncrypt, bytes 2 to 15 stay zero.
			if(this.sameKeyEncrypt) {
				try {
					SecureRandom random = SecureRandom.getInstance(d_2.d(""));
					byte[] randomBytes = new byte[14];
					random.nextBytes(randomBytes);
					System.arraycopy(randomBytes, 0, block, 2, 14);
				}
				catch(NoSuchAlgorithmException ex) {
					SecureRandom random = new SecureRandom();
					byte[] randomBytes = new byte[14];
					random.nextBytes(randomBytes);
					System.arraycopy(randomBytes, 0, block, 2, 14);
					ex.printStackTrace();
				}
			}

			// Space always encodes as 6 and 37, whatever layout is showing, and rebuildMaskViews
			// reads that back as type 5, index 36.
			if(e.keyCode == -4) {
				block[0] = 6;
				block[1] = 37;
			}
			try {
				byte[] encrypted = this.cipher.encryptData(block, 16);
				int length = this.state.inputLength;
				if(length > 0) {
					// Appending to 2 existing blocks allocates 48 bytes: the old 32 are copied
					// first and the new 16 after them.
					byte[] joined = new byte[(length + 1) * 16];
					byte[] current = this.state.cipherData;
					System.arraycopy(current, 0, joined, 0, current.length);
					System.arraycopy(encrypted, 0, joined, this.state.cipherData.length, encrypted.length);
					this.state.cipherData = joined;
				}
				else {
					this.state.cipherData = encrypted;
				}
				// inputLength grows only after encryption succeeds, so a failure leaves the stored
				// blocks unchanged.
				this.state.inputLength += 1;
			}
			catch (Exception e2) {
				this.finishWithError(e2.getMessage());
				Log2.debug(RecycleUtils.decode(""), e2.getStackTrace()
						.toString());
				return false;
			}

			this.updateKeyState(e);
			char dummyChar = this.randomChar(e.keyCode);
			// One random printable character is added per block, keeping dummyData.length() equal
			// to inputLength.
			this.state.dummyData = this.state.dummyData + dummyChar;
			int inputType = this.state.inputType;
			if(inputType == 0 || (inputType == 2 || inputType == 3) || inputType == 4) {
				this.addCharImage(e);
			}
			else {
				this.addDummyView(e);
			}
		}

		// Without shift lock, one character on shifted layout 6 or 8 returns the keypad to 5 or 7;
		// any other layout returns true at once.
		if(this.state.useShiftOption && (!this.shiftOn)) {
			int current = this.keypadDialog.keypadType;
			int next;
			if(current == 6) {
				next = 5;
			}
			else {
				if(current != 8) {
					return true;
				}

				next = 7;
			}

			this.showKeypadType(next);
		}

		return true;
	}
	
	/**
	 *키패드 타입 변경 함수 .
	 **/
	private void switchKeypadType() {
		// Toggles case within a layout pair: 5 goes to 6 and 7 goes to 8. From 6, with the shift
		// option, the first press locks shift and redraws 6, and the next unlocks and goes to 5;
		// without the option it goes straight to 5. From 8, with the option, the keypad goes to 7
		// when shift is locked and otherwise redraws 8. Other types are ignored.
		switch(this.keypadDialog.keypadType) {
		case 5: {
			this.showKeypadType(6);
			break;
		}
		case 6: {
			if(this.state.useShiftOption) {
				if(!this.shiftOn) {
					this.shiftOn = true;
					this.state.shiftOn = true;
					this.showKeypadType(6);
					return;
				}
				this.shiftOn = false;
				this.state.shiftOn = false;
				this.showKeypadType(5);
				return;
			}
			this.showKeypadType(5);
			break;
		}
		case 7: {
			this.showKeypadType(8);
			break;
		}
		case 8: {
			if(this.state.useShiftOption) {
				if(this.shiftOn) {
					this.showKeypadType(7);
					return;
				}
				this.showKeypadType(8);
				return;
			}
			this.showKeypadType(7);
			break;
		}
		}
	}
	private void showKeypadType(int keypadType) {
		// Every switch builds a new keypad at the stored pixel width instead of reusing the old
		// one.
		createKeypad(keypadType, keypadWidth);
	}
	private void addDummyView(TransKeyKeyEvent e) {
		if(this.state.showCursor) {
			this.removeSeparator(this.inputLayout);
		}

		// Shows a blank TextView for input types outside 0, 2, 3 and 4, so no character image ever
		// reaches the field.
		TextView textView = new DummyTextView(this, this.context);
		textView.setText("");
		textView.setTextColor(-16777216);
		float size = this.textSize;
		int reduceRate = this.state.editCharReduceRate;
		textView.setTextSize(reduceRate > 0 ? size * (100 - reduceRate) / 100f * this.keypadDialog.getScaleRate() : size);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = ((int)(this.density * 3f));
		textView.setLayoutParams(params);
		this.inputLayout.addView(textView);
		if(this.state.showCursor) {
			this.addSeparator(this.inputLayout, this.context);
		}
		// Uses the same timer rules as addCharImage: restarted unless hideImmediately is set, and
		// never posted for input type 4.
		if(!this.state.hideImmediately) {
			this.handler.removeCallbacks(this.hideTimerTask);
			if(this.state.inputType != 4) {
				this.handler.postDelayed(this.hideTimerTask, this.hideDelaySeconds * 1000);
			}
		}
	}
	/**
	 *cipher 문자 내부 함수 .
	 **/
	private void rebuildMaskViews() {
		// Rebuilds character images from the encrypted blocks. For input types 2 and 3 only the
		// last block is decrypted and the rest show the password image; other types decrypt every
		// block.
		byte[] block = new byte[16];
		if(this.state.inputLength > 0) {
			for(int i = 0; i < this.state.inputLength; ++i) {
				int inputType = this.state.inputType;
				int imageId;
				// 타입 2, 3은 마지막 글자만 실제 문자 이미지로 보인다
				if(((inputType != 2) && (inputType != 3)) || (i == this.state.inputLength - 1)) {
					System.arraycopy(this.state.cipherData, i * 16, block, 0, 16);
					byte[] plain = this.cipher.decryptData(block, 16);
					// The offsets of 1 added in handleCharKey are undone here. A padding block's
					// zero bytes give type -1, which falls to the default case.
					int type = plain[0] - 1;
					int index = plain[1] - 1;
					int encoded;
					switch(type) {
					case 4: {
						encoded = TransKeyActivity.numberKeys[index];
						break;
					}
					case 5: {
						encoded = TransKeyActivity.qwertyLowerKeys[index];
						break;
					}
					case 6: {
						encoded = TransKeyActivity.qwertyUpperKeys[index];
						break;
					}
					case 7: {
						encoded = TransKeyActivity.alternateLowerKeys[index];
						break;
					}
					case 8: {
						encoded = TransKeyActivity.alternateUpperKeys[index];
						break;
					}
					case 9: {
						encoded = TransKeyActivity.symbolKeys[index];
						break;
					}
					default: {
						encoded = 0;
						break;
					}
					}

					// The keypad type picks a key table, the key index picks an entry, and
					// DEC_WORD turns that entry into the character that decides the image name.
					int ch = (char)TransKeyCipher.DEC_WORD(encoded);
					String imageName;
					if(Character.isLowerCase(((char)ch))) {
						// Letters are numbered by alphabet position, so 'c' gives the lowercase
						// prefix plus "2" and 'C' the uppercase prefix plus "2".
						imageName = new StringBuilder().insert(0, resourcePrefixes[0]).append(ch - 97).toString();
					}
					else if(Character.isUpperCase(((char)ch))) {
						imageName = new StringBuilder().insert(0, resourcePrefixes[1]).append(ch - 65).toString();
					}
					else if(Character.isDigit(((char)ch))) {
						// Digits use the key index, not the digit's value.
						imageName = new StringBuilder().insert(0, resourcePrefixes[2]).append(index).toString();
					}
					else if(Character.isSpace(((char)ch))) {
						imageName = RecycleUtils.decode("");
					}
					else {
						String prefix;
						// Other symbols with index 10 to 20 share the digit prefix. Index 21 and
						// above is shifted down by 11 onto the symbol prefix, so 25 becomes 14,
						// and indices below 10 use the symbol prefix unchanged.
						if((index >= 10) && (index < 21)) {
							prefix = resourcePrefixes[2];
						}
						else {
							if(index >= 21) {
								index -= 11;
							}
							prefix = resourcePrefixes[3];
						}
						imageName = new StringBuilder().insert(0, prefix).append(index).toString();
					}

					imageId = this.context.getResources().getIdentifier(
							imageName,
							d_2.d(""),
							this.context.getPackageName());
				}
				else {
					imageId = this.context.getResources().getIdentifier(
							passwordImageName,
							d_2.d(""),
							this.context.getPackageName());
				}
				Drawable drawable = this.context.getResources().getDrawable(imageId);
				ImageView charView = new CipherCharImageView(this, this.context);
				if(this.state.editCharReduceRate > 0) {
					// Unlike addCharImage, no cap against the field height is applied here.
					int width = (int)(drawable.getIntrinsicWidth()
							* (100 - this.state.editCharReduceRate) / 100f * this.keypadDialog
							.getEditCharScaleRate());
					int height = (int)(drawable.getIntrinsicHeight()
							* (100 - this.state.editCharReduceRate) / 100f * this.keypadDialog
							.getEditCharScaleRate());
					charView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				}
				charView.setImageDrawable(drawable);
				this.inputLayout.addView(charView);
			}
		}
	}
	/**
	 * Needs a non-null state; it resets the blocks, length and random text together, then
	 * refreshes the hint and clear button.
	 */
	public void ClearAllData() {
		if((this.inputLayout != null) && (this.inputLayout.getChildCount() > 0)) {
			this.inputLayout.removeAllViews();
		}

		this.state.cipherData = null;
		this.state.inputLength = 0;
		this.state.dummyData = "";
		this.updateHint();
	}
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		// Reporting the event as handled without adding text keeps accessibility services from
		// reading the dialog's view text.
		return true;
	}
	public void finishTransKey(boolean done) {
		// Dismisses before reporting, and marking finished lets the cancel path wipe the input
		// afterwards.
		this.updateHint();
		this.finished = true;
		this.dismiss();
		if(!done) {
			this.cancelWithError(null);
		}
		else {
			this.finishWithError(null);
		}
	}
	public int getInputLength() {
		// Counts encrypted blocks, one per accepted key, not characters of any readable text.
		return this.state.inputLength;
	}

	public byte[] getSecureKey() {
		return this.cipher.getSecureKey();
	}
	public void init(Intent transkeyIntent) {
		// 8192 is WindowManager.LayoutParams.FLAG_SECURE, which keeps the window out of
		// screenshots and screen recording.
		this.readIntent(transkeyIntent);
		if(this.preventCapture) {
			this.getWindow().setFlags(8192, 8192);
		}
	}
	/**
	 *boolean 키패드가 표시 되는지 여부.
	 */
	public boolean isShowKeypad() {
		return this.isShowing();
	}
	public boolean isShown() {
		boolean shown;
		if(this.keypadDialog != null) {
			shown = this.keypadDialog.isShown();
		}
		else {
			shown = false;
		}
		return shown;
	}
	@Override
	public void onBackPressed() {
		// Takes the same path as the cancel key after the framework's own back handling.
		super.onBackPressed();
		if(this.state.showCursor) {
			this.removeSeparator(this.inputLayout);
		}
		this.finished = true;
		this.dismiss();
		this.cancelWithError(null);
	}
	@Override
	public void onClick(View v) {
		// Reacts only to the clear button, and only when an action listener is set.
		// actionListenerEx receives 2 for clear, 1 for delete and 0 for a character.
		if((this.actionListener != null) && ((this.clearButton != null)
				&& (v.getId() == this.clearButton.getId()))) {
			if(this.toast != null) {
				this.toast.cancel();
			}

			this.handler.removeCallbacks(this.hideTimerTask);
			this.ClearAllData();
			this.resumeCursor();
			this.updateHint();
			if(this.actionListenerEx != null) {
				this.actionListenerEx.input(2);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String layoutName;
		super.onCreate(savedInstanceState);
		// 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
		this.requestWindowFeature(1);
		if(this.keypadType == 4) {
			layoutName = "";
		} else {
			layoutName = "";
		}
		this.setContentView(this.resources.getIdentifier(
				d_2.d(layoutName),
				RecycleUtils.decode(""),
				this.context.getPackageName()));

		int background = this.resources.getIdentifier(d_2.d(""),
				RecycleUtils.decode(""), this.context.getPackageName());
		View rootView = this.findViewById(this.resources.getIdentifier(
				d_2.d(""),
				RecycleUtils.decode(""),
				this.context.getPackageName()));
		rootView.setBackgroundResource(background);
		// Views must be found before restoreView, which reads editText; restoreView also needs the
		// state created by init.
		this.findViews();
		this.restoreView();
		byte[] secureKey = this.cipher.getSecureKey();
		// Makes sure a key exists before any block is encrypted, even when readIntent left it
		// null.
		if((secureKey == null) || (secureKey.length == 0)) {
			this.cipher.generateSecureKey();
		}

		this.cancelButton = this
				.findViewById(this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName()));
		if(this.cancelButton != null) {
			// Visibility follows the flags as they stand at creation; setCancelNaviBtnEnable and
			// setCompleteNaviBtnEnable called later change only the enabled state.
			this.cancelButton.setEnabled(this.cancelEnabled);
			if(!this.cancelEnabled) {
				this.cancelButton.setVisibility(View.INVISIBLE);
			}
			else {
				this.cancelButton.setVisibility(View.VISIBLE);
			}

			this.cancelButton.setOnClickListener(this.cancelListener);
		}

		this.completeButton = this
				.findViewById(this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName()));
		if(this.completeButton != null) {
			this.completeButton.setEnabled(this.completeEnabled);
			if(!this.completeEnabled) {
				this.completeButton.setVisibility(View.INVISIBLE);
			}
			else {
				this.completeButton.setVisibility(View.VISIBLE);
			}

			this.completeButton.setOnClickListener(this.completeListener);
		}

		// With both buttons disabled, their whole bar is set to GONE (8).
		if(!this.completeEnabled && !(this.cancelEnabled)) {
			RelativeLayout buttonBar = (RelativeLayout)this.findViewById(this.resources
					.getIdentifier(
					d_2.d(""), RecycleUtils.decode(""),
					this.context.getPackageName()));
			if(buttonBar != null) {
				buttonBar.setVisibility(8);
			}

		}

		int buttonBackground;
		// Languages 1 to 7 each swap the complete and cancel backgrounds; any other value keeps
		// the layout's own.
		switch(this.state.language) {
		case 1: {
			if(this.completeButton != null) {
				buttonBackground = this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName());
				this.completeButton.setBackgroundResource(buttonBackground);
			}

			if(this.cancelButton != null) {
				buttonBackground = this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName());
				this.cancelButton.setBackgroundResource(buttonBackground);
			}

			break;
		}
		case 2: {
			if(this.completeButton != null) {
				buttonBackground = this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName());
				this.completeButton.setBackgroundResource(buttonBackground);
			}

			if(this.cancelButton != null) {
				buttonBackground = this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName());
				this.cancelButton.setBackgroundResource(buttonBackground);
			}

			break;
		}
		case 3: {
			if(this.completeButton != null) {
				buttonBackground = this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName());
				this.completeButton.setBackgroundResource(buttonBackground);
			}

			if(this.cancelButton != null) {
				buttonBackground = this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName());
				this.cancelButton.setBackgroundResource(buttonBackground);
			}

			break;
		}
		case 4: {
			if(this.completeButton != null) {
				buttonBackground = this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName());
				this.completeButton.setBackgroundResource(buttonBackground);
			}

			if(this.cancelButton != null) {
				buttonBackground = this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName());
				this.cancelButton.setBackgroundResource(buttonBackground);
			}

			break;
		}
		case 5: {
			if(this.completeButton != null) {
				buttonBackground = this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName());
				this.completeButton.setBackgroundResource(buttonBackground);
			}

			if(this.cancelButton != null) {
				buttonBackground = this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName());
				this.cancelButton.setBackgroundResource(buttonBackground);
			}

			break;
		}
		case 6: {
			if(this.completeButton != null) {
				buttonBackground = this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName());
				this.completeButton.setBackgroundResource(buttonBackground);
			}

			if(this.cancelButton != null) {
				buttonBackground = this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName());
				this.cancelButton.setBackgroundResource(buttonBackground);
			}

			break;
		}
		case 7: {
			if(this.completeButton != null) {
				buttonBackground = this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName());
				this.completeButton.setBackgroundResource(buttonBackground);
			}

			if(this.cancelButton != null) {
				buttonBackground = this.resources.getIdentifier(
						d_2.d(""),
						RecycleUtils.decode(""),
						this.context.getPackageName());
				this.cancelButton.setBackgroundResource(buttonBackground);
			}

			break;
		}
		default: {
			break;
		}
		}

		int contentId = this.resources.getIdentifier(
				d_2.d(""),
				RecycleUtils.decode(""),
				this.context.getPackageName());
		// Hands the content view to the dialog listener once all setup above is finished.
		if(this.dialogListener != null) {
			this.dialogListener.onDialogCreated(this, this.findViewById(contentId));
		}
	}
	@Override
	public void onDrawPopup(TransKeyKeyEvent e) {
		Log2.debug("TransKeyCtrl", RecycleUtils.decode(""));
	}
	@Override
	public void onKey(TransKeyKeyEvent e) {
		// Key codes: -8 deletes, -6 switches case, -5 completes, -10 cancels, -1 switches layout
		// group, -2 opens symbols, -3 returns from symbols, and anything else goes to
		// handleCharKey.
		Log2.debug(this.className, d_2.d(""));
		int keyCode = e.keyCode;
		if(keyCode == -8) {
			this.deleteLastChar();
			if(this.actionListenerEx != null) {
				this.actionListenerEx.input(1);
			}
		}
		else {
			if(keyCode == -6) {
				this.switchKeypadType();
			}
			else {
				if(keyCode == -5) {
					// Completion is refused with an info dialog while the input is shorter than a
					// positive minLength.
					if((this.state.minLength > 0) && (this.state.inputLength < this.state.minLength)) {
						this.showInfoDialog();
						return;
					}
					if(this.state.showCursor) {
						this.removeSeparator(this.inputLayout);
					}
					this.finished = true;
					this.dismiss();
					this.finishWithError(null);
					// The click plays here because the early return skips the shared sound and
					// hint update at the end.
					this.playClickSound(e);
					return;
				}
				if(keyCode == -10) {
					if(this.state.showCursor) {
						this.removeSeparator(this.inputLayout);
					}
					this.finished = true;
					this.dismiss();
					this.cancelWithError(null);
					return;
				}
				if(keyCode == -1) {
					// With sequentialKey, -1 alternates between the 5/6 group and the 7/8 group;
					// without it, the current layout is rebuilt, which can re-randomise it.
					if(this.state.sequentialKey) {
						int current = this.keypadDialog.keypadType;
						if((current == 5) || (current == 6)) {
							this.showKeypadType(7);
						}
						else if((current == 7) || (current == 8)) {
							this.showKeypadType(5);
						}
					}
					else {
						this.showKeypadType(this.keypadDialog.keypadType);
					}
				}
				else if(keyCode == -2) {
					// With symbols disabled, an alert with the configured or default message
					// appears and the layout is unchanged.
					if(this.state.disableSymbol) {
						String buttonText = RecycleUtils.decode("");
						int language = this.state.language;
						if(language != 0) {
							if(language == 2) {
								buttonText = d_2.d("");
							}
						}
						else {
							buttonText = RecycleUtils.decode("");
						}

						String message = d_2.d("");
						if((this.state.disableSymbolMessage != null) && (this.state.disableSymbolMessage
								.length() > 0)) {
							message = this.state.disableSymbolMessage;
						}

						new AlertDialog.Builder(this.context).setTitle(this.alertTitle).setMessage(message).setPositiveButton(buttonText, new ErrorDialogOkListener(this)).show();
					}
					else {
						int current = this.keypadDialog.keypadType;
						// previousKeypadType is saved only when leaving a non-symbol layout, so
						// repeated -2 presses keep the original return target.
						if(current != 9) {
							this.state.previousKeypadType = current;
							this.showKeypadType(9);
						}
					}
				}
				else if(keyCode == -3) {
					// Returns to layout 5 when no earlier layout was recorded.
					if(this.state.previousKeypadType == 0) {
						this.state.previousKeypadType = 5;
					}

					this.showKeypadType(this.state.previousKeypadType);
				}
				else {
					// A disabled space is dropped entirely: no sound, no hint update and no
					// callback.
					if((this.state.disableSpace) && (keyCode == -4)) {
						return;
					}
					if(this.handleCharKey(e)) {
						if(this.actionListenerEx != null) {
							this.actionListenerEx.input(0);
						}
					}
				}
			}
		}
		// All paths that did not return already play the click and refresh the hint and clear
		// button.
		this.playClickSound(e);
		this.updateHint();
	}

	/**
	 * mask 의 마지막 문자 업데이트 .
	 **/
	final void updateLastMask() {
		// Masks the last visible character with the password image for input types 2, 3 and 4;
		// other types have nothing to mask.
		int inputType = this.state.inputType;
		if((inputType == 2) || (inputType == 3) || (inputType == 4)) {
			// The cursor views are removed first so that the last child is the character; they are
			// put back only if they were there.
			boolean removed = this.state.showCursor ? this.removeSeparator(this.inputLayout) : false;
			int childCount = this.inputLayout.getChildCount();
			if(childCount > 0) {
				if((this.state.inputType != 4) || (childCount >= 1)) {
					this.inputLayout.removeViewAt(childCount - 1);
				}

				int imageId = this.context.getResources().getIdentifier(
						passwordImageName,
						d_2.d(""),
						this.context.getPackageName());
				Drawable drawable = this.context.getResources().getDrawable(imageId);
				ImageView maskView = new CharImageView(this, this.context);
				if(this.state.editCharReduceRate > 0) {
					int width = (int)(drawable.getIntrinsicWidth() * (100 - this.state.editCharReduceRate) / 100f
									* this.keypadDialog.getEditCharScaleRate());
					int height = (int)(drawable
							.getIntrinsicHeight() * (100 - this.state.editCharReduceRate) / 100f
									* this.keypadDialog.getEditCharScaleRate());
					float editHeight = this.editText.getHeight();
					float scaledHeight = height;
					// Applies the same three-quarters height cap as addCharImage and addSeparator.
					if(scaledHeight > editHeight) {
						float ratio = (float)(editHeight * 0.75 / height);
						width = (int)(width * ratio);
						height = (int)(ratio * scaledHeight);
					}

					maskView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				}

				maskView.setImageDrawable(drawable);
				if(this.state.inputType == 4) {
					if(childCount >= 1) {
						// The last child has just been removed, so index childCount - 1 is the end
						// of the layout and the image is appended.
						this.inputLayout.addView(maskView, childCount - 1);
					}
				}
				else {
					this.inputLayout.addView(maskView);
				}

				if((this.state.showCursor) && removed) {
					this.addSeparator(this.inputLayout, this.context);
				}
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Each start wipes the input and builds a new keypad, so text typed before a hide is not
		// kept.
		if(this.keypadDialog != null) {
			this.keypadDialog.setVisibility(View.VISIBLE);
		}
		this.ClearAllData();
		this.createKeypad(this.keypadType, this.keypadWidth);
		// The container gets the keypad width plus a margin dimension on each side: a 900-pixel
		// keypad with a 16-pixel margin makes it 932 wide.
		if(((int)this.keypadDialog.getKeypadWidth()) > 0) {
			int marginId = this.resources.getIdentifier(
					RecycleUtils.decode(""),
					d_2.d(""),
					this.context.getPackageName());
			int margin = (int)this.resources.getDimension(marginId);
			View keypadContainer = this.findViewById(this.resources
					.getIdentifier(
					RecycleUtils.decode(""), d_2.d(""),
							this.context.getPackageName()));
			keypadContainer.setLayoutParams(new FrameLayout.LayoutParams(
					((int)this.keypadDialog.getKeypadWidth()) + margin * 2,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			View keypadContainer = this.findViewById(this.resources
					.getIdentifier(RecycleUtils.decode(""), d_2.d(""), this.context.getPackageName()));
			// When the keypad reports no width, the stored pixel width is used directly.
			keypadContainer.setLayoutParams(new FrameLayout.LayoutParams(keypadWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		TextView textView = (TextView)this.findViewById(this.resources.getIdentifier(
				RecycleUtils.decode(""), d_2.d(""), this.context.getPackageName()));
		if(textView != null) {
			textView.setText(this.state.label);

		}

		this.resumeCursor();
		this.updateHint();
		// If the keypad reports itself unsupported, the input is cleared again.
		if(!this.keypadDialog.isSupported()) {
			this.ClearAllData();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	/* public methods */
	public void pauseCursor() {
		// Together with resumeCursor this hides and shows the cursor. Two resumes add two cursor
		// pairs, and each pause removes only one.
		if(this.state.showCursor) {
			this.removeSeparator(this.inputLayout);
		}
	}
	public void resumeCursor() {
		if(this.state.showCursor) {
			this.addSeparator(this.inputLayout, this.context);
		}
	}
	public void setCancelNaviBtnEnable(boolean enable) {
		// The flag is stored so that onCreate can set visibility if the views are not built yet.
		this.cancelEnabled = enable;
		if(this.cancelButton != null) {
			this.cancelButton.setEnabled(enable);
		}
	}
	public void setCompleteNaviBtnEnable(boolean enable) {
		this.completeEnabled = enable;
		if(this.completeButton != null) {
			this.completeButton.setEnabled(enable);
		}
	}
	public void setReArrangeKeapad(boolean reArrange) {
		// The setting is applied globally at once and again by every createKeypad.
		this.reArrangeKeypad = reArrange;
		Utils.setReArrangeKeypad(this.context, reArrange);
	}
	public void setSecureKey(byte[] secureKey) {
		// Needs init first, because the cipher is created in readIntent.
		this.cipher.setSecureKey(secureKey);
	}
	public void setTransKeyDialogListener(TransKeyDialogListener callback) {
		this.dialogListener = callback;
	}
	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.actionListener = listener;
	}
	public void setTransKeyListenerCallback(ITransKeyCallbackListener listener) {
		this.callbackListener = listener;
	}
	public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
		this.actionListenerEx = listener;
	}
	/**
	 *키패드를 화면에 표시 (폭 단위 지정).
	 **/
	public void showKeypad(int keypadType, float keypadWidth, int keypadWidthType) {
		// Performs the same license check as createKeypad; on failure the dialog is never shown.
		int license = Utils.checkLicense(this.state.licenseKey, this.context);
		if(license < 0) {
			Intent intent = new Intent();
			intent.putExtra("mTK_errorMessage", new StringBuilder().insert(0, RecycleUtils.decode("")).append(license).toString());
			this.actionListener.cancel(intent);
			Toast toast = Toast.makeText(this.context, new StringBuilder().insert(0, d_2.d("")).append(license).toString(), Toast.LENGTH_LONG);
			toast.show();
		} else {
			byte[] secureKey = this.cipher.getSecureKey();
			if((secureKey == null) || (secureKey.length == 0)) {
				this.cipher.generateSecureKey();
			}

			Display display = ((WindowManager)this.context.getSystemService(RecycleUtils.decode(""))).getDefaultDisplay();
			this.keypadType = keypadType;
			// Width type 1 means dp converted to pixels and 0 means pixels. Any other type
			// auto-sizes, but only while keypadWidth is still 0.
			if(keypadWidthType == 1) {
				this.keypadWidth = (int)Utils.convertDpToPixel(keypadWidth, this.context);
			}
			else if(keypadWidthType == 0) {
				this.keypadWidth = (int)keypadWidth;
			}
			else {
				float maxWidth = ((keypadType == 4) ? this.smallKeypadWidth : this.defaultKeypadWidth);
				if(this.keypadWidth == 0) {
					// Automatic width is 90% of the display width after convertPixelsToDp, capped
					// at 300 for type 4 or 600 otherwise. For example, 360 becomes 324, which is
					// under the cap.
					float screenWidth = Utils.convertPixelsToDp(display.getWidth(), this.context) * 0.9f;
					this.keypadWidth = (int)Utils.convertDpToPixel(screenWidth > maxWidth ? maxWidth : screenWidth, this.context);
				}
			}

			// show() triggers onCreate the first time and onStart on every show; finished is reset
			// after that.
			this.show();
			this.finished = false;
		}
	}

	/**
	 *키패드를 화면에 표시.
	 */
	@SuppressLint("NewApi")
	public void showKeypad(int keypadType, int keypadWidth) {
		int license = Utils.checkLicense(this.state.licenseKey, this.context);
		if(license < 0) {
			Intent intent = new Intent();
			intent.putExtra("mTK_errorMessage", new StringBuilder().insert(0, d_2.d("")).append(license).toString());
			this.actionListener.cancel(intent);
			Toast toast = Toast.makeText(this.context, new StringBuilder().insert(0, RecycleUtils.decode("")).append(license).toString(), Toast.LENGTH_LONG);
			toast.show();
		} else {
			byte[] secureKey = this.cipher.getSecureKey();
			if((secureKey == null) || (secureKey.length == 0)) {
				this.cipher.generateSecureKey();
			}

			Display display = ((WindowManager)this.context.getSystemService(d_2.d(""))).getDefaultDisplay();
			this.keypadType = keypadType;
			this.keypadWidth = keypadWidth;
			// Clamps the preferred width to 200–400dp for type 4 and 500–1000dp otherwise, so 1200
			// becomes 1000 and 300 becomes 500 on a type 5 keypad.
			if(keypadType == 4) {
				if(this.keypadWidthDp >= 400) {
					this.keypadWidthDp = 400;
				} else if(this.keypadWidthDp <= 200) {
					this.keypadWidthDp = 200;
				}
			} else {
				if(this.keypadWidthDp >= 1000) {
					this.keypadWidthDp = 1000;
				} else if(this.keypadWidthDp <= 500) {
					this.keypadWidthDp = 500;
				}
			}
			int maxWidthDp = this.keypadWidthDp;
			Log2.debug(this.className, new StringBuilder().insert(0, RecycleUtils.decode("")).append(maxWidthDp).toString());
			// A zero width is filled with 90% of the display width, capped at the clamped
			// keypadWidthDp, then converted to pixels.
			if(this.keypadWidth == 0) {
				((WindowManager)this.context.getSystemService(d_2.d("")))
						.getDefaultDisplay().getRotation(); // 화면 회전 여부 정보 얻기.
				float screenWidth = Utils.convertPixelsToDp(display.getWidth(), this.context) * 0.9f;
				this.resources.getDisplayMetrics();
				float maxWidth = maxWidthDp;
				this.keypadWidth = ((int)Utils.convertDpToPixel(screenWidth > maxWidth ? maxWidth : screenWidth, this.context));
			}
			this.show();
			this.finished = false;
		}
	}
	/**
	 * Names the drawable used for masked characters and the cursor placeholder; it is static, so
	 * it is shared by all instances.
	 */
	static String passwordImageName = "transkey_input_password";
	protected static String dummyString = "";
	/**
	 * Reassigned from mTK_SameKeyEncrypt in readIntent.
	 */
	boolean sameKeyEncrypt = true;

}
