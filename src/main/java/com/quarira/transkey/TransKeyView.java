/*
 * Implements a secure on-screen keypad as a LinearLayout. Each accepted key press is turned into a
 * 16-byte block, encrypted by TransKeyCipher and appended to transkeyViewData.encryptedInput,
 * while the input row shows key images, masks or placeholder text views instead of the typed
 * characters. The keypad widgets report presses through onKey and onDrawPopup, and these dispatch
 * to character entry, backspace, shift, keypad switching and done/cancel. Done and cancel go
 * through setIntentData, which packs the ciphertext hex, HmacHasher-prefixed forms and optional
 * public-key payloads into an Intent for the registered listener. All input state lives in the
 * shared TransKeyViewData, so copyFromData can rebuild the view and init redraws the existing
 * input. init must finish before any key event because it inflates the layout and looks up every
 * view the other methods use.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.crypto.BouncyCastleRsaEncryptor;
import com.quarira.transkey.crypto.RsaEncryptor;
import com.quarira.transkey.sha.HmacHasher;
import com.quarira.transkey.ui.TransKeyAlertDialog;
import com.quarira.transkey.util.KeyboardProvider;
import com.quarira.transkey.util.LogUtil;
import com.quarira.transkey.util.SecureRandomSource;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Keypad widgets call back into onKey and onDrawPopup through IKeypadActionListener, and onClick
 * handles the done, cancel and clear-all buttons found in the inflated layout.
 */
public class TransKeyView extends LinearLayout implements IKeypadActionListener, View.OnClickListener{
	final private static String		TAG = "";
	final private static String		LOG_TAG = "";
	private final String 			passwordChar = "";

	/**
	 * Balloon backgrounds loaded by getPopupRes or getPopupRes_land; TouchZoomDown picks left, mid
	 * or right by the pressed key's column and uses m_dNumberPopup on the number keypad (type 4).
	 */
	private Drawable				m_dLeftQuertyPopup;
	private Drawable				m_dMidQuertyPopup;
	private Drawable				m_dRightQuertyPopup;
	private Drawable				m_dNumberPopup;
	private ImageButton 			m_btnClearAll = null;	

	private LinearLayout			imageKeyContainer;
	private HorizontalScrollView 	keyscrollView;
	private EditText				editText;
	/**
	 * Shared, mutable session state; methods here write inputLength, encryptedInput, dummyText and
	 * the keypad mode fields in place, so it must stay in step across recreation.
	 */
	TransKeyViewData 					transkeyViewData;

	Resources resources;

	private FrameLayout keypadContainer;
	/**
	 * Cache of keypads indexed by keypad id minus 5, so ids 5 to 9 map to slots 0 to 4; showKeypad
	 * fills slots lazily.
	 */
	private KeypadBase[] normalKeypad;
	private KeypadBase curKeyPad;

	TransKeyCipher transkeyCipher;

	/**
	 * Must be set through setWindow before any popup is drawn, because getStatusBarHeight and
	 * getLeftSoftBarSize dereference it without a null check.
	 */
	Window kWindow = null;
	int m_iStatusBarHeight = 0;
	boolean m_isGetStatusBar = false;

	/**
	 * Resource-name prefixes used by DisplayImage: slot 0 for lowercase letters, 1 for uppercase,
	 * 2 for digits and mid-range symbols, 3 for other symbols.
	 */
	static String KEY_PRE_STRING_INPUT[] = { HexUtils.decode(""),
		KeyboardProvider.decode(""),
		HexUtils.decode(""),
		KeyboardProvider.decode(""), HexUtils.decode("") };
	static String KEY_PRE_STRING_INPUT_PASSWORD = "";
	static String COMMON_INPUT_CURSOR = "";
	
	String 		lastKeyName;
	Context 	mContext;

	/**
	 * Caps-lock state for the shift key, mirrored into transkeyViewData.upperFixMode so it
	 * survives recreation.
	 */
	public boolean  m_isUpperFixMode = false; // Upper fix mode
	boolean 		m_useClearButton = true; // Clear button on/off

	protected String lastImageStr = null;
	/**
	 * Seconds before the last shown character is masked; multiplied by 1000 when posted to the
	 * handler.
	 */
	protected int m_hideTimerDelay = 2;

	ImageButton			m_buttonDone = null;
	ImageButton			m_buttonCancel = null;
	ITransKeyActionListener 	listener;
	ITransKeyActionListenerEx 	listenerEx;
	ITransKeyLengthListener 	listenerLength;

	private SoundPool sound_pool;
	private int soundid;  

	/**
	 * Scaled display density, used to turn the padding values and text margins from
	 * TransKeyViewData into pixels.
	 */
	private float 	m_iScale;
	/**
	 * Optional enlarged "last key" preview; lookups leave it null when the layout lacks it, so
	 * every use checks for null except reloadLastInput.
	 */
	private ImageView m_lastInputView;
	/**
	 * Prefix put in front of key image names to find the preview drawable; set through
	 * setCustomNaviImagePrefix.
	 */
	String m_CustomNaviLastInputImage_Prefix = "";

	String popupTitleMsg = "";
	boolean bDisableButtonEffect = false;

	/**
	 * When either public key is non-empty, setIntentData adds an extra payload encrypted with it.
	 */
	private String rsaPubKey = "";
	private String eccPubKey = "";

	/**
	 * Pixel values derived in init from the data's dp-like settings times m_iScale.
	 */
	private int m_line3Padding = 0;
	int m_topPadding = 0;
	int m_highestTopPadding = 0;

	/**
	 * Restores a view from saved state; the Serializable must really be a TransKeyViewData or the
	 * cast throws ClassCastException.
	 */
	public static TransKeyView copyFromData(Context context, TransKeyCipher transkeyCipher, Serializable transkeyViewData) {
		return new TransKeyView(context, transkeyCipher, (TransKeyViewData) transkeyViewData);
	}

	TransKeyView(Context context, TransKeyCipher transkeyCipher, TransKeyViewData transkeyViewData) {
		super(context);
		// Makes init reopen the keypad that was showing when the state was saved, since showKeypad
		// is given currentKeypadType.
		transkeyViewData.currentKeypadType = transkeyViewData.keypadMode;
		init(transkeyCipher, transkeyViewData, null);
	}

	/**
	 * Rebuilds the visible input row from encryptedInput after recreation, one child per stored
	 * block. Masked display types (2, 3, and 4 except the last character) use the mask image
	 * directly. Other blocks are decrypted to recover the keypad type and key index written by
	 * handleCharacter. curKeyPad must already exist, because the shrink sizing reads its scale
	 * rate.
	 */
	private void DisplayImage() {
		Drawable drawable;
		Drawable lastInput;
		int id;
		int keynum;
		String keyImage = null;
		byte[] realtemp = new byte[16];

		if (transkeyViewData.inputLength > 0) {
			for (int index = 0; index < transkeyViewData.inputLength; index++) {
				int displayType = transkeyViewData.inputDisplayType;

				if (displayType == 2 || displayType == 3) {
					id = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, HexUtils.decode(""),
							this.getContext().getPackageName());
				} else if (displayType == 4 && index != transkeyViewData.inputLength - 1) {
					id = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, KeyboardProvider.decode(""),
							this.getContext().getPackageName());
				} else {
					// Block index selects bytes 16*index to 16*index+15; realtemp is reused on
					// every pass.
					System.arraycopy(transkeyViewData.encryptedInput, 16 * index, realtemp, 0, 16);
					byte[] d_real = transkeyCipher.decryptData(realtemp, 16);

					// handleCharacter stored keypad type + 1 and key code + 1, so subtracting 1
					// restores them; a lowercase-keypad block (type 5) for key 3 holds 6 and 4,
					// giving x = 5 and y = 3, which selects lowerKeyTable[3].
					int x = d_real[0] - 1;
					int y = d_real[1] - 1;

					// Only keypad types 4 to 9 have tables; anything else becomes key number 0.
					switch (x) {
					case 4:
						keynum = TransKeyActivity.numberKeyTable[y];
						break;
					case 5:
						keynum = TransKeyActivity.lowerKeyTable[y];
						break;
					case 6:
						keynum = TransKeyActivity.upperKeyTable[y];
						break;
					case 7:
						keynum = TransKeyActivity.altLowerKeyTable[y];
						break;
					case 8:
						keynum = TransKeyActivity.altUpperKeyTable[y];
						break;
					case 9:
						keynum = TransKeyActivity.symbolKeyTable[y];
						break;
					default:
						keynum = 0;
						break;
					}

					int num = (char) HexUtils.DEC_WORD(keynum);

					// Letters index from 'a' or 'A', so 'c' (99) yields prefix 0 plus 2; digits
					// use the key position y instead of the digit value.
					if (Character.isLowerCase((char) num)) {
						keyImage = KEY_PRE_STRING_INPUT[0] + (num - 97);
					} else if (Character.isUpperCase((char) num)) {
						keyImage = KEY_PRE_STRING_INPUT[1] + (num - 65);
					} else if (Character.isDigit((char) num)) {
						keyImage = KEY_PRE_STRING_INPUT[2] + y;
					} else if (Character.isWhitespace((char) num)) {
						keyImage = HexUtils.decode("");
					} else { 
						// Non-alphanumeric keys: positions 10 to 20 share the digit prefix, and
						// positions from 21 up are shifted down by 11 into the symbol prefix, so y
						// = 25 yields prefix 3 plus 14.
						if(y >= 10 && y < 21) { 
							keyImage = KEY_PRE_STRING_INPUT[2] + y;
						} else { 
							if(y >= 21) 
								y = y - 11;

							keyImage = KEY_PRE_STRING_INPUT[3] + y;
						}
					}

					id = resources.getIdentifier(keyImage, KeyboardProvider.decode(""),
							mContext.getPackageName());
				}

				drawable = resources.getDrawable(id);
				// On masked passes keyImage keeps the previous block's name (or null at first), so
				// lastImageStr holds the most recent decoded key name.
				lastImageStr = keyImage;

				KeyImageView keyImageView = new KeyImageView(this, getContext());

				// Scales by the shrink percentage and the keypad's scale rate; a 60 px wide image
				// with shrink 20 and scale 1.5 becomes 60*80/100*1.5 = 72 px.
				if (transkeyViewData.inputImageShrink > 0) {
					/************************************************************************/
					// ImageView 크기변경
					int scaledWidth = (int) (drawable.getIntrinsicWidth()
							* (100 - transkeyViewData.inputImageShrink) / 100.0F * curKeyPad.getScaleRate());
					int scaledHeight = (int) (drawable.getIntrinsicHeight() * (100 - transkeyViewData.inputImageShrink)
							/ 100.0F * curKeyPad.getScaleRate());

					keyImageView.setLayoutParams(new LinearLayout.LayoutParams(scaledWidth, scaledHeight));
					/************************************************************************/
				}

				keyImageView.setImageDrawable(drawable);

				imageKeyContainer.addView(keyImageView); 

				if (m_lastInputView != null) {
					id = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + keyImage,
							HexUtils.decode(""), mContext.getPackageName());

					if (keyImage != null) {
						lastInput = resources.getDrawable(id);
						m_lastInputView.setImageDrawable(lastInput);
					} 
				}
			}
			// Cursor is added once after the loop so it ends up as the last child of the row.
			resumeCursor();			
		}
	}


	/**
	 * Swaps the newest visible character for the mask image in display types 2 and 4, keeping the
	 * first plainCharCount children unmasked. Any other display type only hides the balloon.
	 * addImage calls it before adding a new character, so the previous one gets masked then.
	 */
	final void ReplaceLastCharToAsterisk() {
		if (transkeyViewData.inputDisplayType == 2
				|| transkeyViewData.inputDisplayType == 4) {
			// The cursor is removed first so that the last child is the character to be replaced.
			if (transkeyViewData.useCursor) {
				// remove cursor first
				removeCursorView(imageKeyContainer);
			}

			int numEdits = imageKeyContainer.getChildCount();
			if (numEdits > transkeyViewData.plainCharCount) {
				if (transkeyViewData.inputDisplayType == 4) {
					if (numEdits >= 1) {
						imageKeyContainer.removeViewAt(numEdits - 1);
					}
				} else {
					imageKeyContainer.removeViewAt(numEdits - 1);
				}

				int id = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD,
						HexUtils.decode(""), this.getContext().getPackageName());

				Drawable drawable = resources.getDrawable(id);

				KeyImageView3 keyImageView3 = new KeyImageView3(this, this.getContext());

				LogUtil.d(TAG, KeyboardProvider.decode("") + transkeyViewData.inputImageShrink);

				if (transkeyViewData.inputImageShrink > 0)

				{
					int scaledWidth = (int) (drawable.getIntrinsicWidth()
							* (100 - transkeyViewData.inputImageShrink) / 100.0F * curKeyPad.getScaleRate());
					int scaledHeight = (int) (drawable.getIntrinsicHeight() * (100 - transkeyViewData.inputImageShrink)
							/ 100.0F * curKeyPad.getScaleRate());

					keyImageView3.setLayoutParams(new LinearLayout.LayoutParams(scaledWidth, scaledHeight));
				}

				keyImageView3.setImageDrawable(drawable);

				// After the removal the row holds numEdits - 1 children, so inserting at that
				// index places the mask at the end, just like the plain append in the other
				// branch.
				if (transkeyViewData.inputDisplayType == 4) {
					if (numEdits >= 1) {
						imageKeyContainer.addView(keyImageView3, numEdits - 1);
					}
				} else {
					imageKeyContainer.addView(keyImageView3);
				}

				// Cursor is re-added only when a replacement happened; otherwise it stays removed
				// until the caller calls resumeCursor.
				resumeCursor();
			}
		}

		// Hides any key balloon, whether or not a mask was applied.
		TouchZoomUp();

		LogUtil.d(TAG, HexUtils.decode(""));
	}

	/**
	 * Appends a cursor to the given row. In custom mode it is a CursorView drawn with a cursor
	 * drawable. Otherwise it is a 2 px CursorView followed by an invisible ImageView of the mask
	 * image, which keeps the row height. removeCursorView relies on that pair order.
	 */
	private void addCursorView(LinearLayout linearLayout) {
		CursorView cursorView = new CursorView(mContext);
		ImageView cursorImageView = new ImageView(mContext);

		LinearLayout.LayoutParams params;
		// Wrap-content sizing is set only for the first custom cursor; later custom cursors get
		// layout params only through the shrink branch.
		if (bFirstCursor && m_useCustomCursor) {
			// 첫번째 커서를 생성할때는 layout 파라미터에 width을 설정한 LayoutParams 클래스를 생성한다.
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			cursorView.setLayoutParams(params);
		} 
		else if (m_useCustomCursor == false){
			params = new LinearLayout.LayoutParams(2, LayoutParams.FILL_PARENT);
			cursorView.setLayoutParams(params);
		}

		if (m_useCustomCursor) {
			cursorView.customCursor = true;

			int id = mContext.getResources().getIdentifier(COMMON_INPUT_CURSOR,
					KeyboardProvider.decode(""), mContext.getPackageName());

			Drawable d = mContext.getResources().getDrawable(id);

			cursorView.setBackgroundDrawable(d);

			if (transkeyViewData.inputImageShrink > 0) {
				int scaledWidth = (int) (d.getIntrinsicWidth()
						* (100 - transkeyViewData.inputImageShrink) / 100.0F * curKeyPad.getScaleRate());
				int scaledHeight = (int) (d.getIntrinsicHeight() * (100 - transkeyViewData.inputImageShrink)
						/ 100.0F * curKeyPad.getScaleRate());

				float editTextHeight = editText.getHeight();

				// The shrunk cursor is capped at 75% of the edit text height: with a 40 px edit
				// text and a 60 px scaled height, the rate is 40*0.75/60 = 0.5, giving 30 px. A
				// height of 0 (before layout) skips the cap.
				if ((float) scaledHeight > editTextHeight) {
					if (editTextHeight != 0) {
						float keyImageViewScaleRate = (float) ((editTextHeight) * (0.75) / (float) scaledHeight);
						scaledWidth = (int) (scaledWidth * keyImageViewScaleRate);
						scaledHeight = (int) (scaledHeight * keyImageViewScaleRate);
					}
				}

				cursorView.setLayoutParams(new LinearLayout.LayoutParams(scaledWidth, scaledHeight));
			}
		} 
		else {
			cursorView.customCursor = false;
			int id = mContext.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD,
					HexUtils.decode(""), mContext.getPackageName());

			Drawable d = mContext.getResources().getDrawable(id);

			cursorImageView.setImageDrawable(d);
			
			if (transkeyViewData.inputImageShrink > 0) {
				 int scaledWidth = (int) (d.getIntrinsicWidth() * (100 - transkeyViewData.inputImageShrink) / 100.0f * curKeyPad.getScaleRate());
				 int scaledHeight = (int) (d.getIntrinsicHeight() * (100 - transkeyViewData.inputImageShrink) / 100.0f * curKeyPad.getScaleRate());

				float editTextHeight = editText.getHeight();

				if ((float) scaledHeight > editTextHeight) {
					 if(editTextHeight != 0)
					 {
					float keyImageViewScaleRate = (float) ((editTextHeight) * (0.75) / (float) scaledHeight);
					scaledHeight = (int) (scaledHeight * keyImageViewScaleRate);
					 }
				}

				// Both the thin cursor and its invisible sibling share the 2 px width and the
				// capped mask height.
				LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(2, scaledHeight);
				
				cursorView.setLayoutParams(imgParam);
				cursorImageView.setLayoutParams(imgParam);
			}
			cursorImageView.setVisibility(View.INVISIBLE);
		}
		linearLayout.addView(cursorView);
		if (m_useCustomCursor == false)
			linearLayout.addView(cursorImageView);

		// Only the first call ever sees bFirstCursor as true.
		bFirstCursor = false;
	}

	/**
	 * Scans the row for any CursorView; a null row counts as having none.
	 */
	private boolean existCursorView(LinearLayout linearLayout) {
		if (linearLayout == null)
			return false;

		int childcount = linearLayout.getChildCount();

		for (int i = 0; i < childcount; i++) {
			if (linearLayout.getChildAt(i) instanceof CursorView)
				return true;
		}

		return false;
	}

	/**
	 * Removes the first CursorView and the child right after it, which is the invisible sizing
	 * image added in non-custom mode; getChildAt returns null past the end, so a trailing cursor
	 * is handled. Returns whether a cursor was found.
	 */
	private boolean removeCursorView(LinearLayout linearLayout) {
		int childcount = linearLayout.getChildCount();

		for (int i = 0; i < childcount; i++) {
			View view = linearLayout.getChildAt(i);
			View view2 = linearLayout.getChildAt(i + 1);
			if (view instanceof CursorView) {
				linearLayout.removeView(view);
				if (view2 != null) {
					linearLayout.removeView(view2);
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Appends a cursor at the end of the row when cursors are enabled; callers remove the old one
	 * first so only one remains.
	 */
	public void resumeCursor() {
		if (transkeyViewData.useCursor) {
			addCursorView(imageKeyContainer);
		}
	}

	/**
	 * Status bar height read from the system dimension in init; TouchZoomDown uses it as the top
	 * reference when screen balloons are on.
	 */
	private int statusBarHeight = 0;

	/**
	 * Shows a newly accepted key in the input row, after masking the previous one. It then updates
	 * the preview and schedules masking for the new one.
	 */
	private void addImage(KeyButton key) {
		ReplaceLastCharToAsterisk();

		int keyCode = key.keyCode;
		// describeKey maps the keypad type and key code to the image resource name, which is also
		// what lastImageStr and the preview lookup use.
		String keyImage = ITranskeyCommon.describeKey(curKeyPad.keyPadType, keyCode);
		int id = resources.getIdentifier(keyImage, KeyboardProvider.decode(""),
				getContext().getPackageName());

		Drawable drawable = resources.getDrawable(id);

		// Display type 3 masks at entry time once the row reaches maskThreshold children; this
		// count is taken before the cursor is removed, so it includes any cursor views.
		if (transkeyViewData.inputDisplayType == 3) {
			if (imageKeyContainer != null && imageKeyContainer.getChildCount() >= transkeyViewData.maskThreshold) {
				id = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, HexUtils.decode(""),
						this.getContext().getPackageName());
				drawable = resources.getDrawable(id);
			}
		}

		if (transkeyViewData.useCursor) {
			// remove cursor first
			removeCursorView(imageKeyContainer);
		}

		KeyImageView2 keyImageView = new KeyImageView2(this, getContext());

		if (transkeyViewData.inputImageShrink > 0) {
			/************************************************************************/
			// ImageView 크기변경
			int scaledWidth = (int) (drawable.getIntrinsicWidth() * (100 - transkeyViewData.inputImageShrink)
					/ 100.0F * curKeyPad.getScaleRate());
			int scaledHeight = (int) (drawable.getIntrinsicHeight()
					* (100 - transkeyViewData.inputImageShrink) / 100.0F * curKeyPad.getScaleRate());

			keyImageView.setLayoutParams(new LinearLayout.LayoutParams(scaledWidth, scaledHeight));
			/************************************************************************/
		}

		keyImageView.setImageDrawable(drawable);

		imageKeyContainer.addView(keyImageView);
		lastImageStr = keyImage;

		if (m_lastInputView != null) {
			id = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + keyImage,
					KeyboardProvider.decode(""), getContext().getPackageName());
			Drawable lastInput = null;

			// getIdentifier returns 0 when the preview drawable is missing, and the preview is
			// then left as it was.
			if (id != 0)
				lastInput = resources.getDrawable(id);

			if (lastInput != null) {
				m_lastInputView.setImageDrawable(lastInput);
			} 
		}

		// Either masks at once or restarts the hide timer: any pending task is cancelled and a new
		// one is posted, so with a 2 s delay only the latest key is masked 2000 ms after its
		// press. Type 4 posts no timer and is masked when the next key arrives.
		if (transkeyViewData.maskImmediately) {
			ReplaceLastCharToAsterisk();
		} else {
			handler.removeCallbacks(threadTask);

			if (transkeyViewData.inputDisplayType != 4)
				handler.postDelayed(threadTask, m_hideTimerDelay * 1000);
		}
		resumeCursor();
	}

	/**
	 * Text-mode counterpart of addImage for display types outside 0, 2, 3 and 4. It adds an empty
	 * placeholder text view per key, so the typed character is never shown.
	 */
	private void addText() {
		LogUtil.d(TAG, HexUtils.decode(""));

		if (transkeyViewData.useCursor) {
			// remove cursor first
			removeCursorView(imageKeyContainer);
		}

		InputTextView inputTextView = new InputTextView(this, getContext());
		inputTextView.setText("");
		inputTextView.setTextColor(Color.BLACK);

		// Starts from the edit text's original pixel size; with 48, shrink 20 and scale 1.0 this
		// gives 48*0.8*1.0*0.75 = 28.8.
		float inputTextSize = this.inputTextSize;
		if (transkeyViewData.inputImageShrink > 0) {
			inputTextSize = (float) (inputTextSize * (100 - transkeyViewData.inputImageShrink) / 100.0F
					* curKeyPad.getScaleRate() * 0.75);
		}

		inputTextView.setTextSize(inputTextSize);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		param.rightMargin = (int) (2 * m_iScale);
		param.leftMargin = (int) (2 * m_iScale);
		inputTextView.setLayoutParams(param);

		imageKeyContainer.addView(inputTextView);

		// 이부분에서 m_lastInputView에 LastInput 이미지를 설정
		int id = mContext.getResources().getIdentifier("", KeyboardProvider.decode(""),
				mContext.getPackageName());
		Drawable lastInput = mContext.getResources().getDrawable(id);

		if (m_lastInputView != null) {
			m_lastInputView.setImageDrawable(lastInput);
		}

		resumeCursor();
		TouchZoomUp();

		// Same restart-the-timer rule as addImage, but there is no immediate masking branch here.
		if (!transkeyViewData.maskImmediately) {
			handler.removeCallbacks(threadTask);

			if (transkeyViewData.inputDisplayType != 4)
				handler.postDelayed(threadTask, m_hideTimerDelay * 1000);
		}
	}

	/**
	 * Picks a random printable placeholder: nextInt(93) gives 0..92, plus 33 gives codes 33..126
	 * exclusive, '!' through '}'. If the algorithm is missing it returns '\0', which still keeps
	 * dummyText one character per stored block.
	 */
	private char createDummy() {
		int randomValue;
		try {
			randomValue = SecureRandom.getInstance(KeyboardProvider.decode("")).nextInt(93);
		} catch (NoSuchAlgorithmException e) {
			LogUtil.d(HexUtils.decode(""), e.getStackTrace().toString());
			return '\0';
		}
		return (char) (randomValue + 33);
	}

	/**
	 * Returns the left edge of the visible window frame when the system dimension exists,
	 * otherwise 0; requires kWindow.
	 */
	private int getLeftSoftBarSize() {
		Rect rect = new Rect();
		kWindow.getDecorView().getWindowVisibleDisplayFrame(rect);
		Resources res = mContext.getResources();
		int resourceIdentifier = res.getIdentifier(KeyboardProvider.decode(""),
				HexUtils.decode(""), KeyboardProvider.decode(""));

		LogUtil.d(TAG, HexUtils.decode("") + res.getDimensionPixelSize(resourceIdentifier)
				+ KeyboardProvider.decode("") + rect.left);

		if (resourceIdentifier > 0) {
			return rect.left;
		}
		return 0;
	}

	/**
	 * Reads the theme id through reflection on a no-argument Context method; any failure yields 0,
	 * which matches none of the fullscreen themes checked in init.
	 */
	private int getThemeId() {
		try {
			Method method = Context.class.getMethod(KeyboardProvider.decode(""));
			method.setAccessible(true);
			return (Integer) method.invoke(mContext);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Masks the configuration's night-mode bits (0x30, Configuration.UI_MODE_NIGHT_MASK), so the
	 * result is undefined, no or yes night mode.
	 */
	public static int getUIMode(Context context) {
		return context.getResources().getConfiguration().uiMode & 0x30;
	}

	/**
	 * Builds the whole view in a fixed order. It reads settings, inflates the layout, creates the
	 * first keypad, wires the buttons and title, then finds the input row. Last, it redraws or
	 * discards saved input and refreshes the hint and cursor. The keypad must exist before saved
	 * input is redrawn, because the shrink sizing calls curKeyPad.getScaleRate.
	 */
	private void init(TransKeyCipher transkeyCipher, TransKeyViewData transkeyViewData, StringBuffer sb) {
		this.transkeyViewData = transkeyViewData;
		this.transkeyCipher = transkeyCipher;

		m_isUpperFixMode = transkeyViewData.upperFixMode; 
		m_hideTimerDelay = transkeyViewData.hideTimerDelay;

		mContext = getContext();

		resources = this.getResources();
		String packageName = mContext.getPackageName();

		int resourceIdentifier = mContext.getResources().getIdentifier(KeyboardProvider.decode(""),
				HexUtils.decode(""), KeyboardProvider.decode(""));

		// Left at 0 when the system status bar dimension cannot be found.
		if (resourceIdentifier > 0) {
			statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceIdentifier);
		}

		int id = resources.getIdentifier(HexUtils.decode(""), KeyboardProvider.decode(""), packageName);
		if (id > 0)
			setBackgroundResource(id);

		LayoutInflater li = (LayoutInflater) mContext.getSystemService(HexUtils.decode(""));

		int viewId;

		DisplayMetricsHelper mDisplayMetricsHelper = new DisplayMetricsHelper();
		mDisplayMetricsHelper.load(mContext);

		// Large screens inflate a different layout resource; everything below looks up views by
		// name inside whichever was inflated.
		if (mDisplayMetricsHelper.isLargeScreen()) {
			viewId = resources.getIdentifier(KeyboardProvider.decode(""),
					HexUtils.decode(""), packageName);
		} else {
			viewId = resources.getIdentifier(KeyboardProvider.decode(""),
					HexUtils.decode(""), packageName);
		}

		addView(li.inflate(viewId, null));

		m_useClearButton = this.transkeyViewData.useClearButton;

		m_iScale = this.getContext().getResources().getDisplayMetrics().scaledDensity;
		m_line3Padding = (int) (this.transkeyViewData.line3Padding * m_iScale);
		m_topPadding = (int) (this.transkeyViewData.topPadding * m_iScale);
		m_highestTopPadding = (int) (this.transkeyViewData.highestTopPadding * m_iScale);

		m_UseNumpadCancelBtn = transkeyViewData.useNumpadCancelButton;	
		m_SameKeyEncryptEnable = transkeyViewData.sameKeyEncrypt;		

		keypadContainer = (FrameLayout) (findViewById(resources.getIdentifier(
				KeyboardProvider.decode(""),
				HexUtils.decode(""), packageName)));

		// Allocates the keypad cache for this layout type; its slots are filled on demand by
		// showKeypad.
		normalKeypad = TransKeyUtils.getKeypadView(this.transkeyViewData.keypadLayoutType);
		popupTitleMsg  = transkeyViewData.popupTitle;				

		bDisableButtonEffect = transkeyViewData.disableButtonEffect;

		m_useCustomCursor = transkeyViewData.useCustomCursor;				

		rsaPubKey = transkeyViewData.rsaPublicKey;
		eccPubKey = transkeyViewData.eccPublicKey;

		int theme = getThemeId();

		// A fullscreen theme has no status bar, which the fullScreen flag records.
		if (theme == android.R.style.Theme_Black_NoTitleBar_Fullscreen
				|| theme == android.R.style.Theme_NoTitleBar_Fullscreen
				|| theme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
				|| theme == android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen
				|| theme == android.R.style.Theme_Light_NoTitleBar_Fullscreen) {
			this.transkeyViewData.fullScreen = true;
		}

		// Mode 4 builds the keypad directly and keeps it out of normalKeypad; every other mode
		// goes through showKeypad, which also caches it.
		if (this.transkeyViewData.keypadMode == 4) {
			getPopupRes();

			this.curKeyPad = TransKeyUtils.getKeypadView(this.transkeyViewData.keypadLayoutType,
					mContext, this.transkeyViewData, false, sb);
			if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				this.curKeyPad.setScaleX(this.transkeyViewData.portraitScaleX);
			}

			this.curKeyPad.setKeypadActionListener(this);
			// Slot 0 of keyBuffers exposes this keypad's key buffer, as showKeypad does for keypad
			// 5.
			this.transkeyViewData.keyBuffers[0] = this.curKeyPad.keyBuffer;
			keypadContainer.addView(this.curKeyPad);
		} else { 
			this.showKeypad(this.transkeyViewData.currentKeypadType);
		}


		// Landscape layouts replace the popup drawables just loaded by getPopupRes with their
		// landscape versions.
		if (this.curKeyPad.isLandscapeLayout()) {
			getPopupRes_land();
		}


		//Message
		TextView msg = (TextView) (findViewById(resources.getIdentifier(
				KeyboardProvider.decode(""),
				HexUtils.decode(""), packageName)));

		msg.setText(this.transkeyViewData.infoMessage);

		int tempId = resources.getIdentifier(KeyboardProvider.decode(""),
				HexUtils.decode(""), packageName);

		if (tempId != 0) {
			// 확인버튼
			m_buttonDone = (ImageButton) (findViewById(tempId));

			String prefix = KeyboardProvider.decode("");
			// Language code picks a localized button image suffix; unknown codes keep the base
			// name, and a missing resource (id 0) falls back to the default image below.
			switch (this.transkeyViewData.language)
			{
			case 1:
				prefix += HexUtils.decode("");
				break;
			case 2:
				prefix += KeyboardProvider.decode("");
				break;
			case 3:
				prefix += HexUtils.decode("");
				break;
			case 4:
				prefix += HexUtils.decode("");
				break;
			case 5:
				prefix += KeyboardProvider.decode("");
				break;
			case 6:
				prefix += HexUtils.decode("");
				break;
			case 7:				
				prefix += KeyboardProvider.decode("");
				break;
			case 8:
				prefix += KeyboardProvider.decode("");
				break;
			case 9:
				prefix += HexUtils.decode("");
				break;
			case 10:
				prefix += KeyboardProvider.decode("");
				break;
			case 11:
				prefix += HexUtils.decode("");
				break;
			case 12:
				prefix += KeyboardProvider.decode("");
				break;
			case 13:
				prefix += HexUtils.decode("");
				break;
			case 14:
				prefix += KeyboardProvider.decode("");
				break;				
			default:
				break;
			}

			id = resources.getIdentifier(prefix,
					HexUtils.decode(""), packageName);

			if(id == 0) {
				id = resources.getIdentifier(
						KeyboardProvider.decode(""),
						HexUtils.decode(""), packageName);
			}

			if (m_buttonDone != null) {
				m_buttonDone.setBackgroundResource(id);
				m_buttonDone.setOnClickListener(this);
			}
		}

		tempId = resources.getIdentifier(KeyboardProvider.decode(""),
				HexUtils.decode(""), packageName);

		if (tempId != 0) {
			// 취소버튼
			m_buttonCancel = (ImageButton) (findViewById(tempId));

			String prefix = KeyboardProvider.decode("");
			switch (this.transkeyViewData.language)
			{
			case 1:
				prefix += HexUtils.decode("");
				break;
			case 2:
				prefix += KeyboardProvider.decode("");
				break;
			case 3:
				prefix += HexUtils.decode("");
				break;
			case 4:
				prefix += HexUtils.decode("");
				break;
			case 5:
				prefix += KeyboardProvider.decode("");
				break;
			case 6:
				prefix += HexUtils.decode("");
				break;
			case 7:				
				prefix += KeyboardProvider.decode("");
				break;
			case 8:
				prefix += KeyboardProvider.decode("");
				break;
			case 9:
				prefix += HexUtils.decode("");
				break;
			case 10:
				prefix += KeyboardProvider.decode("");
				break;
			case 11:
				prefix += HexUtils.decode("");
				break;
			case 12:
				prefix += KeyboardProvider.decode("");
				break;
			case 13:
				prefix += HexUtils.decode("");
				break;
			case 14:
				prefix += KeyboardProvider.decode("");
				break;				
			default:
				break;
			}

			id = resources.getIdentifier(prefix,
					HexUtils.decode(""), packageName);

			if(id == 0) {
				id = resources.getIdentifier(
						KeyboardProvider.decode(""),
						HexUtils.decode(""), packageName);
			}

			if (m_buttonCancel != null) {
				m_buttonCancel.setBackgroundResource(id);
				m_buttonCancel.setOnClickListener(this);
			}
		}

		String strTitle = this.transkeyViewData.title;

		boolean bCustomTitle = false;

		// A non-empty title replaces the logo image; otherwise the logo is sized from the screen
		// width.
		if (strTitle != null && strTitle.equals("") == false) {
			bCustomTitle = true;
		} 

		if (bCustomTitle) {
			msg = (TextView) (findViewById(
					resources.getIdentifier(KeyboardProvider.decode(""),
							HexUtils.decode(""), packageName)));
			msg.setText(this.transkeyViewData.title);
		} else {
			int bgResID = resources.getIdentifier(
					KeyboardProvider.decode(""),
					HexUtils.decode(""), packageName);

			String prefix = KeyboardProvider.decode("");

			if (this.transkeyViewData.language != 0)
			{
				prefix += HexUtils.decode("");
			} 

			id = resources.getIdentifier(prefix, KeyboardProvider.decode(""), packageName);

			ImageView imgView = (ImageView) (findViewById(bgResID));

			if (imgView != null) {
				imgView.setBackgroundResource(id); 


				WindowManager wm = (WindowManager) mContext.getSystemService(HexUtils.decode(""));
				int nlogoWidth = wm.getDefaultDisplay().getWidth(); 
				int  nlogoHeight;

				if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// Logo height is a share of the width, computed with integer division first:
					// 1080 px portrait gives (1080/100)*12 = 120, and 1920 px landscape gives 19*7
					// = 133.
					nlogoHeight = (nlogoWidth / 100) * 7;
				} else {
					nlogoHeight = (nlogoWidth / 100) * 12;
				}

				FrameLayout.LayoutParams framelayoutParams 
				= new FrameLayout.LayoutParams(nlogoWidth, nlogoHeight);

				imgView.setLayoutParams(framelayoutParams);

			}

		}

		int clearAllId = resources.getIdentifier(KeyboardProvider.decode(""),
				HexUtils.decode(""), packageName);

		m_btnClearAll = (ImageButton) (findViewById(clearAllId));

		// A hidden clear button is GONE, so its space is reclaimed; the scroll view then gets 8 dp
		// side margins below.
		if (clearAllId != 0) {

			if (m_useClearButton) {
				m_btnClearAll.setOnClickListener(this);
			} else {
				m_btnClearAll.setVisibility(View.GONE);
			}
		}

		editText = (EditText) (findViewById(resources.getIdentifier(
				KeyboardProvider.decode(""), HexUtils.decode(""), packageName)));

		// Captured before the configured text size is applied, so addText and displayText scale
		// from the layout's original size.
		inputTextSize = editText.getTextSize();

		Utils.setTextSizeFromString(editText, this.transkeyViewData.textSize);
		editText.setHintTextColor(Color.GRAY);

		m_lastInputView = (ImageView) findViewById(resources.getIdentifier(
				KeyboardProvider.decode(""), HexUtils.decode(""),
				packageName));

		imageKeyContainer = (LinearLayout) (findViewById(resources.getIdentifier(
				KeyboardProvider.decode(""), HexUtils.decode(""),
				packageName)));

		keyscrollView = (HorizontalScrollView) (findViewById(resources.getIdentifier(
				KeyboardProvider.decode(""), HexUtils.decode(""), packageName)));

		if (m_useClearButton == false) {
			MarginLayoutParams marginParams = (MarginLayoutParams) keyscrollView.getLayoutParams();

			int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
					.getDisplayMetrics());
			int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
					.getDisplayMetrics());

			marginParams.setMargins(leftMargin, 0, rightMargin, 0);
		}

		LogUtil.d("", KeyboardProvider.decode("") + this.transkeyViewData.inputDisplayType);
		// Saved input exists when dummyText is non-empty, since each stored block adds one dummy
		// character.
		if (this.transkeyViewData.dummyText.length() > 0) {
			// If the night-mode setting changed since the input was stored, the stored input is
			// dropped rather than redrawn, and the current mode is recorded.
			if (this.transkeyViewData.uiMode != getUIMode(mContext)) {

				if (this.transkeyViewData.uiMode == 0) {
					LogUtil.d(TAG, HexUtils.decode(""));
				}
				LogUtil.d(TAG, KeyboardProvider.decode("")
						+ this.transkeyViewData.uiMode + HexUtils.decode("")
						+ getUIMode(mContext));

				this.transkeyViewData.uiMode = getUIMode(mContext);

				this.transkeyViewData.encryptedInput = null;
				this.transkeyViewData.inputLength = 0;
				this.transkeyViewData.dummyText = "";
			} else {
				if (this.transkeyViewData.inputDisplayType == 0
						|| this.transkeyViewData.inputDisplayType == 2
						|| this.transkeyViewData.inputDisplayType == 3
						|| this.transkeyViewData.inputDisplayType == 4) {
					DisplayImage();
				} else {
					displayText();
				}
			}
		}

		// Removing and re-adding guarantees exactly one cursor at the end, whether or not saved
		// input was drawn.
		removeCursorView(imageKeyContainer);

		resumeCursor();

		FetchComplete();

		if(this.transkeyViewData.useSound) {
			loadSound(mContext);
		}

	}

	/**
	 * Loads the portrait balloon drawables and clears the balloon layer's background. The number
	 * popup is chosen by keypad layout type 0, 1 or 2. It is shortened by popupHeightRatio outside
	 * landscape when that ratio is non-zero, and the mid popup falls back to a second name when
	 * the first is missing.
	 */
	private void getPopupRes() {
		int id;
		String packageName = mContext.getPackageName();

		// Key Popup View
		id = this.resources.getIdentifier(HexUtils.decode(""),
				KeyboardProvider.decode(""), packageName);

		keypadBalloon = (RelativeLayout) findViewById(id);
		if (keypadBalloon != null) {
			keypadBalloon.setBackground(null);  
		}

		switch (transkeyViewData.keypadLayoutType) {
		case 0:
			id = this.resources.getIdentifier(HexUtils.decode(""),
					KeyboardProvider.decode(""), packageName);
			break;
		case 1:
			id = this.resources.getIdentifier(HexUtils.decode(""),
					KeyboardProvider.decode(""), packageName);
			break;
		case 2:
			id = this.resources.getIdentifier(HexUtils.decode(""),
					KeyboardProvider.decode(""), packageName);
			break;
		default:
			break;
		}

		m_dNumberPopup = this.resources.getDrawable(id);

		if (this.resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE &&
				transkeyViewData.popupHeightRatio != (float) 0.0) {
			m_dNumberPopup = resize(m_dNumberPopup);
		}

		id = this.resources.getIdentifier(HexUtils.decode(""),
				KeyboardProvider.decode(""), packageName);
		m_dLeftQuertyPopup = this.resources.getDrawable(id);

		id = this.resources.getIdentifier(HexUtils.decode(""),
				KeyboardProvider.decode(""), packageName);

		if (id == 0) {
			id = this.resources.getIdentifier(HexUtils.decode(""),
					KeyboardProvider.decode(""), packageName);
		}

		m_dMidQuertyPopup = this.resources.getDrawable(id);

		id = this.resources.getIdentifier(HexUtils.decode(""),
				KeyboardProvider.decode(""), packageName);
		m_dRightQuertyPopup = this.resources.getDrawable(id);
	}

	/**
	 * Landscape counterpart of getPopupRes with the same selection and fallback rules; showKeypad
	 * calls getPopupRes again on every switch, which reloads the portrait set.
	 */
	private void getPopupRes_land() {
		int id;

		String packageName = mContext.getPackageName();
		id = this.resources.getIdentifier(HexUtils.decode(""),
				KeyboardProvider.decode(""), packageName);

		keypadBalloon = (RelativeLayout) findViewById(id);
		if (keypadBalloon != null) {
			keypadBalloon.setBackground(null);   
		}

		switch (transkeyViewData.keypadLayoutType) {
		case 0:
			id = this.resources.getIdentifier(HexUtils.decode(""),
					KeyboardProvider.decode(""), packageName);
			break;
		case 1:
			id = this.resources.getIdentifier(HexUtils.decode(""),
					KeyboardProvider.decode(""), packageName);
			break;
		case 2:
			id = this.resources.getIdentifier(HexUtils.decode(""),
					KeyboardProvider.decode(""), packageName);
			break;
		default:
			break;
		}

		m_dNumberPopup = this.resources.getDrawable(id);

		if (this.resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE &&
				transkeyViewData.popupHeightRatio != (float) 0.0) {
			m_dNumberPopup = resize(m_dNumberPopup);
		}

		id = this.resources.getIdentifier(HexUtils.decode(""),
				KeyboardProvider.decode(""), packageName);
		m_dLeftQuertyPopup = this.resources.getDrawable(id);

		id = this.resources.getIdentifier(HexUtils.decode(""),
				KeyboardProvider.decode(""), packageName);

		if (id == 0) {
			id = this.resources.getIdentifier(
					HexUtils.decode(""),
					KeyboardProvider.decode(""), packageName);
		}

		m_dMidQuertyPopup = this.resources.getDrawable(id);

		id = this.resources.getIdentifier(HexUtils.decode(""),
				KeyboardProvider.decode(""), packageName);
		m_dRightQuertyPopup = this.resources.getDrawable(id);

	}

	/**
	 * Removes the last visible character and the last encrypted block. Both display branches
	 * cancel the hide timer, drop the cursor, remove the newest child, restore the cursor and
	 * scroll to the end. Then the ciphertext shrinks by one 16-byte block and dummyText by one
	 * character, keeping both in step with inputLength.
	 */
	private void handleBackspace() {
		if (transkeyViewData.inputDisplayType == 0
				|| transkeyViewData.inputDisplayType == 2
				|| transkeyViewData.inputDisplayType == 3
				|| transkeyViewData.inputDisplayType == 4) {
			handler.removeCallbacks(threadTask);

			if (transkeyViewData.useCursor) {
				// remove cursor first
				removeCursorView(imageKeyContainer);
			}

			int numEdits = imageKeyContainer.getChildCount();

			if (numEdits > 0) {
				// remove the child before the cursor view
				imageKeyContainer.removeViewAt(numEdits - 1);
				resumeCursor();

				setScroll();
			} else if (numEdits == 0) {
				resumeCursor();
			}

		} else {
			handler.removeCallbacks(threadTask);

			if (transkeyViewData.useCursor) {
				// remove cursor first
				removeCursorView(imageKeyContainer);
			}
			int numEdits = imageKeyContainer.getChildCount();
			if (numEdits > 0) {
				// remove the child before the cursor view
				imageKeyContainer.removeViewAt(numEdits - 1);
				if (transkeyViewData.useCursor) {
					// add cursor view again
					addCursorView(imageKeyContainer);
				}

				setScroll();
			} else if (numEdits == 0) {
				resumeCursor();
			}

		}

		if (transkeyViewData.dummyText.length() > 0) {

			try {
				// With 3 stored blocks, the first 32 of 48 bytes are kept and inputLength becomes
				// 2; deleting the only block resets to null and 0.
				if (transkeyViewData.inputLength > 1) {
					byte[] origin_byte = new byte[(transkeyViewData.inputLength - 1) * 16];

					System.arraycopy(transkeyViewData.encryptedInput, 0, origin_byte, 0,
							(transkeyViewData.inputLength - 1) * 16);
					transkeyViewData.encryptedInput = origin_byte;
					transkeyViewData.inputLength--;
				} else {
					transkeyViewData.encryptedInput = null;
					transkeyViewData.inputLength = 0;
				}
			} catch (Exception e) {
				// A failure ends the session through the listener's done path, carrying the
				// exception message as an error.
				handleClose(e.getMessage());
				LogUtil.d(HexUtils.decode(""), e.getStackTrace().toString());
				return;
			}
			transkeyViewData.dummyText = transkeyViewData.dummyText.substring(0,
					transkeyViewData.dummyText.length() - 1);
		
		}

		if (m_lastInputView != null) {
			m_lastInputView.setImageDrawable(null);
		}

	}

	/**
	 * Keeps the bitmap width and scales only the height: 200 px with ratio 0.8 becomes 160 px. The
	 * drawable must be a BitmapDrawable or the cast throws.
	 */
	private Drawable resize(Drawable image) {
		Bitmap bitmap = ((BitmapDrawable) image).getBitmap();

		int width = bitmap.getWidth();

		int height = Math.round((float) bitmap.getHeight() * transkeyViewData.popupHeightRatio);

		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width,
				height, false);

		return new BitmapDrawable(getResources(), resizedBitmap);
	}

	/**
	 * Reports cancellation with the full result Intent; an error message adds error extras first.
	 * Nothing happens without a listener.
	 */
	private void handleCancel(String errorMsg) {
		if (listener != null) {
			Intent transkeyServiceIntent = new Intent();

			if (errorMsg != null && errorMsg.length() > 0) {
				transkeyServiceIntent
				.putExtra("", 0);
				transkeyServiceIntent.putExtra(
						"", errorMsg);
			}
			setIntentData(transkeyServiceIntent);
			listener.cancel(transkeyServiceIntent);
		}
	}

	/**
	 * Encrypts and stores one key press, then updates the display. Non-negative key codes and -4
	 * are accepted; other codes skip straight to the shift-release check at the end.
	 */
	private void handleCharacter(KeyButton key) {

		LogUtil.d(TAG, HexUtils.decode(""));

		int keyCode = key.keyCode;

		if (keyCode >= 0 || keyCode == -4) {
			// At maximum length the key is dropped; the message is shown only when
			// maxLengthMessage is non-empty, otherwise the key is ignored silently.
			if (transkeyViewData.maxLength <= transkeyViewData.inputLength) {

				String title = transkeyViewData.maxLengthMessage;

				if (title == null) {
					return;
				}
				if (title.length() == 0) {
					return;
				}

				showMaxMessage();
				TouchZoomUp();
				return;
			}

			// Block layout: byte 0 holds keypad type + 1 and byte 1 holds key code + 1, so real
			// keys never have both zero, unlike the filler blocks in setIntentData. Bytes 2..15
			// are random when same-key encryption is on, so pressing the same key twice yields
			// different ciphertext; otherwise they stay zero.
			byte[] d_inputkey = new byte[16];
			d_inputkey[0] = (byte) (curKeyPad.keyPadType + 1);
			d_inputkey[1] = (byte) (keyCode + 1);

			if(m_SameKeyEncryptEnable)
			{					
				// same key 암호화 On				
				final SecureRandomSource rngSource = SecureRandomSource.getInstance(); 						

				byte[] rngdata = new byte[14]; 
				rngSource.nextBytes(rngdata);  
				System.arraycopy(rngdata, 0, d_inputkey, 2, 14);
			}	

			// The -4 key is stored as a fixed lowercase-keypad entry (6, 37), which DisplayImage
			// decodes as lowerKeyTable[36].
			if (key.keyCode == -4) {
				d_inputkey[0] = 6;
				d_inputkey[1] = 37;
			}

			try {
				d_inputkey = transkeyCipher.encryptData(d_inputkey, d_inputkey.length);

				// Appends by reallocating: with 2 stored blocks, a 48-byte buffer takes the old 32
				// bytes and then the new block at offset 32.
				if (transkeyViewData.inputLength > 0) {

					byte[] tempbyte2 = new byte[(transkeyViewData.inputLength + 1) * 16];

					System.arraycopy(transkeyViewData.encryptedInput, 0, tempbyte2, 0,
							transkeyViewData.encryptedInput.length);

					System.arraycopy(d_inputkey, 0, tempbyte2, transkeyViewData.encryptedInput.length,
							d_inputkey.length);

					transkeyViewData.encryptedInput = tempbyte2;
				} else {
					transkeyViewData.encryptedInput = d_inputkey;
				}

				transkeyViewData.inputLength++;
			} catch (Exception e) {
				handleClose(e.getMessage());
				LogUtil.d(KeyboardProvider.decode(""), e.getStackTrace().toString());
				return;
			}


			LogUtil.d(TAG, HexUtils.decode(""));
		
			if (key.keyCode != -4) {
				playBtnEffectOnlyInternalSound(key);
			}

			// One dummy character per stored block is what backspace, init and setIntentData use
			// to tell that input exists.
			char dummy = createDummy();

			transkeyViewData.dummyText += dummy;

			if (transkeyViewData.inputDisplayType == 0
					|| transkeyViewData.inputDisplayType == 2
					|| transkeyViewData.inputDisplayType == 3
					|| transkeyViewData.inputDisplayType == 4) {
				addImage(key);
			} else {
				addText();
			}
		}

		// One-shot shift: after any key except a max-length rejection, the upper keypads 6 and 8
		// fall back to 5 and 7 unless caps lock is on.
		if (transkeyViewData.releaseShiftAfterInput && m_isUpperFixMode == false) {
			if (curKeyPad.keyPadType == 6) {
				showKeypad(5);
			} else if (curKeyPad.keyPadType == 8) {
				showKeypad(7);
			}
		}
	}

	private void handleClose(String errorMsg) {
		if (listener != null) {
			Intent transkeyServiceIntent = new Intent();

			if (errorMsg != null && errorMsg.length() > 0) {
				transkeyServiceIntent
				.putExtra("", 0);
				transkeyServiceIntent.putExtra(
						"", errorMsg);
			}

			setIntentData(transkeyServiceIntent);
			listener.done(transkeyServiceIntent);
		}

	}

	/**
	 * Shift cycles keypad 5 to 6 and 7 to 8. On 6 or 8 with releaseShiftAfterInput, the first
	 * press turns on caps lock and stays upper. The next press turns it off and returns to lower.
	 * Key view 33 gets the matching image and description. Without that setting, a press on an
	 * upper keypad just returns to lower.
	 */
	private void handleShift() {
		LogUtil.d(TAG, KeyboardProvider.decode(""));

		switch (this.curKeyPad.keyPadType) {
		case 5:
			showKeypad(6);
			break;
		case 6:
			if (transkeyViewData.releaseShiftAfterInput) {
				if (m_isUpperFixMode == false) { 
					m_isUpperFixMode = true;
					transkeyViewData.upperFixMode = true;

					String upperMode = HexUtils.decode("");
					
					curKeyPad.keyViews[33].setContentDescription(KeyboardProvider.decode(""));

					LogUtil.d(TAG, HexUtils.decode(""));

					curKeyPad.setKeyImage(curKeyPad.keyViews[33], upperMode,
						upperMode + KeyboardProvider.decode(""));
					showKeypad(6);

				} else { 
					m_isUpperFixMode = false;
					transkeyViewData.upperFixMode = false;

					String lowerMode = HexUtils.decode("");
					
					curKeyPad.keyViews[33]
						.setContentDescription(KeyboardProvider.decode(""));

					LogUtil.d(TAG, HexUtils.decode(""));

					curKeyPad.setKeyImage(curKeyPad.keyViews[33], lowerMode,
								lowerMode + KeyboardProvider.decode(""));
					showKeypad(5);
				}

			} else { 
				curKeyPad.keyViews[33].setContentDescription(HexUtils.decode(""));

				showKeypad(5);
			}
			break;

		case 7:
			showKeypad(8);
			break;

		case 8:
			if (transkeyViewData.releaseShiftAfterInput) {
				if (m_isUpperFixMode == false) {   
					m_isUpperFixMode = true;
					transkeyViewData.upperFixMode = true;

					String upperMode = KeyboardProvider.decode("");

					curKeyPad.keyViews[33]
						.setContentDescription(HexUtils.decode(""));				

					LogUtil.d(TAG, KeyboardProvider.decode(""));

					curKeyPad.setKeyImage(curKeyPad.keyViews[33], upperMode,
								upperMode + HexUtils.decode(""));		
							
					showKeypad(8);
				} else {
					m_isUpperFixMode = false;
					transkeyViewData.upperFixMode = false;

					String lowerMode = KeyboardProvider.decode("");
					
					curKeyPad.keyViews[33]
							.setContentDescription(HexUtils.decode(""));																

					LogUtil.d(TAG, KeyboardProvider.decode(""));
				
					curKeyPad.setKeyImage(curKeyPad.keyViews[33], lowerMode,
								lowerMode + HexUtils.decode(""));
					showKeypad(7);
				}
			} else {
				curKeyPad.keyViews[33]
						.setContentDescription(KeyboardProvider.decode(""));

				showKeypad(7);
			}
			break;
		}
	}

	/**
	 * Plays the loaded click only when sound is enabled and the ringer is in normal mode; soundid
	 * stays 0 if loading found no resource.
	 */
	public void playBtnEffectOnlyResSound() {
		if (transkeyViewData.useSound == false) {
			return;
		}

		AudioManager mAM = (AudioManager) mContext
				.getSystemService(KeyboardProvider.decode(""));

		if (mAM.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {

			LogUtil.d(TAG, HexUtils.decode(""));

			if (soundid != 0) {

				sound_pool.play(soundid, 1.0f, 1.0f, 0, 0, 1.0f);
			} 
		}
	}

	/**
	 * Only logs and returns when sound is disabled.
	 */
	private void playBtnEffectOnlyInternalSound(KeyButton key) {

		if (transkeyViewData.useSound == false) {
			LogUtil.d(TAG, HexUtils.decode(""));

			return;
		}
	}

	/**
	 * Five-stream pool on the music stream; the sound is loaded only when its resource exists, so
	 * play is skipped otherwise.
	 */
	private void loadSound(Context context) {
		sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		int ResourceIdentifier = resources.getIdentifier(HexUtils.decode(""),
				KeyboardProvider.decode(""), context.getPackageName());

		if(ResourceIdentifier != 0)
		{
			soundid = sound_pool.load(context, ResourceIdentifier, 1);
		}
	}

	/**
	 * Scales the current keypad and moves it down by half the height it lost, so its bottom edge
	 * stays where it was. With a 600 px keypad at 0.7, temp is 180 and Y grows by 90. The getY()
	 * == 0 check stops the shift from repeating when the same keypad is shown again. An optional
	 * bottom bar is scaled the same way and placed under it.
	 */
	private void setKeypadScale() { 
		int height;
		
		curKeyPad.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		height = curKeyPad.getMeasuredHeight(); 
		
		curKeyPad.setScaleX(landKeypadScale);
		curKeyPad.setScaleY(landKeypadScale);
		if(curKeyPad.getY() == 0) {
			float temp = (float)height * (1 - landKeypadScale);
			curKeyPad.setY((curKeyPad.getY() + temp/2));
			
			if(transkeyViewData.hasBottomBar) {
				View view = findViewById(getResources().getIdentifier(KeyboardProvider.decode(""), HexUtils.decode(""), mContext.getPackageName()));
				view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				height = view.getMeasuredHeight();
				view.setScaleX(landKeypadScale);
				view.setScaleY(landKeypadScale);
				view.setY(temp + (float)height * (1 - landKeypadScale) / 2);
				view.setX(curKeyPad.getX());
			}
		}
	}

	/**
	 * Scrolls the input row to its right end so the newest character stays in view.
	 */
	final void setScroll() {
		keyscrollView.fullScroll(View.FOCUS_RIGHT);
	}

	/**
	 * Space stays clickable on the number keypad and whenever input is below the maximum;
	 * otherwise it is disabled.
	 */
	private void setSpaceKeyClickable() {

		if (curKeyPad != null && transkeyViewData != null) {

			if (curKeyPad.keyPadType == 4
					|| transkeyViewData.maxLength != transkeyViewData.inputLength) {

				View SpaceButtonView = curKeyPad.getSpaceKeyView();

				if (SpaceButtonView != null) {
					SpaceButtonView.setClickable(true);
				} 
			} else { 
				View SpaceButtonView = curKeyPad.getSpaceKeyView();

				if (SpaceButtonView != null) {
					SpaceButtonView.setClickable(false);
				} 
			}
		}
	}

	/**
	 * Switches to keypad id 5 to 9. It builds the keypad on first use or calls reArrangeKey on the
	 * cached one, then puts it alone in the container. For example, id 7 uses slot 2. Other ids
	 * return early, after getPopupRes and keypadMode have already been updated and before
	 * curKeyPad changes.
	 */
	private void showKeypad(int keypadId) {
		LogUtil.d("", KeyboardProvider.decode("") + keypadId);

		getPopupRes();

		final int hwrLanguage = transkeyViewData.keypadLayoutType;
		transkeyViewData.keypadMode = keypadId; 					

		switch (keypadId) {
		case 5:

			if (normalKeypad[0] == null) {
				normalKeypad[0] = TransKeyUtils
						.getKeypadView(hwrLanguage, mContext, transkeyViewData, false, null);
				normalKeypad[0].setKeypadActionListener(this);
				// Only keypad 5 publishes its key buffer to keyBuffers[0].
				transkeyViewData.keyBuffers[0] = ((KeypadBase) normalKeypad[0]).keyBuffer;
			} 
			else 
			{
				normalKeypad[0].reArrangeKey();
			}

			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[0]);
			break;

		case 6:

			if (normalKeypad[1] == null) {
				normalKeypad[1] = TransKeyUtils.getKeypadView(hwrLanguage, mContext,
						transkeyViewData, false, null);
				normalKeypad[1].setKeypadActionListener(this);
			} 
			else 
			{
				normalKeypad[1].reArrangeKey();
			}

			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[1]);

			break;

		case 7:

			if (normalKeypad[2] == null) {
				normalKeypad[2] = TransKeyUtils
						.getKeypadView(hwrLanguage, mContext, transkeyViewData, false, null);
				normalKeypad[2].setKeypadActionListener(this);
			} else {
				normalKeypad[2].reArrangeKey();
			}

			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[2]);

			break;

		case 8:

			if (normalKeypad[3] == null) {
				normalKeypad[3] = TransKeyUtils
						.getKeypadView(hwrLanguage, mContext, transkeyViewData, false, null);
				normalKeypad[3].setKeypadActionListener(this);
			} else {
				normalKeypad[3].reArrangeKey();
			}

			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[3]);

			break;

		case 9:

			if (normalKeypad[4] == null) {
				normalKeypad[4] = TransKeyUtils.getKeypadView(hwrLanguage, mContext,
						transkeyViewData, false, null);
				normalKeypad[4].setKeypadActionListener(this);
			} else {
				normalKeypad[4].reArrangeKey();
			}

			normalKeypad[4].keyViews[33].setContentDescription(HexUtils.decode(""));

			keypadContainer.removeAllViews();
			keypadContainer.addView(normalKeypad[4]);

			break;

		default:
			return;
		}

		if (curKeyPad != null)
			curKeyPad.setVisibility(View.INVISIBLE);

		curKeyPad = normalKeypad[keypadId - 5]; 
		curKeyPad.setVisibility(View.VISIBLE);

		// Landscape scaling uses a fixed factor of 0.7 when enabled in the data.
		if (transkeyViewData.scaleLandscapeKeypad
				&& mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landKeypadScale = 0.7f;
			setKeypadScale();
		}
		
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {			
			curKeyPad.setScaleX(transkeyViewData.portraitScaleX);
			if(transkeyViewData.hasBottomBar) {
				View view = findViewById(getResources().getIdentifier(KeyboardProvider.decode(""), HexUtils.decode(""), mContext.getPackageName()));
				view.setScaleX(transkeyViewData.portraitScaleX);
				view.setX(curKeyPad.getX());
			}
		}

		// Takes the type from the keypad object itself, so saved state reflects what is really
		// shown.
		transkeyViewData.currentKeypadType = curKeyPad.keyPadType;

		FetchComplete();

	} // end of showKeypad;

	/**
	 * Shows the max-length notice as a reused toast or as a dialog. A non-empty configured message
	 * replaces the default text. The toast sits above centre by a tenth of the keypad height: 800
	 * px gives an offset of -80.
	 */
	private void showMaxMessage() {
		String strMessage;
		if (transkeyViewData.maxMessageAsToast) {
			strMessage = transkeyViewData.minLength
					+ HexUtils.decode("");

			if (transkeyViewData.maxLengthMessage != null && transkeyViewData.maxLengthMessage.length() > 0)
				strMessage = transkeyViewData.maxLengthMessage;

			if (m_toast != null) {
				m_toast.setText(strMessage);
			} else {
				m_toast = Toast.makeText(mContext, strMessage, Toast.LENGTH_LONG);
			}

			int y_offset = 0 - curKeyPad.keypadInfo.keypadHeight / 10;
			m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, y_offset);
			m_toast.show();
		} else {
			strMessage = transkeyViewData.minLength
					+ KeyboardProvider.decode("");

			if (transkeyViewData.maxLengthMessage != null)
				strMessage = transkeyViewData.maxLengthMessage;

			String message_OK = HexUtils.decode("");

			// Only language codes 0 and 2 change the OK label; the rest keep the default.
			switch (transkeyViewData.language) {
			case 0:
				message_OK = HexUtils.decode("");
				break;
			case 2:
				message_OK = KeyboardProvider.decode("");
				break;
			}

			// With a popup title the message goes in the body and ShowMaxMessageListener handles
			// OK; otherwise the message is the title and ClickDismissListener handles OK.
			if (popupTitleMsg != null && popupTitleMsg.length() > 0) {
				new TransKeyAlertDialog(mContext)
				.setTitle(popupTitleMsg)
				.setMessage(strMessage)
				.setPositiveButton(message_OK, new ShowMaxMessageListener(this))
				.show();
			} else {
				new TransKeyAlertDialog(mContext).setTitle(strMessage)
				.setPositiveButton(message_OK, new ClickDismissListener(this)).show();
			}
		}

	}

	/**
	 * Same toast-or-dialog pattern as showMaxMessage for the minimum-length notice; the dialog's
	 * OK just dismisses it.
	 */
	private void showMinMessageDialog() {
		String strMessage;

		if (transkeyViewData.minMessageAsToast) {
			strMessage = transkeyViewData.minLength
					+ KeyboardProvider.decode("");

			if (transkeyViewData.minLengthMessage != null && transkeyViewData.minLengthMessage.length() > 0)
				strMessage = transkeyViewData.minLengthMessage;

			if (m_toast != null) {
				m_toast.setText(strMessage);
			} else {
				m_toast = Toast.makeText(mContext, strMessage, Toast.LENGTH_LONG);
			}

			int y_offset = 0 - curKeyPad.keypadInfo.keypadHeight / 10;
			m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, y_offset);
			m_toast.show();
			return;
		} else {
			strMessage = transkeyViewData.minLength
					+ HexUtils.decode("");

			if (transkeyViewData.minLengthMessage != null && transkeyViewData.minLengthMessage.length() > 0)
				strMessage = transkeyViewData.minLengthMessage;

			String message_OK = KeyboardProvider.decode("");

			switch (transkeyViewData.language) {
			case 0:
				message_OK = KeyboardProvider.decode("");
				break;
			case 2:
				message_OK = HexUtils.decode("");
				break;
			}

			if (popupTitleMsg != null && popupTitleMsg.length() > 0) {
				new TransKeyAlertDialog(mContext)
				.setTitle(popupTitleMsg)
				.setMessage(strMessage)
				.setPositiveButton(message_OK, (dialog, which) -> dialog.dismiss())
				.show();
			} else {
				new TransKeyAlertDialog(mContext).setTitle(strMessage)
				.setPositiveButton(message_OK, (dialog, which) -> dialog.dismiss()).show();
		
			}
		}

	}

	private void vibrate() {
		if (transkeyViewData.useVibrate) {
			Utils.vibrate(mContext, transkeyViewData.vibrateAmplitude, transkeyViewData.vibrateDuration);
		}
	}

	/**
	 * Keeps the hint and clear button in step with the input. With no input the hint shows and the
	 * clear button is hidden but keeps its space. With input the hint is cleared and the button
	 * shown. It is called after every state change.
	 */
	public void FetchComplete() {
		if (transkeyViewData.inputLength == 0) {
			if (editText != null) {
				Utils.setTextSizeFromString(editText,
						transkeyViewData.textSize);

				editText.setHintTextColor(Color.GRAY);
				editText.setHint(transkeyViewData.hint);
			}

			if (m_btnClearAll != null) {

				if (m_useClearButton) {
					m_btnClearAll.setVisibility(View.INVISIBLE);
				}
			}

		} else {
			if (editText != null) {
				editText.setHint("");
			}

			if (m_btnClearAll != null) {
				if (m_useClearButton) {
					m_btnClearAll.setVisibility(View.VISIBLE);
				}
			}
		}

		if (transkeyViewData.maxLength > transkeyViewData.inputLength) {
			setSpaceKeyClickable();
		}
	}

	/**
	 * Draws the enlarged key balloon over the pressed key, in coordinates relative to the balloon
	 * layer (screenBalloon) or the keypad layout. On the number keypad it is a popup exactly over
	 * the key. On other keypads it is a background 62.5% wider than the key with a key image label
	 * inside.
	 */
	public void TouchZoomDown(int resId, KeyButton key) {
		int keyCode = key.keyCode;
		if (keyCode >= 0) {
			// lastKeyName is refreshed only for non-negative key codes, and it names the label
			// image loaded below.
			lastKeyName = ITranskeyCommon.describeKey(curKeyPad.keyPadType, keyCode);
		}

		int[] keyLocation = new int[2];
		key.getLocationOnScreen(keyLocation);

		int[] baseLocation = new int[2];
		View baseView = transkeyViewData.screenBalloon ? keypadBalloon : curKeyPad.keyLayout;
		baseView.getLocationOnScreen(baseLocation);

		int left = keyLocation[0] - baseLocation[0];
		int top = keyLocation[1] - (transkeyViewData.screenBalloon ? statusBarHeight : baseLocation[1]);
		int keyWidth = (int) (key.getWidth() * curKeyPad.getScaleX());
		int keyHeight = (int) (key.getHeight() * curKeyPad.getScaleY());

		ViewGroup.MarginLayoutParams params;
		View popupView;
		Drawable popupDrawable;

		if (curKeyPad.keyPadType == 4) {
			params = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
			params.setMargins(left, top, 0, 0);
			popupView = new View(mContext);
			popupDrawable = m_dNumberPopup;
		} else {
			// Portrait example: an 80x100 px key gives extraWidth 50, balloonWidth 130,
			// balloonHeight 200, and a top 140 px above the key, so the balloon rises above it.
			int extraWidth = (int) (keyWidth * 0.625);
			int balloonWidth = keyWidth + extraWidth;
			int balloonHeight = (int) (keyHeight * (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
					&& !curKeyPad.isLandscapeLayout() ? 2.0 : 3.3));
			double balloonHeightValue = balloonHeight;
			int balloonTop = (int) (top - balloonHeightValue * 0.7);

			// balloon background depends on the key column
			Drawable balloonDrawable;
			// Edge columns 0 and 10 use one-sided balloons; the right one shifts left by the full
			// extra width, and middle keys shift by half so the balloon is centred.
			if (key.column == 0) {
				balloonDrawable = m_dLeftQuertyPopup;
			} else if (key.column == 10) {
				balloonDrawable = m_dRightQuertyPopup;
				left -= extraWidth;
			} else {
				balloonDrawable = m_dMidQuertyPopup;
				left -= extraWidth / 2;
			}

			ViewGroup.MarginLayoutParams balloonParams = new RelativeLayout.LayoutParams(balloonWidth, balloonHeight);
			balloonParams.setMargins(left, balloonTop, 0, 0);
			View balloonView = new View(mContext);
			balloonView.setBackground(balloonDrawable);
			keypadBalloon.addView(balloonView, balloonParams);

			int labelWidth;
			int labelHeight;
			double topRate;
			if (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
					&& !curKeyPad.isLandscapeLayout()) {
				labelWidth = (int) (balloonWidth * 0.7);
				labelHeight = (int) (balloonHeightValue * 0.3);
				topRate = 0.2;
			} else {
				topRate = 0.4;
				labelWidth = (int) (balloonWidth * 0.4);
				labelHeight = (int) (balloonHeightValue * 0.25);
				if (key.column == 0) {
					left -= extraWidth / 4;
				} else if (key.column == 10) {
					left += extraWidth / 4;
				}
			}

			// Centres the label in the balloon and moves it up by topRate: with the sizes above,
			// label 91x60 sits 19 px in and 70*0.2 = 14 px below the balloon top.
			int offsetX = (balloonWidth - labelWidth) / 2;
			int offsetY = (balloonHeight - labelHeight) / 2;
			params = new RelativeLayout.LayoutParams(labelWidth, labelHeight);
			params.setMargins(left + offsetX, balloonTop + (int) (offsetY * topRate), 0, 0);
			popupView = new Button(mContext);

			int id = mContext.getResources().getIdentifier(lastKeyName,
					KeyboardProvider.decode(""), mContext.getPackageName());
			popupDrawable = mContext.getResources().getDrawable(id);
		}

		popupView.setBackground(popupDrawable);
		keypadBalloon.addView(popupView, params);
	}

	/**
	 * Hides every child of the balloon layer rather than removing it; returns when no balloon
	 * layer was found.
	 */
	public void TouchZoomUp() {
		if (keypadBalloon == null) {
			return;
		}

		int childCount = keypadBalloon.getChildCount();

		for (int i = 0; i < childCount; i++) {
			keypadBalloon.getChildAt(i).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Finishes as done or cancel when minLength is at most 0 or has been met; otherwise it shows
	 * the minimum-length notice and stays open.
	 */
	public void finishTransKey(boolean done) {
		if (done) {
			if (transkeyViewData.minLength <= 0 || transkeyViewData.inputLength >= transkeyViewData.minLength) {
				handleClose(null);
			} else {
				showMinMessageDialog();
			}
		} else {
			if (transkeyViewData.minLength <= 0 || transkeyViewData.inputLength >= transkeyViewData.minLength) {
				handleCancel(null);
			} else {
				showMinMessageDialog();
			}
		}

		FetchComplete();
	}

	/**
	 * Top of the visible window frame equals the status bar height; needs kWindow to be set.
	 */
	public void getStatusBarHeight() {
		Rect rect = new Rect();
		kWindow.getDecorView().getWindowVisibleDisplayFrame(rect);
		m_iStatusBarHeight = rect.top;
	}

	/**
	 * Without a listener every button click is ignored, including clear.
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();

		if(listener == null)
		{
			return;
		}
		// Clear-all wipes the visible row, the ciphertext, the count and dummyText together, and
		// cancels any toast and pending mask. It re-adds the cursor and reports code -1 and length
		// 0.
		if (m_btnClearAll != null && id == m_btnClearAll.getId()) {

			if (m_lastInputView != null)
				m_lastInputView.setImageDrawable(null);

			imageKeyContainer.removeAllViews();

			transkeyViewData.encryptedInput = null;
			transkeyViewData.inputLength = 0;
			transkeyViewData.dummyText = "";

			if (m_toast != null) {
				m_toast.cancel();
			}

			handler.removeCallbacks(threadTask);

			resumeCursor();

			FetchComplete();

			if (listenerEx != null)
				listenerEx.input(-1);

			if (listenerLength != null)
				listenerLength.onLengthChanged(0);

			return;
		}

		// Done enforces the minimum length; cancel below does not.
		if (id == m_buttonDone.getId())// ok button
		{

			if (transkeyViewData.minLength > 0
					&& transkeyViewData.inputLength < transkeyViewData.minLength) {
				showMinMessageDialog();

				return;
			}			

			if (m_lastInputView != null)
				m_lastInputView.setImageDrawable(null);

			Intent transkeyServiceIntent = new Intent();

			setIntentData(transkeyServiceIntent);
			listener.done(transkeyServiceIntent);

			return;
		}

		if (id == m_buttonCancel.getId()) // 캔슬키
		{

			if (m_lastInputView != null)
				m_lastInputView.setImageDrawable(null);

			Intent transkeyServiceIntent = new Intent();

			setIntentData(transkeyServiceIntent);

			listener.cancel(transkeyServiceIntent);

			return;
		}

	}

	/**
	 * Called on key press to show the balloon: refreshes the status bar height and hides any old
	 * balloon. No balloon appears for a null key or when input is full.
	 */
	@Override
	public void onDrawPopup(KeyButton key) {
		getStatusBarHeight();

		LogUtil.d(TAG, HexUtils.decode("") + m_iStatusBarHeight);

		TouchZoomUp();

		if (key == null) {
			return;
		}

		if (transkeyViewData.maxLength <= transkeyViewData.inputLength) {
			return;
		}

		int keyCode = key.keyCode;
		String keyImage = ITranskeyCommon.describeKey(curKeyPad.keyPadType, keyCode);

		TouchZoomDown(resources.getIdentifier(keyImage, KeyboardProvider.decode(""),
				getContext().getPackageName()), key);
	}

	/**
	 * Entry point for every key. Key -9 is ignored without sound or vibration. Others give
	 * feedback, then dispatch by code: -8 backspace, -6 shift, -5 done, -10 cancel, -1 symbol
	 * toggle, -2 and -3 special keypad in and out, anything else character entry. listenerEx
	 * receives 1 for backspace, 0 for characters and 2 for auto-complete clear.
	 */
	@Override
	public void onKey(KeyButton key) {
		if (key.keyCode == -9) {
			return;
		}

		playBtnEffectOnlyResSound();
		vibrate();

		int keyCode = key.keyCode;

		if (keyCode == -8) {
			handleBackspace();

			if (listenerEx != null)
				listenerEx.input(1);

			if (listenerLength != null)
				listenerLength.onLengthChanged(transkeyViewData.inputLength);
		} else if (keyCode == -6) {
			handleShift();
		} else if (keyCode == -5) {
			// With auto-complete on, the done key clears all input instead of closing and always
			// returns before the auto-complete check at the end.
			if (transkeyViewData.autoComplete) {
				if (m_lastInputView != null)
					m_lastInputView.setImageDrawable(null);

				imageKeyContainer.removeAllViews();

				transkeyViewData.encryptedInput = null;
				transkeyViewData.inputLength = 0;
				transkeyViewData.dummyText = "";

				if (m_toast != null) {
					m_toast.cancel();
				}

				handler.removeCallbacks(threadTask);

				resumeCursor();

				FetchComplete();

				if (listenerEx != null)
					listenerEx.input(2);

				if (listenerLength != null) {
					listenerLength.onLengthChanged(transkeyViewData.inputLength);
					return;
				}
			} else {
				if (transkeyViewData.minLength > 0
						&& transkeyViewData.inputLength < transkeyViewData.minLength) {
					showMinMessageDialog();
				} else {
					handleClose(null);
				}

				LogUtil.d(TAG, KeyboardProvider.decode(""));
			}
			return;
		} else if (keyCode == -10) {
			handleCancel(null);
			return;
		} else if (keyCode == -1) {
			// Without symbol toggling, -1 redraws the current keypad; with it, letters (5, 6) swap
			// to 7 and 7 or 8 swap to 5.
			if (!transkeyViewData.toggleSymbolKeypad) {
				showKeypad(curKeyPad.keyPadType);
			} else {
				int keyPadType = curKeyPad.keyPadType;

				if (keyPadType == 5 || keyPadType == 6) {
					showKeypad(7);
				} else if (keyPadType == 7 || keyPadType == 8) {
					showKeypad(5);
				}
			}
		} else if (keyCode == -2) {
			if (transkeyViewData.disableSpecialKeypad) {
				String message_OK = KeyboardProvider.decode("");

				switch (transkeyViewData.language) {
				case 0:
					message_OK = KeyboardProvider.decode("");
					break;
				case 2:
					message_OK = HexUtils.decode("");
					break;
				}

				String strMessage = HexUtils.decode("");

				if (transkeyViewData.specialKeypadMessage != null && transkeyViewData.specialKeypadMessage.length() > 0)
					strMessage = transkeyViewData.specialKeypadMessage;

				AlertDialog.Builder builder;
				DialogInterface.OnClickListener dismissListener;

				if (popupTitleMsg != null && popupTitleMsg.length() > 0) {
					builder = new TransKeyAlertDialog(mContext).setTitle(popupTitleMsg).setMessage(strMessage);
					dismissListener = (dialog, which) -> dialog.dismiss();
				} else {
					builder = new TransKeyAlertDialog(mContext).setTitle(strMessage);
					dismissListener = (dialog, which) -> dialog.dismiss();
				}

				builder.setPositiveButton(message_OK, dismissListener).show();
			} else {
				LogUtil.d(TAG, HexUtils.decode("") + transkeyViewData.disableSpecialKeypad);

				int keyPadType = curKeyPad.keyPadType;

				// Remembers where it came from so key -3 can go back; pressing -2 while on keypad
				// 9 does nothing.
				if (keyPadType != 9) {
					transkeyViewData.previousKeypadType = keyPadType;
					showKeypad(9);
				}
			}
		} else if (keyCode == -3) {
			if (!transkeyViewData.disableSpecialKeypad) {
				// A previous type of 0 means none was recorded, so it falls back to keypad 5.
				if (transkeyViewData.previousKeypadType == 0) {
					transkeyViewData.previousKeypadType = 5;
				}

				showKeypad(transkeyViewData.previousKeypadType);
			}
		} else {
			if (transkeyViewData.disableHwrKey && keyCode == -4) {
				return;
			}

			handleCharacter(key);

			if (listenerEx != null)
				listenerEx.input(0);

			if (listenerLength != null)
				listenerLength.onLengthChanged(transkeyViewData.inputLength);
		}

		LogUtil.d(TAG, KeyboardProvider.decode(""));

		FetchComplete();

		// Auto-complete closes the keypad as soon as input reaches maxLength, still subject to the
		// minimum-length check.
		if (transkeyViewData.autoComplete) {
			if (transkeyViewData.maxLength == transkeyViewData.inputLength) {
				if (transkeyViewData.minLength > 0
						&& transkeyViewData.inputLength < transkeyViewData.minLength) {
					showMinMessageDialog();
				} else {
					handleClose(null);
				}

				LogUtil.d(TAG, HexUtils.decode(""));
			}
		}
	}

	/**
	 * Only the first custom cursor gets wrap-content layout params in addCursorView.
	 */
	private boolean bFirstCursor = true; // cursor initial mode
	private boolean m_useCustomCursor = false; 	


	private String cipherPadding = "";

	/**
	 * Rebuilds the text-mode row after recreation with one empty placeholder per dummy character,
	 * then restores the cursor.
	 */
	private void displayText() {
		if (transkeyViewData.dummyText.length() > 0) {

			for (int i = 0; i < transkeyViewData.dummyText.length(); i++) {
				InputCharView inputTextView = new InputCharView(this, getContext());

				inputTextView.setText("");
				inputTextView.setTextColor(Color.BLACK);

				float inputTextSize = this.inputTextSize;
				if (transkeyViewData.inputImageShrink > 0) {
					inputTextSize = (float) (inputTextSize * (100 - transkeyViewData.inputImageShrink) / 100.0F
							* curKeyPad.getScaleRate() * 0.75);
				}

				inputTextView.setTextSize(inputTextSize);

				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				param.rightMargin = (int) (2 * m_iScale);
				param.leftMargin = (int) (2 * m_iScale);

				inputTextView.setLayoutParams(param);

				imageKeyContainer.addView(inputTextView);


				int id = mContext.getResources().getIdentifier("", KeyboardProvider.decode(""), 
						mContext.getPackageName());
				Drawable lastInput = mContext.getResources().getDrawable(id);

				if (m_lastInputView != null) {
					m_lastInputView.setImageDrawable(lastInput);
				}
			}

			resumeCursor();
		}
	}
	

	/**
	 * Sets the preview to prefix plus the given key name; m_lastInputView must be present, since
	 * it is used without a null check.
	 */
	public void reloadLastInput(String lastImageStr) {
		int id;

		if (lastImageStr == null)
			return;

		this.lastImageStr = lastImageStr;
		Drawable lastInput = null;

		id = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + this.lastImageStr, HexUtils.decode(""),
				mContext.getPackageName());

		if (this.lastImageStr != null) {
			lastInput = resources.getDrawable(id);
			m_lastInputView.setImageDrawable(lastInput);
		}

	}

	/**
	 * Updates the info text; it is skipped when the layout has no such view.
	 */
	public void setInfoMessage(String infoMessage) {
		int id;
		String packageName = mContext.getPackageName();

		id = resources.getIdentifier(KeyboardProvider.decode(""),
				HexUtils.decode(""), packageName);

		TextView msg = (TextView) (findViewById(id));

		if (msg != null) {
			msg.setText(infoMessage);
		}
	}

	/**
	 * Same lookup-and-set as setInfoMessage but for the notice view.
	 */
	public void setNoticeMessage(String priviewMessage) {
		int id;
		String packageName = mContext.getPackageName();		

		id = resources.getIdentifier(KeyboardProvider.decode(""),
				HexUtils.decode(""), packageName);

		TextView msg = (TextView) (findViewById(id));

		if (msg != null) {
			msg.setText(priviewMessage);
		}
	}

	boolean m_UseNumpadCancelBtn = false; 					

	/**
	 * A null or empty prefix clears it; otherwise a fixed separator is appended to the given
	 * prefix.
	 */
	public void setCustomNaviImagePrefix(String prefix)
	{
		if (prefix == null || prefix.length() == 0) {
			m_CustomNaviLastInputImage_Prefix = "";
		} else {
			m_CustomNaviLastInputImage_Prefix = prefix + KeyboardProvider.decode("");
		}
	} 	

	public void setCustumNaviImagePrefix(String prefix) {
		setCustomNaviImagePrefix(prefix);
	}

	/**
	 * Packs the session result into the Intent. With input present it adds, in order: ciphertext
	 * hex and the HmacHasher result prefixed to it; the RSA and ECC payloads when keys are set;
	 * then a padded form with its own prefix. It also adds the secure key, length and timestamped
	 * strings. With no input, matching placeholders are written.
	 */
	public void setIntentData(Intent transkeyServiceIntent) {
		if (m_toast != null) {
			m_toast.cancel();
		}

		if (transkeyViewData.dummyText.length() > 0) {
			String hexphase2 = HexUtils.asHexString(transkeyViewData.encryptedInput); 
			transkeyServiceIntent.putExtra("", hexphase2);
			byte[] hostdata = transkeyCipher.getSecureKey(); // host key

			String temp3 = HexUtils
					.asHexString(HmacHasher.hmac(hexphase2.toLowerCase(), hostdata, 16));

			// safe_hex is the HmacHasher.hmac result over the lowercase ciphertext hex, keyed by
			// hostdata, with the hex appended after it; it is built before padding, so it covers
			// only real blocks.
			String safe_hex = new StringBuilder().insert(0, temp3).append(hexphase2).toString();

			transkeyServiceIntent.putExtra("", safe_hex);

			if (rsaPubKey != null && rsaPubKey.equals("") == false) {
				String rsa_hexphase2 = RsaEncryptor.buildPayload(rsaPubKey, safe_hex, hostdata);
				transkeyServiceIntent.putExtra("", rsa_hexphase2);

				String hextimestamp = new StringBuilder().insert(0, KeyboardProvider.decode(""))
						.append(transkeyCipher.getEncHexTimestamp()).append(rsa_hexphase2).toString();

				transkeyServiceIntent.putExtra("", hextimestamp);
			}

			if (eccPubKey != null && eccPubKey.equals("") == false) {
				String ecc_hexphase2 = BouncyCastleRsaEncryptor.encryptWithBouncyCastle(eccPubKey, safe_hex, hostdata);
				transkeyServiceIntent.putExtra("", ecc_hexphase2);
			}

			int i;
			// Pads up to maxLength with encrypted filler blocks whose first two bytes are zero:
			// maxLength 8 and inputLength 5 add 3 blocks, each 16 bytes and 32 hex characters.
			if (transkeyViewData.inputLength > 0 && transkeyViewData.inputLength < transkeyViewData.maxLength) {
				for (i = 0; i < transkeyViewData.maxLength - transkeyViewData.inputLength; i++) {
					byte[] temp1 = new byte[16];
					temp1[0] = 0;
					temp1[1] = 0;					
				
					if(m_SameKeyEncryptEnable)
					{					
						// same key 암호화 On		
						final SecureRandomSource rngSource = SecureRandomSource.getInstance(); 						

						byte[] rngdata = new byte[14]; 
						rngSource.nextBytes(rngdata);  
						System.arraycopy(rngdata, 0, temp1, 2, 14);
					}
					else
					{
						// same key 암호화 Off
						System.arraycopy(new byte[14], 0, temp1, 2, 14);						
					}

					temp1 = transkeyCipher.encryptData(temp1, temp1.length);

					hexphase2 += Utils.byteArrayToHex(temp1);
				}
			}

			// Recomputes the prefix over the padded hex, so this extra differs from safe_hex
			// whenever padding was added.
			String encodedReencryption = HexUtils
					.asHexString(HmacHasher.hmac(hexphase2.toLowerCase(), hostdata, 16));
			transkeyServiceIntent.putExtra("",
					new StringBuilder().insert(0, encodedReencryption).append(hexphase2).toString());

			StringBuffer realkey = new StringBuffer();

			// Appends the same fixed string once per dummy character, so its length depends only
			// on the input count.
			for (int realkeyIndex = 0; realkeyIndex < transkeyViewData.dummyText.length(); realkeyIndex++)
				realkey.append(HexUtils.decode(""));

			transkeyServiceIntent.putExtra("",
					realkey.length() != 0 ? realkey.toString() : "");

			transkeyServiceIntent.putExtra("",
					transkeyCipher.getSecureKey());

			transkeyServiceIntent.putExtra("",
					transkeyViewData.inputLength);

			String inputdata_hmac = "";

			inputdata_hmac = KeyboardProvider.decode("")
					+ HexUtils.asHexString(transkeyCipher.getSecureKey())
					+ HexUtils.asHexString(transkeyViewData.encryptedInput);

			transkeyServiceIntent.putExtra("",
					inputdata_hmac);

			inputdata_hmac = HexUtils.decode("") + transkeyCipher.getEncHexTimestamp()
					+ inputdata_hmac;

			transkeyServiceIntent.putExtra("",
					inputdata_hmac);

			// uaMode 1 adds the device seed and the same HmacHasher-prefix form built from it.
			if (transkeyViewData.uaMode == 1) {
				String ua_hex_data = getUniqueID();

				String ua_safe_hex = new StringBuilder()
				.insert(0, HexUtils.asHexString(HmacHasher.hmac(ua_hex_data.toLowerCase(),
						hostdata, 16))).append(ua_hex_data).toString();

				transkeyServiceIntent.putExtra("",
						ua_hex_data);

				transkeyServiceIntent.putExtra("",
						ua_safe_hex);
			}
		} else{
			transkeyServiceIntent.putExtra("", "");
			transkeyServiceIntent.putExtra("",
					transkeyCipher.getSecureKey());
			transkeyServiceIntent.putExtra("", "");
			transkeyServiceIntent.putExtra("", 0);
			transkeyServiceIntent.putExtra("", "");

			transkeyServiceIntent.putExtra("", "");
			transkeyServiceIntent.putExtra("", "");
			transkeyServiceIntent.putExtra("", "");
			if (transkeyViewData.uaMode == 1) {
				byte[] hostdata = transkeyCipher.getSecureKey();
				String ua_hex_data = getUniqueID();

				String ua_safe_hex = new StringBuilder()
				.insert(0, HexUtils.asHexString(HmacHasher.hmac(ua_hex_data.toLowerCase(),
						hostdata, 16))).append(ua_hex_data).toString();

				transkeyServiceIntent.putExtra("",
						ua_hex_data);

				transkeyServiceIntent.putExtra("",
						ua_safe_hex);
			}
		}
	}

	/**
	 * Returns the device seed from ITranskeyCommon.getDeviceSeed.
	 */
	public String getUniqueID() {
		String userDeviceKey = ITranskeyCommon.getDeviceSeed(mContext);

		return userDeviceKey;
	}

	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.listener = listener;
	}

	public void setTransKeyListenerEx(ITransKeyActionListenerEx listenerEx) {
		this.listenerEx = listenerEx;
	}

	public void setTransKeyListenerLength(ITransKeyLengthListener listenerLength) {
		this.listenerLength = listenerLength;
	}

	/**
	 * Must be called before any key press shows a popup, since status bar reads use this window.
	 */
	public void setWindow(Window kWindow) {
		this.kWindow = kWindow;
	}

	/**
	 * Handler bound to the creating thread's looper; threadTask (a HideTimerTask) is posted after
	 * each shown key and cancelled on backspace and clear.
	 */
	private Handler handler = new Handler();
	private Runnable threadTask = new HideTimerTask(this);
	/**
	 * Single toast reused by both length notices and cancelled when results are built.
	 */
	Toast m_toast = null;
	/**
	 * Original edit-text size in pixels, captured in init.
	 */
	private float inputTextSize;

	/**
	 * Overlay layout that holds the balloon views; found in getPopupRes and getPopupRes_land.
	 */
	private RelativeLayout keypadBalloon; 

	/**
	 * Default is overwritten by transkeyViewData.sameKeyEncrypt in init.
	 */
	boolean m_SameKeyEncryptEnable = true; 		

	/**
	 * Stays 1.0 until landscape scaling sets it to 0.7 in showKeypad.
	 */
	private float landKeypadScale = 1.0f;

	public int getInputLength() {
		return transkeyViewData.inputLength;
	}
} // end of TransKeyView
